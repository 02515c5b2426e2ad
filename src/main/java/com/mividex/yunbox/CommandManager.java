/*
 * Frames outgoing commands for the box, writes them over GATT, and checks and dispatches incoming
 * frames. send wraps a command's code and payload with a length byte and a CRC-16. It splits the
 * frame into 20-byte writes on a fixed characteristic of the connection that pipe holds for the
 * box's address, then reports the whole frame through onSent. handleResponse checks the FF AA
 * header, length and CRC of a received frame, then routes its payload by op code, either to the
 * BTDevice parsers or straight to the matching ResponseCallback method. crc16 serves both
 * directions.
 */
package com.mividex.yunbox;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.mividex.yunbox.cmd.ICommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The command handler, unpack, pack, and response handler.
 */
public class CommandManager {

    /**
     * Receives send results and decoded responses, each keyed by the box's address.
     */
    public interface ResponseCallback {

        void onSent(String address, byte[] frame);

        /**
         * Called with every response before any check, including frames that are dropped later.
         */
        void onRawResponse(String address, byte[] frame);

        void onDeviceList(String address, List<BTDevice> devices);

        void onDevice(String address, BTDevice device);

        void onStatus(String address, byte type, byte value);

        void onPrinterData(String address, byte[] buf);

    }

    public final Map<String, ByteArrayOutputStream> buffers = new HashMap<>();
    public final BlePipe pipe;
    public final ResponseCallback callback;

    public CommandManager(BlePipe pipe, ResponseCallback callback) {
        this.pipe = pipe;
        this.callback = callback;
    }

    /**
     * The frame is the command code, the payload length as one byte, the payload, then two CRC
     * bytes computed over everything before them. Returns false when no GATT connection is held
     * for the address or any chunk write is refused, and onSent is then not called.
     */
    public boolean send(YunBox box, ICommand cmd) {
        byte commandCode = cmd.getCommandCode();
        byte[] payload = cmd.toBytes();

        byte[] buf;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(new byte[]{commandCode, (byte) payload.length});
            outputStream.write(payload);
            byte[] sub = outputStream.toByteArray();
            outputStream.write(crc16(sub, 0, sub.length));
            buf = outputStream.toByteArray();
        } catch (IOException ex) {
            buf = new byte[]{};
        }

