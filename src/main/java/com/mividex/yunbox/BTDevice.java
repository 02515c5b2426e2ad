/*
 * Models a Bluetooth device reported by the box and decodes it from response payloads. parseBLE
 * and parseSPP each read one record at fixed offsets. parseSPPList walks a count-prefixed run of
 * 45-byte classic entries, then a count-prefixed run of BLE entries. Every parser formats the six
 * address bytes through address2str. Classic (SPP) records get type 1 and carry a class-of-device
 * array; BLE records get type 2 and carry appearance bytes and an address type. isAvailable later
 * checks that the fields each type needs are present.
 */
package com.mividex.yunbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BT device model.
 */
public class BTDevice {
    private static final String TAG = "BTDevice";

    private final String name;
    private final String address;
    /**
     * The parsers set 1 for classic (SPP) devices and 2 for BLE devices, and isAvailable applies
     * different checks to each value.
     */
    private final int type;
    private final boolean connected;

    private byte[] cod;
    private int rssi;

    private byte addrType;
    private byte[] appearanceInfo;

    /**
     * Used for BLE devices; cod stays null, and isAvailable checks cod only for type 1.
     */
    public BTDevice(String name, String address, int type, boolean connected, int rssi, byte addrType, byte[] appearanceInfo) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.connected = connected;
        this.rssi = rssi;
        this.addrType = addrType;
        this.appearanceInfo = appearanceInfo;
    }

    /**
     * Used for classic devices; appearanceInfo stays null and addrType is fixed at 1 whatever the
     * source record holds.
     */
    public BTDevice(String name, String address, int type, boolean connected, byte[] cod, int rssi) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.connected = connected;
        this.cod = cod;
        this.rssi = rssi;
        this.addrType = 1;
    }

    /**
     * Formats the first six bytes as upper-case hex separated by colons, and needs at least six
     * bytes. %02x prints a negative byte as its unsigned value, so bytes 00 1A B3 04 FF 10 give
     * "00:1A:B3:04:FF:10".
     */
    private static String address2str(byte[] address) {
        return String.format("%02x:%02x:%02x:%02x:%02x:%02x", address[0], address[1], address[2], address[3], address[4],
                address[5]).toUpperCase();
    }

    public static BTDevice parseBLE(byte[] response) {
        // 01 02 [rssi] [appearanceInfo4] [addrType] [address6] [name...]
        if (response == null || response.length < 14) {
            LogUtil.e(TAG, "invalid ble data length");
            return null;
        }
        // Fourteen bytes cover the two header bytes, rssi, four appearance bytes, the address type
        // and the address; anything after that is the name, which may be empty. rssi is a signed
        // byte, so 0xC4 reads as -60.
        int rssi = response[2];
        byte[] appearanceInfo = Arrays.copyOfRange(response, 3, 7);
        byte addrType = response[7];
        byte[] address = Arrays.copyOfRange(response, 8, 14);
        // The name is decoded with the platform default charset and trimmed; trim also strips
        // trailing zero padding, since it removes every char at or below a space.
        byte[] name = Arrays.copyOfRange(response, 14, response.length);
        return new BTDevice(new String(name).trim(), address2str(address), 2, false, rssi, addrType,
                appearanceInfo);
    }

    /**
     * Parse spp data.
     *
     * @param response [header2] [rssi] [cod4] [addrType] [address6] [name...]
     */
    public static BTDevice parseSPP(byte[] response) {
        // [header2] [rssi] [cod4] [addrType] [address6] [name...]
        if (response == null || response.length < 14) {
            LogUtil.e(TAG, "invalid spp data length");
            return null;
        }
        // Same offsets as parseBLE, but bytes 3 to 6 are kept as the class of device.
        int rssi = response[2];
        byte[] cod = Arrays.copyOfRange(response, 3, 7);
        byte addrType = response[7];
        byte[] address = Arrays.copyOfRange(response, 8, 14);
        byte[] name = Arrays.copyOfRange(response, 14, response.length);
        return new BTDevice(new String(name).trim(), address2str(address), 1, false, cod, rssi);
    }

    /**
     * Parse a list of spp and ble data.
     *
     * @param response [header2] [sppCount] [sppEntry * sppCount] [skipped] [bleCount] [bleEntry * bleCount]
     */
    public static List<BTDevice> parseSPPList(byte[] response) {
        // [header2] [sppCount] [sppEntry * sppCount] [skipped] [bleCount] [bleEntry * bleCount]
        // entry (45 bytes): [rssi] [connected] [cod4] [addrType] [address6] [name32]
        List<BTDevice> list = new ArrayList<>();
        // Short input gives an empty list, not null.
        if (response == null || response.length < 3) {
            LogUtil.e(TAG, "invalid device list length");
            return list;
        }
        // The count is a signed byte, so a value above 0x7F reads as negative and the loop runs
        // zero times.
        byte sppCount = response[2];
        int pos = 3;
        for (int i = 0; i < sppCount; i++) {
            // Only the first 13 bytes of an entry must be present. copyOfRange zero-pads a name
            // that runs past the end, and trim then removes that padding.
            if (pos + 13 > response.length) {
                LogUtil.e(TAG, "truncated spp entry");
                return list;
            }
            int rssi = response[pos];
            // Only the value 1 means connected; any other byte gives false.
            int connected = response[pos + 1];
            byte[] cod = Arrays.copyOfRange(response, pos + 2, pos + 6);
            byte addrType = response[pos + 6];
            byte[] address = Arrays.copyOfRange(response, pos + 7, pos + 13);
            byte[] name = Arrays.copyOfRange(response, pos + 13, pos + 45);
            // list entries are created with rssi 0
            BTDevice device = new BTDevice(new String(name).trim(), address2str(address), 1,
                    connected == 1, cod, 0);
            list.add(device);
            // With sppCount 2, entries start at 3 and 48, and pos ends at 93.
            pos += 45;
        }

        // ble
        if (pos + 1 >= response.length) {
            return list;
        }
        int bleCount = response[pos + 1];
        pos += 2;
        // BLE entries use the same 45-byte layout with appearance bytes in place of class bytes,
        // and are also created with rssi 0.
        for (int i = 0; i < bleCount; i++) {
            if (pos + 13 > response.length) {
                LogUtil.e(TAG, "truncated ble entry");
                return list;
            }
            int rssi = response[pos];
            int connected = response[pos + 1];
            byte[] appearanceInfo = Arrays.copyOfRange(response, pos + 2, pos + 6);
            byte addrType = response[pos + 6];
            byte[] address = Arrays.copyOfRange(response, pos + 7, pos + 13);
            byte[] name = Arrays.copyOfRange(response, pos + 13, pos + 45);
            BTDevice device = new BTDevice(new String(name).trim(), address2str(address), 2,
                    connected == 1, 0, addrType, appearanceInfo);
            list.add(device);
            pos += 45;
        }
        return list;
    }

    public byte getAddrType() {
        return addrType;
    }

    public String getAddress() {
        return address;
    }

    public byte[] getAppearanceInfo() {
        return appearanceInfo;
    }

    public byte[] getCod() {
        return cod;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public int getType() {
        return type;
    }

    /**
     * @return BTDevice is available or not. SPP devices (type 1) need a 4-byte cod, BLE devices (type 2) need a
     * 4-byte appearanceInfo and an addrType of 0 or 1.
     */
    public boolean isAvailable() {
        // Checks run in order, and the first failure returns false: non-empty name and address,
        // then an address that parses as hex once the colons are removed, then the per-type array
        // and address-type rules. A type other than 1 or 2 passes once the address checks succeed.
        if (name == null || name.length() == 0 || address == null || address.length() == 0) {
            LogUtil.i(TAG, "invalid name or address");
            return false;
        }
        // address must be valid hex
        byte[] mac;
        // An exception from the hex conversion, or a null result, counts as an invalid address.
        try {
            mac = BytesUtil.hexStringToBytes(address.replace(":", ""));
        } catch (Exception e) {
            return false;
        }
        if (mac == null) {
            return false;
        }
        if (type == 1 && (cod == null || cod.length != 4)) {
            LogUtil.i(TAG, "invalid deviceClass");
            return false;
        }
        if (type == 2 && (appearanceInfo == null || appearanceInfo.length != 4)) {
            LogUtil.i(TAG, "invalid appearanceInfo");
            return false;
        }
        if (type == 2 && (addrType != 0 && addrType != 1)) {
            LogUtil.i(TAG, "invalid addrType");
            return false;
        }
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        // For any device, one of cod and appearanceInfo is null, depending on which constructor
        // built it.
        return "BTDevice{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", type=" + type +
                ", connected=" + connected +
                ", cod=" + BytesUtil.bytesToHexString(cod) +
                ", rssi=" + rssi +
                ", addrType=" + addrType +
                ", appearanceInfo=" + BytesUtil.bytesToHexString(appearanceInfo) +
                '}';
    }
}
