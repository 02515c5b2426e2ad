/*
 * Runs classic Bluetooth discovery through the default adapter and relays the system discovery
 * broadcasts to a ScanListener. startScan registers the receiver and starts discovery, and can
 * schedule stopScan after a timeout. stopScan unregisters the receiver and cancels discovery. The
 * receiver turns found, started and finished broadcasts into listener calls posted to the main
 * looper, so listeners run on the main thread. Only named devices whose type is classic or dual
 * are reported.
 */
package com.mividex.yunbox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 蓝牙扫描器.
 */
public class BluetoothScanner {

    /**
     * Each callback is posted through handler and runs on the main thread.
     */
    public interface ScanListener {
        void onScanStarted(BluetoothScanner scanner);

        void onDeviceFound(BluetoothScanner scanner, BluetoothDevice device, byte[] deviceClass, int rssi);

        void onScanFinished(BluetoothScanner scanner);
    }

    /**
     * Holds the application context rather than the one passed in, and is used both to register
     * and to unregister the receiver.
     */
    public final Context context;
    public final BroadcastReceiver receiver;
    public final BluetoothAdapter adapter;
    public ScanListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * 开始扫描
     *
     * @param timeout 超时时间: 大于0则超时，超时结束扫描
     */
    public boolean startScan(long timeout) {
        // With a positive timeout, stopScan runs on the main thread after that many milliseconds.
        // Zero or a negative value leaves the scan to end on its own or through an explicit
        // stopScan.
        if (timeout > 0) {
            handler.postDelayed(this::stopScan, timeout);
        }
        // 注册接收器，监听搜索到的设备
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registering before starting discovery keeps the discovery-started broadcast from
        // arriving before the receiver is in place.
        context.registerReceiver(receiver, filter);
        // A discovery already in progress counts as success, and the receiver is still registered,
        // so its events reach the listener.
        if (adapter.isDiscovering()) {
            return true;
        }

        return adapter.startDiscovery();
    }

    /**
     * 停止扫描
     */
    public boolean stopScan() {
        try {
            // 注销接收器，释放资源
            if (receiver != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example on a second stopScan or after the timeout has already
                // stopped the scan; that exception is swallowed here.
                context.unregisterReceiver(receiver);
            }
        } catch (Exception ignored) {

        }
        // Returns true when no discovery is running, and otherwise the result of cancelDiscovery.
        if (!adapter.isDiscovering()) {
            return true;
        }

        return adapter.cancelDiscovery();
    }

    public BluetoothScanner(Context context) {
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        receiver = new BroadcastReceiver() {
            /**
             * 处理扫描广播
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND: {
                        // 搜索到新设备
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // RSSI defaults to 0 when the broadcast carries none.
                        short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                        if (device == null || device.getName() == null) {
                            return;
                        }
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                                || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                            // Packs the hash code of the device's BluetoothClass into four
                            // big-endian bytes, so 0x005A020C becomes 00 5A 02 0C. BLE-only
                            // devices are never reported.
                            byte[] deviceClass = ByteBuffer.allocate(4)
                                    .order(ByteOrder.BIG_ENDIAN)
                                    .putInt(device.getBluetoothClass().hashCode())
                                    .array();
                            if (listener != null) {
                                handler.post(() -> {
                                    listener.onDeviceFound(BluetoothScanner.this, device, deviceClass, rssi);
                                });
                            }
                        }
                        break;
                    }
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        if (listener != null) {
                            handler.post(() -> {
                                listener.onScanStarted(BluetoothScanner.this);
                            });
                        }
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        if (listener != null) {
                            handler.post(() -> {
                                listener.onScanFinished(BluetoothScanner.this);
                            });
                        }
                        break;
                }
            }
        };
    }
}
