/*
 * Encodes extra info (tag 0) and a device name (tag 1) as two tag-length-value fields. A null
 * value is sent as length 0 with no data bytes.
 */
package com.mividex.yunbox.cmd;

public class SetOtherInfoCommand implements ICommand {

	public final String deviceName;

	public final String extraInfo;

	public SetOtherInfoCommand(String deviceName, String extraInfo) {
		this.deviceName = deviceName;
		this.extraInfo = extraInfo;
	}

	@Override
	public byte[] toBytes() {
		int nameLen = deviceName == null ? 0 : deviceName.getBytes().length;
		int extraInfoLen = extraInfo == null ? 0 : extraInfo.getBytes().length;
		// The 4 covers the two tag bytes and the two length bytes. For example, name "box" with
		// null extra info gives 7 bytes: 0, 0, 1, 3, then the name.
		byte[] bytes = new byte[4 + nameLen + extraInfoLen];
		int index = 0;
		bytes[index++] = 0;
		bytes[index++] = (byte) extraInfoLen;
		if (extraInfoLen > 0) {
			System.arraycopy(extraInfo.getBytes(), 0, bytes, index, extraInfoLen);
			index += extraInfoLen;
		}

		bytes[index++] = 1;
		bytes[index++] = (byte) nameLen;
		if (nameLen > 0) {
			System.arraycopy(deviceName.getBytes(), 0, bytes, index, nameLen);
		}
		return bytes;
	}

	@Override
	public byte getCommandCode() {
		return -121;
	}
}
