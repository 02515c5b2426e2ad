/*
 * Serializes Wi-Fi settings as tag-length-value fields: tag 0 holds the SSID, tag 1 the password
 * and tag 2 an optional static IP block. toBytes sums the total size first and then writes the
 * fields in the same order, so the size sum and the writes must change together.
 */
package com.mividex.yunbox.cmd;

import com.mividex.yunbox.NetworkOptionalParam;

public class ConfigNetworkCommand implements ICommand {

	public final String ssid;
	public final String password;
	public final NetworkOptionalParam optionalParam;

	public ConfigNetworkCommand(String ssid, String password, NetworkOptionalParam optionalParam) {
		this.ssid = ssid;
		this.password = password;
		this.optionalParam = optionalParam;
	}

	@Override
	public byte[] toBytes() {
		byte[] ssidBytes = ssid.getBytes();
		byte[] passwordBytes = password.getBytes();

		byte[] result;

		// The fixed 6 is one tag byte and one length byte for each of the three fields. For
		// example, SSID "home" with an 8-byte password and no optional block gives 4 + 8 + 6 = 18
		// bytes.
		int len = ssidBytes.length + passwordBytes.length + 6;

		if (optionalParam != null) {
			// IP, netmask and gateway take 12 bytes, and each DNS address that is present adds 4,
			// so the block is 12, 16 or 20 bytes long.
			len += 12;
			if (optionalParam.getDns() != null && optionalParam.getDns().length() != 0) {
				len += 4;
			}
			if (optionalParam.getDns2() != null && optionalParam.getDns2().length() != 0) {
				len += 4;
			}
		}

		result = new byte[len];

		int offset = 0;
		result[offset++] = 0;
		result[offset++] = (byte) ssidBytes.length;
		System.arraycopy(ssidBytes, 0, result, offset, ssidBytes.length);
		offset += ssidBytes.length;

		result[offset++] = 1;
		result[offset++] = (byte) passwordBytes.length;
		System.arraycopy(passwordBytes, 0, result, offset, passwordBytes.length);
		offset += passwordBytes.length;

		result[offset++] = 2;
		if (optionalParam == null) {
			result[offset++] = 0;
		} else {
			// This must match what was added to len above, or the writes below would not fill the
			// array exactly.
			byte paramLen = 12;
			if (optionalParam.getDns() != null && optionalParam.getDns().length() != 0) {
				paramLen += 4;
			}

			if (optionalParam.getDns2() != null && optionalParam.getDns2().length() != 0) {
				paramLen += 4;
			}

			result[offset++] = paramLen;

			byte[] ipBytes = ipToBytes(optionalParam.getIp());
			System.arraycopy(ipBytes, 0, result, offset, 4);
			offset += 4;

			byte[] netMaskBytes = ipToBytes(optionalParam.getNetMask());
			System.arraycopy(netMaskBytes, 0, result, offset, 4);
			offset += 4;

			byte[] gwBytes = ipToBytes(optionalParam.getGw());
			System.arraycopy(gwBytes, 0, result, offset, 4);
			offset += 4;

			// A null or empty DNS entry is skipped without leaving a gap, so a lone dns2 ends up
			// in the first DNS slot.
			if (optionalParam.getDns() != null && optionalParam.getDns().length() != 0) {
				byte[] dnsBytes = ipToBytes(optionalParam.getDns());
				System.arraycopy(dnsBytes, 0, result, offset, 4);
				offset += 4;
			}

			if (optionalParam.getDns2() != null && optionalParam.getDns2().length() != 0) {
				byte[] dnsBytes2 = ipToBytes(optionalParam.getDns2());
				// This is the last field of the payload, so offset is not advanced.
				System.arraycopy(dnsBytes2, 0, result, offset, 4);
			}
		}

		return result;
	}

	public final byte[] ipToBytes(String ipStr) {
		String[] split = ipStr.split("\\.");
		byte[] bytes = new byte[4];
		bytes[0] = (byte) Integer.parseInt(split[0]);
		bytes[1] = (byte) Integer.parseInt(split[1]);
		bytes[2] = (byte) Integer.parseInt(split[2]);
		bytes[3] = (byte) Integer.parseInt(split[3]);
		return bytes;
	}

	@Override
	public byte getCommandCode() {
		return -106;
	}
}
