// Stand-in for the P5 device's printer SDK (a device part; not served by any registry).
package com.pos.sdk.printer;

import android.content.Context;

/**
 * The device printer: closed until open() is called.
 */
public class POIPrinterManager {
    public static final int STATE_CLOSED = -1;
    public static final int STATE_READY = 0;

    private int state = STATE_CLOSED;

    public POIPrinterManager(Context context) {
    }

    public void open() {
        state = STATE_READY;
    }

    public int getPrinterState() {
        return state;
    }
}
