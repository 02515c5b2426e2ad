/*
 * Checks BluetoothUtil's choice of device on a shadow adapter and its raw byte writes.
 */
package com.vellerel.uniapp.printer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilTest {

    @Test
    public void getDeviceTurnsBluetoothOnAndPrefersTheBondedPrinter() {
        BluetoothAdapter adapter = BluetoothUtil.getBTAdapter();
        // The adapter starts disabled so the test can see getDevice turn Bluetooth on.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("66:55:44:33:22:11"), bonded));
        // Of the two bonded devices, the one at 11:22:33:44:55:66 is returned as the very same
        // object.
        assertSame(bonded, BluetoothUtil.getDevice(adapter));
        assertTrue(adapter.isEnabled());

        shadowOf(adapter).setBondedDevices(Set.of());
        // With nothing bonded, getDevice still returns a device at that address, but a different
        // object from the bonded one.
        BluetoothDevice unbonded = BluetoothUtil.getDevice(adapter);
        assertNotSame(bonded, unbonded);
        assertEquals("11:22:33:44:55:66", unbonded.getAddress());
    }

    @Test
    public void sendSpeedDataWritesToTheStream() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BluetoothUtil.sendSpeedData(EscCommand.reset, os);
        // A null stream is passed over without throwing, so only the reset bytes 1B 40 reach os.
        BluetoothUtil.sendSpeedData(EscCommand.cutPaper_1D_56_00, null);
        assertArrayEquals(new byte[]{0x1B, 0x40}, os.toByteArray());
    }
}
