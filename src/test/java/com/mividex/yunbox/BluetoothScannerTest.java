/*
 * Drives BluetoothScanner through discoveries played by YunBoxExample.radio and checks the
 * listener's events, which a Recorder keeps in order.
 */
package com.mividex.yunbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScannerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothScanner scanner = new BluetoothScanner(context);
    private final YunBoxExample.Recorder recorder = new YunBoxExample.Recorder();

    @Test
    public void reportsClassicDevicesAndStopsAtTheTimeout() {
        scanner.setListener(recorder);
        // The timeout is counted on the main looper, which idleFor advances below.
        assertTrue(scanner.startScan(1000));
        YunBoxExample.radio(context, (short) -60,
                YunBoxExample.device("00:11:22:33:44:55", "Printer", BluetoothDevice.DEVICE_TYPE_CLASSIC, 0x040680),
                YunBoxExample.device("00:11:22:33:44:66", "Headset", BluetoothDevice.DEVICE_TYPE_DUAL, 0x240404),
                YunBoxExample.device("66:55:44:33:22:11", "Scale", BluetoothDevice.DEVICE_TYPE_LE, 0));
        // Classic and dual-mode devices are reported and the LE-only one is not. The device class
        // arrives as four bytes, so 0x040680 gives 00040680, and the RSSI comes through as
        // broadcast.
        assertEquals(List.of("onScanStarted", "onDeviceFound Printer 00:11:22:33:44:55 00040680 -60",
                "onDeviceFound Headset 00:11:22:33:44:66 00240404 -60", "onScanFinished"), recorder.events);

        // The radio's finished broadcast leaves the adapter discovering; it stops only once the
        // main looper has run past the 1000 ms timeout.
        assertTrue(scanner.adapter.isDiscovering());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(scanner.adapter.isDiscovering());
    }

    @Test
    public void joinsADiscoveryAlreadyRunning() {
        scanner.setListener(recorder);
        // A discovery started beforehand is joined: startScan still returns true and the
        // broadcasts reach the listener, here with a timeout of 0.
        scanner.adapter.startDiscovery();
        assertTrue(scanner.startScan(0));
        YunBoxExample.radio(context, (short) -60,
                YunBoxExample.device("00:11:22:33:44:55", "Printer", BluetoothDevice.DEVICE_TYPE_CLASSIC, 0x040680));
        assertEquals(List.of("onScanStarted", "onDeviceFound Printer 00:11:22:33:44:55 00040680 -60", "onScanFinished"),
                recorder.events);
    }
}
