/*
 * Checks when BTDevice.isAvailable accepts a device, for both constructor forms.
 */
package com.mividex.yunbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void availability() {
        // Six-argument form: it needs a non-empty name, a well-formed address and a 4-byte array.
        // An empty name, a non-hex address digit, a null array or a 3-byte array each make the
        // device unavailable.
        assertTrue(new BTDevice("Printer", ADDRESS, 1, false, new byte[4], -60).isAvailable());
        assertFalse(new BTDevice("", ADDRESS, 1, false, new byte[4], -60).isAvailable());
        assertFalse(new BTDevice("Printer", "00:11:22:33:44:ZZ", 1, false, new byte[4], -60).isAvailable());
        assertFalse(new BTDevice("Printer", ADDRESS, 1, false, null, -60).isAvailable());
        assertFalse(new BTDevice("Printer", ADDRESS, 1, false, new byte[3], -60).isAvailable());

        // Seven-argument form: a null 4-byte array, or the value 2 in the sixth argument, makes
        // the device unavailable.
        assertTrue(new BTDevice("Scale", ADDRESS, 2, false, -60, (byte) 0, new byte[4]).isAvailable());
        assertFalse(new BTDevice("Scale", ADDRESS, 2, false, -60, (byte) 0, null).isAvailable());
        assertFalse(new BTDevice("Scale", ADDRESS, 2, false, -60, (byte) 2, new byte[4]).isAvailable());
    }
}
