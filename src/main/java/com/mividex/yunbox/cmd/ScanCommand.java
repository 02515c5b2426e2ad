/*
 * Encodes a scan switch as two bytes: 0, then 1 when enabled or 0 when disabled.
 */
package com.mividex.yunbox.cmd;

public class ScanCommand implements ICommand {

	public boolean disabled;

	public ScanCommand(boolean disabled) {
		this.disabled = disabled;
	}

	@Override
	public byte[] toBytes() {
		return new byte[]{0, (byte) (disabled ? 0 : 1)};
	}

	@Override
	public byte getCommandCode() {
		return -76;
	}
}
