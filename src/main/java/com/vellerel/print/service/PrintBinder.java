package com.vellerel.print.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds the ESC print service of the device.
 */
public class PrintBinder {
    public static final String ACTION = "com.vellerel.print.service.ESC_PRINT";
    public static final String PACKAGE = "com.vellerel.print.service";

    /**
     * Aims the intent at the ESC print service and binds it; the connection hears the EscPrinter
     * binder.
     */
    public static boolean bindEscPrintService(Context context, Intent intent, ServiceConnection connection, int flags) {
        intent.setAction(ACTION);
        intent.setPackage(PACKAGE);
        return context.bindService(intent, connection, flags);
    }
}
