/*
 * Builds the same kind of connection payload as ConnectBleCommand, under the same command code,
 * but it starts with tag 1 and has a fixed zero byte where that form carries the auth mode.
 */
package com.mividex.yunbox.cmd;

import com.mividex.yunbox.BytesUtil;

public class ConnectSPPCommand implements ICommand{

	public byte connType;
	public byte[] authData;
	public String deviceName;
	public String macAddress;

	public ConnectSPPCommand(byte connType, byte[] authData, String deviceName, String macAddress) {
		this.connType = connType;
		this.authData = authData;
		this.deviceName = deviceName;
		this.macAddress = macAddress;
	}

	@Override
	public byte[] toBytes() {
		byte[] macBytes = BytesUtil.hexStringToBytes(macAddress.replace(":", ""));
		// As in ConnectBleCommand, the fixed 7 leaves room for exactly four bytes of authData
		// besides the tag, type and zero byte.
		byte[] result = new byte[macBytes.length + 7 + deviceName.length()];
		int index = 0;
		result[index++] = 1;
		result[index++] = connType;

		System.arraycopy(authData, 0, result, index, authData.length);
		index += authData.length;

		result[index++] = 0;

		System.arraycopy(macBytes, 0, result, index, macBytes.length);
		index += macBytes.length;

		System.arraycopy(deviceName.getBytes(), 0, result, index, deviceName.length());

		return result;
	}

	@Override
	public byte getCommandCode() {
		return -61;
	}
}
