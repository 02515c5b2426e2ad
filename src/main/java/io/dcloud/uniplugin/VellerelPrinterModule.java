/*
 * Binds to a remote ESC print service and forwards page calls to it. bindPrinterService only
 * starts the bind. The ServiceConnection fills the printer field once the bind completes and
 * clears it on disconnect. getStatus and print check that field first, so they work only between
 * those two events. print hands the hex-decoded bytes to the service and answers later, from the
 * finish or error method of a listener stub. The callback given to bindPrinterService is kept in a
 * field and answered by both connection events.
 */
package io.dcloud.uniplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mividex.yunbox.BytesUtil;
import com.vellerel.print.service.EscPrinter;
import com.vellerel.print.service.OnPrintResultListener;
import com.vellerel.print.service.PrintBinder;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Bridges a uni-app page to the Vellerel ESC print service over an Android bound service. Every call
 * answers through a JSON callback: code -1 means the service is not bound or did not answer,
 * code -2 means there is no data.
 */
public class VellerelPrinterModule extends UniModule {
    private static final String TAG = "VellerelPrinterModule";
    /**
     * Set in onServiceConnected and reset to null in onServiceDisconnected. A null value is how
     * getStatus and print detect that no connection is live.
     */
    private EscPrinter printer;
    /**
     * Holds the bind callback for the connection events. A second bindPrinterService call replaces
     * it, so later connection events answer the newest caller.
     */
    private UniJSCallback uniJSCallback;

    /**
     * The callback is not invoked here; its answer comes only when connectService reports a
     * connection or a disconnection.
     */
    @UniJSMethod(uiThread = false)
    public void bindPrinterService(JSONObject options, UniJSCallback callback) {
        uniJSCallback=callback;
        // BIND_AUTO_CREATE tells Android to create the service if it is not already running, for
        // as long as this binding exists.
        PrintBinder.bindEscPrintService(
                mUniSDKInstance.getContext(),        //当前上下文对象
                new Intent(),                        //服务启动的intent
                connectService,                     //服务的连接对象
                Context.BIND_AUTO_CREATE            //服务的绑定方式
        );

    }

    /**
     * Reports the raw status integer from the service, under "status" rather than "code". If the
     * remote call throws, the callback gets code -1.
     */
    @UniJSMethod(uiThread = true)
    public void getStatus(JSONObject options, UniJSCallback callback) {
        JSONObject jsonObject=new JSONObject();
        // This one check covers both a module that was never bound and one whose service has
        // disconnected, because the disconnect handler clears the field.
        if(printer==null){
            jsonObject.put("code",-1);
            jsonObject.put("msg","printer service bind failed");
            callback.invoke(jsonObject);
            return;
        }
        try {
            int status=printer.getStatus();
            jsonObject.put("status",status);
            callback.invoke(jsonObject);
        } catch (RemoteException e) {
            e.printStackTrace();
            jsonObject.put("code",-1);
            jsonObject.put("msg",e.getLocalizedMessage());
            callback.invoke(jsonObject);
        }
    }

