package obberen.app;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mividex.yunbox.BytesUtil;
import com.vellerel.print.service.EscPrintService;
import com.vellerel.print.service.PrintBinder;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Does uni-app's part for the native modules: runs each call of the file named by -Dcalls
 * ("module-class method [json-options]" a line) and prints every callback and return value.
 * Where Android's device does a part that Robolectric does not, it plays it: a Chinese voice and
 * the TTS engine's init, the ESC print service behind PrintBinder's intent, and it prints what
 * the engine, the print service and the inner printer's socket received.
 * Run: mvn -B test -Dtest=UniAppHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    public final EscPrintService printService = new EscPrintService();
    /** Every callback and return value, in order. */
    public final List<JSONObject> answers = new ArrayList<>();
    private final Map<String, UniModule> modules = new HashMap<>();
    /** What the inner printer's socket received. */
    public final ByteArrayOutputStream printerGot = new ByteArrayOutputStream();
    private TextToSpeech engine;
    private int spoken;
    private int printJobs;

    @Test
    public void run() throws Exception {
        playDevice(true, printService);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length >= 2) {
                call(call[0], call[1], call.length == 3 ? call[2] : null);
            }
        }
    }

    /** The device's parts: its voices and the binder of its print service. */
    public void playDevice(boolean chineseVoice, IBinder service) {
        if (chineseVoice) {
            ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        }
        Intent intent = new Intent(PrintBinder.ACTION).setPackage(PrintBinder.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(PrintBinder.PACKAGE, EscPrintService.class.getName()), service);
    }

    /** Calls a module's @UniJSMethod as uni-app would, and returns its last answer. */
    public JSONObject call(String moduleClass, String methodName, String json) throws Exception {
        UniModule module = modules.get(moduleClass);
        if (module == null) {
            module = (UniModule) Class.forName(moduleClass).getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
            modules.put(moduleClass, module);
        }
        String name = moduleClass.substring(moduleClass.lastIndexOf('.') + 1) + "." + methodName;
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(UniJSMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(name);
        }
        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                answer(name + " callback", data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer(name + " callback", data);
            }
        };
        Object[] args = new Object[method.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            args[i] = type == UniJSCallback.class ? callback : json == null ? null : JSON.parseObject(json);
        }
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Method target = method;
        UniModule receiver = module;
        Runnable run = () -> {
            try {
                result[0] = target.invoke(receiver, args);
            } catch (InvocationTargetException e) {
                failure[0] = (Exception) e.getCause();
            } catch (IllegalAccessException e) {
                failure[0] = e;
            }
        };
        if (method.getAnnotation(UniJSMethod.class).uiThread()) {
            run.run();
        } else {
            Thread thread = new Thread(run);
            thread.start();
            thread.join();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        if (result[0] != null) {
            answer(name + " returned", result[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        engineInit();
        received();
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    private void answer(String what, Object data) {
        System.out.println(what + ": " + data);
        answers.add((JSONObject) data);
    }

    /** The TTS engine reports its init, as a phone's engine does once it is up. */
    private void engineInit() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && tts != engine) {
            engine = tts;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints what the engine, the print service and the inner printer's socket got since the last call. */
    private void received() throws Exception {
        for (; engine != null && spoken < shadowOf(engine).getSpokenTextList().size(); spoken++) {
            System.out.println("engine spoke: " + shadowOf(engine).getSpokenTextList().get(spoken));
        }
        for (; printJobs < printService.received.size(); printJobs++) {
            System.out.println("print service got: " + BytesUtil.bytesToHexString(printService.received.get(printJobs)));
        }
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        if (sink.read(bytes) > 0) {
            printerGot.write(bytes);
            System.out.println("printer 11:22:33:44:55:66 got: " + BytesUtil.bytesToHexString(bytes));
        }
    }
}