        String address = box.getAddress();
        LogUtil.i("BlePipe", String.format("pipe send >>> %s", BytesUtil.bytesToHexString(buf)));
        boolean ret = true;
        // write the frame in chunks of at most 20 bytes
        int end;
        // A 45-byte frame goes out as bytes 0-19, 20-39 and 40-44, each after a 30 ms pause; an
        // interrupted sleep is ignored and the write still happens.
        for (int start = 0; start < buf.length; start = end) {
            try {
                Thread.sleep(30L);
            } catch (InterruptedException ignored) {
            }
            end = Math.min(20, buf.length - start) + start;
            byte[] chunk = Arrays.copyOfRange(buf, start, end);
            // The connection is looked up again for every chunk, so if the entry disappears
            // mid-frame, the send stops at that chunk.
            BluetoothGatt gatt = pipe.gatts.get(address);
            boolean written;
            if (gatt == null) {
                written = false;
            } else {
                // The service and the characteristic share the same UUID.
                BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString("3046FFC5-DAC4-457F-AFDA-F2AD97F48A43"))
                        .getCharacteristic(UUID.fromString("3046FFC5-DAC4-457F-AFDA-F2AD97F48A43"));
                characteristic.setValue(chunk);
                written = gatt.writeCharacteristic(characteristic);
            }
            if (!written) {
                ret = false;
                break;
            }
        }
        if (ret) {
            callback.onSent(box.getAddress(), buf);
        }
        return ret;
    }

    /**
     * Computes CRC-16 with polynomial 0x1021, initial value 0, most significant bit first, and
     * returns the high byte first. The two XORs cancel when the top CRC bit and the data bit are
     * both set, so each step applies 0x1021 only when they differ, as in the bitwise XMODEM form.
     * Bits shifted above bit 15 never reach the two output bytes. For ASCII "123456789" the result
     * is 31 C3.
     */
    public final byte[] crc16(byte[] in, int offset, int len) {
        byte[] out = new byte[2];
        int crc = 0;
        for (int i = 0; i < len; i++) {
            byte b = in[offset + i];
            for (int j = 0; j < 8; j++) {
                int bit = (crc & 0x8000);
                crc <<= 1;
                if (bit != 0) {
                    crc ^= 0x1021;
                }
                bit = (b & 0x0080);
                if (bit != 0) {
                    crc ^= 0x1021;
                }
                b <<= 1;
            }
        }
        out[0] = (byte) (crc >> 8);
        out[1] = (byte) crc;

        return out;
    }

    public final void handleResponse(String address, byte[] resp) {
        byte[] subData = new byte[0];
        LogUtil.i("CommandManager", String.format("handle response: (%s)", BytesUtil.bytesToHexString(resp)));
        if (callback != null) {
            callback.onRawResponse(address, resp);
        }

        // A valid frame is FF AA, a 16-bit big-endian length, two bytes that share no set bits
        // with the length bytes, the payload and the CRC. Total size is length + 6, so length
        // 0x0004 means a 10-byte frame with the payload at 6 to 7 and the CRC at 8 to 9. The CRC
        // covers everything from byte 2 up to the CRC itself.
        if (resp.length >= 8
                && resp[0] == (byte) 0xFF
                && resp[1] == (byte) 0xAA
                && (resp[4] & resp[2]) == 0
                && (resp[5] & resp[3]) == 0
                && (resp.length == ((resp[2] & 0xFF) << 8) + (resp[3] & 0xFF) + 6)) {
            // a frame whose checksum does not match is dropped
            if (Arrays.equals(crc16(resp, 2, resp.length - 4), Arrays.copyOfRange(resp, resp.length - 2, resp.length))) {
                subData = Arrays.copyOfRange(resp, 6, resp.length - 2);
            }
        }
        // A frame that fails any check, or carries an empty payload, ends here with only
        // onRawResponse having been called.
        if (subData != null && subData.length == 0) {
            return;
        }

        // The first payload byte is the op; for op 1, the second byte picks a sub-op.
        byte op = subData[0];
        switch (op) {
            case 1: {
                if (subData.length < 2) {
                    LogUtil.e("YUNBOX", String.format("invalid data length: %d", subData.length));
                    break;
                }
                // Sub-op 0 passes everything after the two op bytes to onPrinterData.
                if (subData[1] == 0) {
                    LogUtil.i("YunBox", "printer response data");
                    if (callback != null) {
                        callback.onPrinterData(address, Arrays.copyOfRange(subData, 2, subData.length));
                    }
                    break;
                }
                switch (subData[1]) {
                    case 1:
                        // scanner
                        return;
                    case 2:
                        // ble
                        BTDevice device = BTDevice.parseBLE(subData);
                        if (callback != null && device != null) {
                            callback.onDevice(address, device);
                        }
                        break;
                    default:
                        LogUtil.e("YUNBOX", String.format("无效的SUBOP: %02x", subData[1]));
                }
                break;
            }
            case 3:
                // status response
                if (subData.length < 3) {
                    LogUtil.e("YUNBOX", String.format("invalid data length: %d", subData.length));
                    break;
                }
                if (callback != null) {
                    // onStatus receives the status type byte and the value byte.
                    callback.onStatus(address, subData[1], subData[2]);
                }
                break;
            case 5:
                // The list is parsed from the whole payload; a payload shorter than three bytes
                // still yields an empty list and a callback.
                List<BTDevice> list = BTDevice.parseSPPList(subData);
                if (callback != null) {
                    callback.onDeviceList(address, list);
                }
                break;
            default:
                LogUtil.e("YUNBOX", String.format("无效的OP: %02x", op));
        }
    }
}
