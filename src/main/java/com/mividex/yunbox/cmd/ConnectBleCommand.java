/*
 * Builds a connection payload that starts with tag 2, followed by the connection type, the auth
 * data, the auth mode, the MAC bytes and the device name.
 */
package com.mividex.yunbox.cmd;

import com.mividex.yunbox.BytesUtil;

public class ConnectBleCommand implements ICommand {

	public final byte connType;
	public final byte[] authData;
	public final String deviceName;
	public final String macAddress;
	public final byte authMode;

	public ConnectBleCommand(byte connType, String deviceName,
							 String macAddress, byte authMode, byte[] authData) {
		this.connType = connType;
		this.deviceName = deviceName;
		this.macAddress = macAddress;
		this.authMode = authMode;
		this.authData = authData;
	}

	@Override
	public byte[] toBytes() {
		// The colons are removed before the hex conversion.
		byte[] macBytes = BytesUtil.hexStringToBytes(macAddress.replace(":", ""));
		// The fixed 7 covers the tag, type and mode bytes plus four bytes of authData. The name is
		// copied by its char count.
		byte[] data = new byte[7 + macBytes.length + deviceName.length()];
		data[0] = 2;
		data[1] = connType;
		System.arraycopy(authData, 0, data, 2, authData.length);
		data[2 + authData.length] = authMode;

		System.arraycopy(macBytes, 0, data, 2 + authData.length + 1, macBytes.length);

		System.arraycopy(deviceName.getBytes(), 0, data, 2 + authData.length + 1 + macBytes.length,
			deviceName.length());
		return data;
	}

	@Override
	public byte getCommandCode() {
		return -61;
	}
}
