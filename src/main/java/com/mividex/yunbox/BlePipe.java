package com.mividex.yunbox;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * The GATT connections to the boxes, by box address.
 */
public class BlePipe {

    public final Map<String, BluetoothGatt> gatts = new HashMap<>();
}
