/*
 * Runs the library end to end, with Robolectric standing in for both the radio and the box, and
 * provides the helpers the other tests use. run first scans and lets the 15-second timeout pass.
 * Next it registers a fake GATT for BOX in a BlePipe so CommandManager can write each command to
 * it. Last it feeds the manager the frames from a file. Recorder prints each scan and response
 * callback and keeps it as a line, with the devices in a list, for the tests to compare.
 */
package com.mividex.yunbox;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mividex.yunbox.cmd.ConfigNetworkCommand;
import com.mividex.yunbox.cmd.ConnectBleCommand;
import com.mividex.yunbox.cmd.ConnectSPPCommand;
import com.mividex.yunbox.cmd.ScanCommand;
import com.mividex.yunbox.cmd.SetOtherInfoCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A caller of the YunBox library: scans for classic devices, sends the box each command over a
 * GATT connection, then hands each frame of the file named by -Dframes (hex, one a line, as the
 * box notifies them) to handleResponse, printing every callback. Robolectric has no radio and no
 * box: this class plays both.
 * Run: mvn -B test -Dtest=YunBoxExample -Dframes=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class YunBoxExample {
    /**
     * One UUID names both the box's service and its characteristic in connect.
     */
    public static final UUID BOX_UUID = UUID.fromString("3046FFC5-DAC4-457F-AFDA-F2AD97F48A43");
    public static final String BOX = "C0:FF:EE:00:00:01";

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothScanner scanner = new BluetoothScanner(context);
        scanner.setListener(new Recorder());
        // Scans for 15000 ms; the idleFor below runs the main looper past that timeout.
        scanner.startScan(15000);
        radio(context, (short) -60, device("00:11:22:33:44:55", "Printer", BluetoothDevice.DEVICE_TYPE_CLASSIC, 0x040680));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        System.out.println("discovering after the timeout: " + scanner.adapter.isDiscovering());

        List<byte[]> chunks = new ArrayList<>();
        BlePipe pipe = new BlePipe();
        // The GATT must be in the pipe before the manager sends, since send looks it up by the
        // box's address.
        pipe.gatts.put(BOX, connect(context, BOX, chunks));
        CommandManager manager = new CommandManager(pipe, new Recorder());
        YunBox box = new YunBox(BOX);
        // Each send frames the command, writes it in chunks to the characteristic and reports the
        // frame to the Recorder through onSent.
        manager.send(box, new ScanCommand(false));
        manager.send(box, new ConnectSPPCommand((byte) 1, new byte[]{1, 2, 3, 4}, "Printer", "00:11:22:33:44:55"));
        manager.send(box, new ConnectBleCommand((byte) 1, "Scale", "66:55:44:33:22:11", (byte) 0, new byte[]{0, 0, 0, 0}));
        manager.send(box, new ConfigNetworkCommand("shop", "secret12",
                new NetworkOptionalParam("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53", null)));
        manager.send(box, new SetOtherInfoCommand("box", "till 2"));
        // A write reaches chunks only through onCharacteristicWrite in connect.
        System.out.println("the box's characteristic took " + chunks.size() + " writes of at most 20 bytes");

        // Needs -Dframes: without it getProperty returns null and Paths.get throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("frames")))) {
            if (!line.trim().isEmpty()) {
                // Blank lines are skipped; a line that is not even-length hex reaches
                // handleResponse as null, since that is what hexStringToBytes returns for it.
                manager.handleResponse(BOX, BytesUtil.hexStringToBytes(line.trim()));
            }
        }
    }

    /** A device the radio can find. */
    public static BluetoothDevice device(String address, String name, int type, int deviceClass) {
        // The default adapter hands out the device, and the shadow then gives it the name, type
        // and class that the scanner reads.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        return device;
    }

    /** The radio's part of a discovery: it starts, finds the devices, and ends. */
    public static void radio(Context context, short rssi, BluetoothDevice... found) {
        // Broadcasts reach the registered receivers only when the main looper is idled, as the
        // last step does, so every event is in before radio returns.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (BluetoothDevice device : found) {
            // Every device carries the same RSSI extra.
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
        }
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects a GATT to the box, whose service and characteristic become discoverable; chunks gets each write. */
    public static BluetoothGatt connect(Context context, String address, List<byte[]> chunks) {
        // autoConnect is false, and the callback adds each written characteristic's value to
        // chunks, one array per write.
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .connectGatt(context, false, new BluetoothGattCallback() {
                    @Override
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        chunks.add(characteristic.getValue());
                    }
                });
        BluetoothGattService service = new BluetoothGattService(BOX_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BOX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Added to the shadow before discoverServices so that the discovery finds it.
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        return gatt;
    }

    /** Prints each callback of the box and of the scanner, and keeps it as a line. */
    public static class Recorder implements CommandManager.ResponseCallback, BluetoothScanner.ScanListener {
        /**
         * Each callback as one line, in call order; the tests compare these strings.
         */
        public final List<String> events = new ArrayList<>();
        /**
         * Devices from both onDeviceList and onDevice, in arrival order, for tests that index into
         * them.
         */
        public final List<BTDevice> devices = new ArrayList<>();

        private void event(String event) {
            System.out.println(event);
            events.add(event);
        }

        @Override
        public void onSent(String address, byte[] frame) {
            event("onSent " + BytesUtil.bytesToHexString(frame));
        }

        @Override
        public void onRawResponse(String address, byte[] frame) {
            event("onRawResponse " + BytesUtil.bytesToHexString(frame));
        }

        @Override
        public void onDeviceList(String address, List<BTDevice> list) {
            devices.addAll(list);
            event("onDeviceList " + list);
        }

        @Override
        public void onDevice(String address, BTDevice device) {
            devices.add(device);
            event("onDevice " + device);
        }

        @Override
        public void onStatus(String address, byte type, byte value) {
            // Both bytes print as signed decimals.
            event("onStatus " + type + " " + value);
        }

        @Override
        public void onPrinterData(String address, byte[] buf) {
            event("onPrinterData " + BytesUtil.bytesToHexString(buf));
        }

        @Override
        public void onScanStarted(BluetoothScanner scanner) {
            event("onScanStarted");
        }

        @Override
        public void onDeviceFound(BluetoothScanner scanner, BluetoothDevice device, byte[] deviceClass, int rssi) {
            // The class bytes print as hex, so class 0x040680 shows as 00040680.
            event("onDeviceFound " + device.getName() + " " + device.getAddress() + " "
                    + BytesUtil.bytesToHexString(deviceClass) + " " + rssi);
        }

        @Override
        public void onScanFinished(BluetoothScanner scanner) {
            event("onScanFinished");
        }
    }
}
