// Stand-in for the device's Vellerel ESC print service (the print service app; a device part).
package com.vellerel.print.service;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's binder: keeps the bytes it is given and answers through the listener.
 */
public class EscPrintService extends EscPrinter.Stub {
    public static final int ERROR_NO_DATA = 1;

    public final List<byte[]> received = new ArrayList<>();
    public int status = 0;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void printCallBack(byte[] data, OnPrintResultListener listener) throws RemoteException {
        if (data == null || data.length == 0) {
            listener.onError(ERROR_NO_DATA);
            return;
        }
        received.add(data);
        listener.onFinish();
    }
}
