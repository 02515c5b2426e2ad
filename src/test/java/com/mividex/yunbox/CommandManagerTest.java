/*
 * Checks CommandManager in both directions against one Recorder: the frames it writes to a box's
 * GATT, each command's payload bytes, the CRC, and how box frames built by respond become
 * callbacks. Outgoing frames are 0x96, a length byte, the payload and a CRC-16 over all of that.
 * Incoming frames are FF AA, a two-byte length and its complement, the payload, and a CRC-16 over
 * the length fields and payload.
 */
package com.mividex.yunbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mividex.yunbox.cmd.ConfigNetworkCommand;
import com.mividex.yunbox.cmd.ConnectBleCommand;
import com.mividex.yunbox.cmd.ConnectSPPCommand;
import com.mividex.yunbox.cmd.ScanCommand;
import com.mividex.yunbox.cmd.SetOtherInfoCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {
    private static final String BOX = YunBoxExample.BOX;
    private final YunBoxExample.Recorder recorder = new YunBoxExample.Recorder();
    /**
     * The manager looks up a box's GATT in this pipe, so a test must add one before sending.
     */
    private final BlePipe pipe = new BlePipe();
    private final CommandManager manager = new CommandManager(pipe, recorder);

    @Test
    public void sendsTheFrameInChunksToTheBox() throws Exception {
        List<byte[]> chunks = new ArrayList<>();
        pipe.gatts.put(BOX, YunBoxExample.connect(RuntimeEnvironment.getApplication(), BOX, chunks));
        ConfigNetworkCommand cmd = new ConfigNetworkCommand("shop", "secret12",
                new NetworkOptionalParam("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53", "192.0.2.54"));
        assertTrue(manager.send(new YunBox(BOX), cmd));

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[]{(byte) 0x96, (byte) cmd.toBytes().length});
        frame.write(cmd.toBytes());
        // For the 38-byte payload here the expected frame is 0x96, 0x26, the payload and two CRC
        // bytes, 42 bytes in all.
        frame.write(manager.crc16(frame.toByteArray(), 0, frame.size()));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            written.write(chunk);
        }
        assertArrayEquals(frame.toByteArray(), written.toByteArray());
        // Writes go out in chunks of at most 20 bytes, so 42 bytes give 20, 20 and 2.
        assertEquals(List.of(20, 20, frame.size() - 40), chunks.stream().map(c -> c.length).toList());
        assertEquals(List.of("onSent " + BytesUtil.bytesToHexString(frame.toByteArray())), recorder.events);
    }

    @Test
    public void sendWithoutAConnectionFails() {
        // No GATT is registered for BOX, so send returns false and reports nothing.
        assertFalse(manager.send(new YunBox(BOX), new ScanCommand(false)));
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void crc16IsXmodem() {
        // Offset 1 and length 9 skip the leading '-'; 31C3 is the well-known XMODEM check value
        // for the digits 1 to 9.
        assertArrayEquals(new byte[]{0x31, (byte) 0xC3}, manager.crc16("-123456789".getBytes(), 1, 9));
    }

    @Test
    public void commandPayloads() {
        // The boolean inverts the second byte: false gives 01 and true gives 00.
        assertEquals("0001", hex(new ScanCommand(false).toBytes()));
        assertEquals("0000", hex(new ScanCommand(true).toBytes()));
        // Both connect payloads share one layout. It opens with 01 for SPP or 02 for BLE, then the
        // given byte and the 4-byte array. A single 00 byte follows, then the address as six bytes
        // without colons, and last the name's bytes unpadded.
        assertEquals("01" + "01" + "01020304" + "00" + "001122334455" + "5072696E746572",
                hex(new ConnectSPPCommand((byte) 1, new byte[]{1, 2, 3, 4}, "Printer", "00:11:22:33:44:55").toBytes()));
        assertEquals("02" + "01" + "00000000" + "00" + "665544332211" + "5363616C65",
                hex(new ConnectBleCommand((byte) 1, "Scale", "66:55:44:33:22:11", (byte) 0, new byte[4]).toBytes()));
        // Each field is a tag, a length and the bytes, and null gives length 0. The second
        // argument goes under tag 00 and comes first; the first argument goes under tag 01.
        assertEquals("0000" + "0103626F78", hex(new SetOtherInfoCommand("box", null).toBytes()));
        assertEquals("000674696C6C2032" + "0100", hex(new SetOtherInfoCommand(null, "till 2").toBytes()));
    }

    @Test
    public void configNetworkPayloads() {
        String wifi = "000473686F70" + "01087365637265743132";
        // Tags 00 and 01 carry the two strings, and tag 02 holds the static settings, with length
        // 0 when there are none.
        assertEquals(wifi + "0200", hex(new ConfigNetworkCommand("shop", "secret12", null).toBytes()));
        assertEquals(wifi + "020C" + "C000020A" + "FFFFFF00" + "C0000201",
                hex(new ConfigNetworkCommand("shop", "secret12",
                        new NetworkOptionalParam("192.0.2.10", "255.255.255.0", "192.0.2.1", null, null)).toBytes()));
        // empty DNS fields are left out like null ones
        assertEquals(wifi + "020C" + "C000020A" + "FFFFFF00" + "C0000201",
                hex(new ConfigNetworkCommand("shop", "secret12",
                        new NetworkOptionalParam("192.0.2.10", "255.255.255.0", "192.0.2.1", "", "")).toBytes()));
        assertEquals(wifi + "0214" + "C000020A" + "FFFFFF00" + "C0000201" + "C0000235" + "C0000236",
                hex(new ConfigNetworkCommand("shop", "secret12",
                        new NetworkOptionalParam("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53", "192.0.2.54")).toBytes()));
    }

    @Test
    public void responsesReachTheirCallbacks() {
        // Each line is one payload. 03 with two bytes gives onStatus, 01 00 gives onPrinterData
        // with the rest, and 01 02 gives one device. A bare 01 01 gives nothing beyond the raw
        // response.
        respond("030101");
        respond("01004F4B");
        respond("0102C4000003C100665544332211" + hex("Scale".getBytes()));
        respond("0101");
        assertEquals(List.of("onStatus 1 1", "onPrinterData 4F4B"), callbacks().subList(0, 2));
        assertEquals(3, callbacks().size());
        BTDevice ble = recorder.devices.get(0);
        assertEquals("Scale", ble.getName());
        assertEquals("66:55:44:33:22:11", ble.getAddress());
        // The RSSI byte C4 is read as a signed byte, giving -60.
        assertEquals(-60, ble.getRssi());
        assertEquals("000003C1", hex(ble.getAppearanceInfo()));
    }

    @Test
    public void deviceListOfThreeSppEntriesAndOneBle() {
        // 05, then 0003 for three SPP entries, and after them 0001 for one BLE entry; entry pads
        // each name to 32 bytes.
        StringBuilder payload = new StringBuilder("050003");
        for (int i = 1; i <= 3; i++) {
            // The address ends in 44:5i, so the third entry reads 00:11:22:33:44:53.
            payload.append(entry("C4" + "01" + "00040680" + "00" + "00112233445" + i, "Printer " + i));
        }
        payload.append("0001").append(entry("C0" + "00" + "000003C1" + "01" + "665544332211", "Scale"));
        respond(payload.toString());
        assertEquals(4, recorder.devices.size());
        BTDevice spp = recorder.devices.get(2);
        assertEquals("Printer 3", spp.getName());
        assertEquals("00:11:22:33:44:53", spp.getAddress());
        assertTrue(spp.isConnected());
        assertEquals("00040680", hex(spp.getCod()));
        BTDevice ble = recorder.devices.get(3);
        assertEquals(2, ble.getType());
        assertEquals(1, ble.getAddrType());
        assertTrue(ble.isAvailable());
    }

    @Test
    public void malformedFramesGiveOnlyTheRawResponse() {
        String status = "FFAA0005FFFA0301019408";
        // Seven inputs that each give only onRawResponse. They are a wrong head, a length one too
        // long, a length whose complement does not match, and a frame cut after the length. Then
        // come a device payload cut after its RSSI byte and the lone payload bytes 03 and 7F.
        manager.handleResponse(BOX, BytesUtil.hexStringToBytes(status.replace("FFAA", "FEAA")));
        manager.handleResponse(BOX, BytesUtil.hexStringToBytes(status.replace("0005FFFA", "0006FFF9")));
        manager.handleResponse(BOX, BytesUtil.hexStringToBytes(status.replace("0005FFFA", "0005FFFF")));
        manager.handleResponse(BOX, BytesUtil.hexStringToBytes("FFAA0005"));
        respond("0102C4");
        respond("03");
        respond("7F");
        assertEquals(7, recorder.events.size());
        assertEquals(List.of(), callbacks());
    }

    /** The box's frame for a payload: FF AA, the length and its complement, the payload, the crc. */
    private void respond(String payloadHex) {
        byte[] payload = BytesUtil.hexStringToBytes(payloadHex);
        // The length counts the payload plus the two CRC bytes, so 030101 gives 5, sent as 0005
        // FFFA.
        int len = payload.length + 2;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(new byte[]{(byte) (len >> 8), (byte) len, (byte) ~(len >> 8), (byte) ~len});
        body.writeBytes(payload);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xAA});
        frame.writeBytes(body.toByteArray());
        // The CRC covers the length fields and the payload, but not FF AA.
        frame.writeBytes(manager.crc16(body.toByteArray(), 0, body.size()));
        manager.handleResponse(BOX, frame.toByteArray());
    }

    private List<String> callbacks() {
        // Drops the onRawResponse events, which leaves only the parsed callbacks.
        return recorder.events.stream().filter(e -> !e.startsWith("onRawResponse")).toList();
    }

    private static String entry(String head, String name) {
        // Pads or cuts the name's bytes to 32, the fixed name field of a device-list entry.
        return head + hex(Arrays.copyOf(name.getBytes(), 32));
    }

    private static String hex(byte[] bytes) {
        return BytesUtil.bytesToHexString(bytes);
    }
}