    //解析硬件回传结果
    @UniJSMethod(uiThread = true)
    public void print(JSONObject options, UniJSCallback callback) {
        JSONObject jsonObject=new JSONObject();
        // The binding is checked before the data. For example, an unbound call with empty data
        // answers -1, not -2.
        if(printer==null){
            jsonObject.put("code",-1);
            jsonObject.put("msg","printer service bind failed");
            callback.invoke(jsonObject);
            return;
        }
        if(options==null||!options.containsKey("data")||TextUtils.isEmpty(options.getString("data"))){
            jsonObject.put("code",-2);
            jsonObject.put("msg","printer data is null");
            callback.invoke(jsonObject);
            return;
        }
        // The options were already checked above, so data here is non-empty.
        String data= options.getString("data"); //16进制字符串转字节数组
        try {
            // The result arrives asynchronously through the listener stub. A RemoteException
            // thrown by the call itself is answered with code -1.
            printer.printCallBack(BytesUtil.hexStringToBytes(data), new OnPrintResultListener.Stub() {
                @Override
                public void onFinish() throws RemoteException {
                    // Each print call fills its own jsonObject here, so results from overlapping
                    // print calls are not mixed.
                    jsonObject.put("code", 0);
                    jsonObject.put("msg", "print success");
                    callback.invoke(jsonObject);
                }

                @Override
                public void onError(int errorCode) throws RemoteException {
                    //打印失败状态码
                    jsonObject.put("code", errorCode);
                    // No msg key is set, so on failure the caller receives only the service's
                    // error number as code.
                    callback.invoke(jsonObject);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            jsonObject.put("code",-1);
            jsonObject.put("msg",e.getLocalizedMessage());
            callback.invoke(jsonObject);
        }
    }

    //模拟直接送数据给打印的
    String appContent = "1B400A1B6100310A1B61001B61006A6F6249643A61636234393439642D393438662D343464342D396362652D3430653338663039326539630A1B401B45001D21001B61011D2111D4A4BDE1B5A50A1B45001D21001B61011D2111B1F9BCA4C1DCB2E2CAD4C3C5B5EA0A1B45001D21001B61001D21001B45002D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0A1B45001D21001B61001D21001B4500D7C0BAC53A20B4F3CCC32D320A1B45001D21001B61001D21001B4500C8CBCAFD3A20340A1B45001D21001B61001D21001B4500B5A5BAC53A2030333139313734313831313031303030310A1B45001D21001B61001D21001B45002D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0A1B45001D21001B61001D21001B4500B2CBC6B7202020202020202020202020202020201D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B45002020CAFDC1BF1D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020BDF0B6EE1D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B45002020D3C5BBDDBCDB1D21001B45001B45001D21001B61000A1B45001D21001B61001D21001B450031313131202020202020202020202020202020201D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B45002020202020311D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020311D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020311D21001B45001B45001D21001B61000A1B45001D21001B61001D21001B450036363636202020202020202020202020202020201D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B45002020202020311D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020361D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020361D21001B45001B45001D21001B61000A1B45001D21001B61001D21001B450032323232202020202020202020202020202020201D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B45002020202020311D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020321D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020321D21001B45001B45001D21001B61000A1B45001D21001B61001D21001B450037373737202020202020202020202020202020201D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B45002020202020311D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020371D21001B45001B45001D21001B61001B45001D21001B61001D21001B450020201D21001B45001B45001D21001B61001B45001D21001B61021D21001B450020202020202020371D21001B45001B45001D21001B61000A1B45001D21001B61001D21001B45002D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0A1B45001D21001B61021D21001B4500BDF0B6EEBACFBCC63A2031360A1B45001D21001B61001D21001B45002D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0A1B45001D21001B61021D2111D3A6CAD53A2031360A1B45001D21001B61001D21001B45002D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0A1B45001D21001B61001D21001B4500BFAAB5A5C8CB3A20C4F4C1FAD3F00A1B45001D21001B61001D21001B4500BFAAB5A5CAB1BCE43A20323031382D31312D30312031343A33393A32320A1B45001D21001B61001D21001B4500B4F2D3A1C8CB3A20C4F4C1FAD3F00A1B45001D21001B61001D21001B4500B4F2D3A1CAB1BCE43A20323031382D31312D30312031343A33393A32380A1B6101";


    // 服务的连接过程
    private ServiceConnection connectService = new ServiceConnection() {
        /*
         * 连接服务绑定成功时触发该方法
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "///  onServiceConnected");

            // asInterface turns the raw binder into an EscPrinter usable from this process. This
            // assignment is what lets getStatus and print reach the service.
            printer = EscPrinter.Stub.asInterface(service);

               // Reports a successful bind to the callback saved by bindPrinterService, and keeps it
               // alive for the disconnect notice.
               JSONObject jsonObject=new JSONObject();
               jsonObject.put("code",0);
               jsonObject.put("msg","printer service bind success");
               // The callback saved by bindPrinterService must be non-null here, so
               // bindPrinterService has to run before any connection event.
               uniJSCallback.invokeAndKeepAlive(jsonObject);
        }

        /*
         * 当服务崩溃或者终止时执行该方法
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "///  onServiceDisconnected");
            // Until a new bind connects again, getStatus and print answer -1.
            printer = null;
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",-1);
            jsonObject.put("msg","printer service bind failed");
            // This is a plain invoke, unlike the keep-alive call on connect, so this is the last
            // answer this callback receives for the bind.
            uniJSCallback.invoke(jsonObject);
        }
    };

}
