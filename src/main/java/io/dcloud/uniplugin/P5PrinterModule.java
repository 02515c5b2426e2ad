/*
 * Exposes a POS printer to uni-app JavaScript through two separate paths: init creates and opens a
 * POIPrinterManager kept in a field, and getStatus reads that manager's state. print does not use
 * the manager at all. It decodes the hex text and sends it to a Bluetooth device found through
 * BluetoothUtil. Each method answers exactly once through its callback with a JSON object. Code 0
 * means success and -1 means a manager failure. A successful getStatus returns "status" instead of
 * "code".
 */
package io.dcloud.uniplugin;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mividex.yunbox.BytesUtil;
import com.vellerel.uniapp.printer.util.BluetoothUtil;
import com.pos.sdk.printer.POIPrinterManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;

public class P5PrinterModule extends UniModule {
    private static final String TAG = "P5PrinterModule";
    /**
     * Holds the manager created by the latest init call and stays null until init runs.
     */
    private POIPrinterManager printer;
    private UniJSCallback uniJSCallback;


    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback callback) {
        uniJSCallback=callback;
        JSONObject jsonObject = new JSONObject();
        // Each init call builds a fresh manager and replaces the field, so getStatus always talks
        // to the most recent one.
        printer = new POIPrinterManager(mUniSDKInstance.getContext());
        try {
            // The field is assigned before open, so if open throws, a later getStatus reaches this
            // unopened manager instead of failing on null.
            printer.open();
            jsonObject.put("code",0);
            jsonObject.put("msg","printer open success");
            callback.invoke(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put("code",-1);
            jsonObject.put("msg",e.getLocalizedMessage());
            callback.invoke(jsonObject);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getStatus(JSONObject options, UniJSCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // printer is null until init runs. A call made before init is caught here and
            // answered with code -1.
            int status = printer.getPrinterState();
            jsonObject.put("status", status);
            callback.invoke(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put("code",-1);
            jsonObject.put("msg",e.getLocalizedMessage());
            callback.invoke(jsonObject);
        }
    }

    /**
     * This method runs off the UI thread, which is where the Bluetooth lookup and socket send
     * below take place.
     */
    @UniJSMethod(uiThread = false)
    public void print(JSONObject options, UniJSCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // A null options object, a missing "data" key or an empty string all answer -2 before any
        // Bluetooth work starts.
        if(options==null||!options.containsKey("data")||TextUtils.isEmpty(options.getString("data"))){
            jsonObject.put("code",-2);
            jsonObject.put("msg","printer data is null");
            callback.invoke(jsonObject);
            return;
        }
        BluetoothDevice device = BluetoothUtil.getDevice(BluetoothUtil.getBTAdapter());
        try {
            String data= options.getString("data"); //16进制字符串转字节数组
            Log.d("devlog", "printData=" + data);
            ArrayList<byte[]> printDatas = new ArrayList<byte[]>();
            // The decoded bytes become the only element of the list, because sendData takes a list
            // of byte arrays.
            printDatas.add(BytesUtil.hexStringToBytes(data));
            BluetoothUtil.sendData(printDatas, BluetoothUtil.getSocket(device));
            jsonObject.put("code",0);
            jsonObject.put("msg","printer data send success");
            callback.invoke(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            // A send failure reuses -2, the same code as missing data, so the caller can tell the
            // two apart only by msg.
            jsonObject.put("code",-2);
            jsonObject.put("msg",e.getLocalizedMessage());
            callback.invoke(jsonObject);
        }
    }
}
