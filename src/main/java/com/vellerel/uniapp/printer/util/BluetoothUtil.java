/*
 * Opens a Bluetooth RFCOMM link to one printer with a fixed address and writes raw command bytes
 * to it. The expected order is getBTAdapter, then getDevice, then getSocket, then sendData on the
 * socket or sendSpeedData on its output stream. The caller owns the returned socket and must close
 * it.
 */
package com.vellerel.uniapp.printer.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtil {
    // 获取默认UUID
    private static final UUID PRINTER_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 内置打印机MAC地址
    private static final String INNER_PRINTER_ADDRESS = "11:22:33:44:55:66";

    // 获取蓝牙适配器
    public static BluetoothAdapter getBTAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    // 获取内置蓝牙设备
    public  static BluetoothDevice getDevice(BluetoothAdapter adapter) {
        BluetoothDevice device = null;
        // 启动蓝牙BlueTooth
        if (!adapter.isEnabled()) {
            // enable() only starts turning the radio on and the code does not wait for it, so
            // getBondedDevices below may still find no devices.
            adapter.enable();
        }
        // 检测蓝牙设备对
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        // The bonded device with a matching address is preferred.
        for (BluetoothDevice bluetoothDevice : devices) {
            if (bluetoothDevice.getAddress().equals(INNER_PRINTER_ADDRESS)) {
                device = bluetoothDevice;
                break;
            }
        }
        // With no bonded match, getRemoteDevice builds a device object for the same address
        // without connecting to it.
        if (device == null) {
            // 没有配对
            device = adapter.getRemoteDevice(INNER_PRINTER_ADDRESS);
        }
        return device;
    }

    // 获取蓝牙设备Socket
    public static BluetoothSocket getSocket(BluetoothDevice device) throws IOException {
        // The channel is looked up by PRINTER_UUID through the service record, and nothing is
        // connected yet.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(PRINTER_UUID);
        // A socket that was just created is never connected, so this always runs. It blocks until
        // the link is up, or closes the socket and throws IOException.
        if (!socket.isConnected()) {
            // 没连上重新连接一下
            try {
                socket.connect();
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }
        return socket;
    }

    // 发送数据
    public static void sendData(ArrayList<byte[]> list, BluetoothSocket socket) throws Exception {
        if (!socket.isConnected()) {
            // 没连上重新连接一下
            socket.connect();
        }
        OutputStream os = socket.getOutputStream();
        // A null or empty list writes nothing but still flushes.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // The arrays are written in list order, so setup commands must come before the
                // data they affect.
                os.write(list.get(i));
            }
        }
        os.flush();
    }

    // 直接向输出流发送数据
    public static void sendSpeedData(byte[] data, OutputStream os) throws Exception {
        // A null stream is ignored. No connection check is done here, so the stream must come from
        // a connected socket.
        if (os != null) {
            os.write(data);
            os.flush();
        }
    }
}
