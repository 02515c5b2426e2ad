/*
 * Drives the three native uni-app modules through a UniAppHost, naming each by class and method
 * and reading the JSON it answers, the way a page would call them. Each test sets up the device
 * with playDevice, then calls init or bindPrinterService, then the method under test. The TTS and
 * Vellerel modules answer -1 to calls made before that step. Robolectric shadows show what reached
 * the platform: the spoken text, the music stream volume and the bound service connection. The
 * fake printer and print service record the bytes they got, so each print is checked byte by byte
 * against its hex data.
 */
package obberen.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.pos.sdk.printer.POIPrinterManager;
import com.vellerel.print.service.EscPrintService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The three uni-app modules, called as the host calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class UniModulesTest {
    /**
     * Modules are addressed by their full class name when passed to host.call.
     */
    private static final String TTS = "com.zaltadex.cloud.tts.TtsModule";
    private static final String P5 = "io.dcloud.uniplugin.P5PrinterModule";
    private static final String VELLEREL = "io.dcloud.uniplugin.VellerelPrinterModule";
    private static final String TEXT = "{\"text\":\"欢迎光临\"}";

    /**
     * JUnit makes a new test instance per test method, so each test starts with a fresh host, an
     * unbound service and empty recorders.
     */
    private final UniAppHost host = new UniAppHost();

    @Test
    public void speaksChineseText() throws Exception {
        // With true, init succeeds. With false, as in withoutChineseVoiceSpeechIsRefused, init and
        // speak answer -1, so this flag decides whether a Chinese voice is offered.
        host.playDevice(true, host.printService);
        assertEquals("{\"code\":0,\"message\":\"success\"}", host.call(TTS, "init", null).toJSONString());
        assertEquals("success:0", host.call(TTS, "speak", TEXT).getString("message"));
        // Reads the text off the last TextToSpeech the shadow saw, showing that speak passed the
        // JSON text field through unchanged.
        assertEquals("欢迎光临", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void setsAndReadsMusicVolume() throws Exception {
        host.call(TTS, "init", null);
        assertEquals(0, host.call(TTS, "setVolume", "{\"volume\":5}").getIntValue("code"));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        JSONObject volume = host.call(TTS, "getVolume", null);
        assertEquals(5, volume.getIntValue("currentVolume"));
        // maxVolume is compared to the platform's own maximum, not a fixed number, because that
        // value comes from the shadowed AudioManager.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getIntValue("maxVolume"));
    }

    @Test
    public void withoutChineseVoiceSpeechIsRefused() throws Exception {
        host.playDevice(false, host.printService);
        assertEquals(-1, host.call(TTS, "init", null).getIntValue("code"));
        assertEquals(-1, host.call(TTS, "speak", TEXT).getIntValue("code"));
        // An empty spoken list shows the refusal happens before any text reaches the engine.
        assertEquals(0, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
    }

    @Test
    public void ttsCallsBeforeInitGiveMinusOne() throws Exception {
        assertEquals(-1, host.call(TTS, "speak", TEXT).getIntValue("code"));
        assertEquals(-1, host.call(TTS, "getVolume", null).getIntValue("code"));
        assertEquals(-1, host.call(TTS, "setVolume", "{\"volume\":5}").getIntValue("code"));
    }

    @Test
    public void opensP5PrinterAndReadsItsStatus() throws Exception {
        // Before init the printer is closed, so getStatus answers -1 instead of a state.
        assertEquals(-1, host.call(P5, "getStatus", null).getIntValue("code"));
        assertEquals("{\"msg\":\"printer open success\",\"code\":0}", host.call(P5, "init", null).toJSONString());
        assertEquals(POIPrinterManager.STATE_READY, host.call(P5, "getStatus", null).getIntValue("status"));
    }

    @Test
    public void p5PrintsHexToTheInnerPrinter() throws Exception {
        // Print works here without init. "1B400A" is read as pairs of hex digits, giving the three
        // bytes 0x1B, 0x40 and 0x0A.
        assertEquals(0, host.call(P5, "print", "{\"data\":\"1B400A\"}").getIntValue("code"));
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x0A}, host.printerGot.toByteArray());
        // Empty data answers -2 and sends nothing, so the recorder still holds only the first
        // three bytes.
        assertEquals(-2, host.call(P5, "print", "{\"data\":\"\"}").getIntValue("code"));
        assertEquals(3, host.printerGot.size());
    }

    @Test
    public void bindsPrintServiceAndReadsItsStatus() throws Exception {
        host.playDevice(true, host.printService);
        // getStatus must report the status set on the service object, which shows the call goes
        // through the binder.
        host.printService.status = 3;
        assertEquals(0, host.call(VELLEREL, "bindPrinterService", null).getIntValue("code"));
        assertEquals(3, host.call(VELLEREL, "getStatus", null).getIntValue("status"));
    }

    @Test
    public void printsThroughTheService() throws Exception {
        host.playDevice(true, host.printService);
        host.call(VELLEREL, "bindPrinterService", null);
        assertEquals("{\"msg\":\"print success\",\"code\":0}", host.call(VELLEREL, "print", "{\"data\":\"1B40\"}").toJSONString());
        assertArrayEquals(new byte[]{0x1B, 0x40}, host.printService.received.get(0));
    }

    @Test
    public void printErrorsGiveTheirCodes() throws Exception {
        host.playDevice(true, host.printService);
        host.call(VELLEREL, "bindPrinterService", null);
        // A missing data field gives -2 from the module itself, and received stays empty
        // afterwards.
        assertEquals(-2, host.call(VELLEREL, "print", "{}").getIntValue("code"));
        // not hex: the service gets no bytes and its error code comes back alone
        assertEquals("{\"code\":" + EscPrintService.ERROR_NO_DATA + "}", host.call(VELLEREL, "print", "{\"data\":\"ZZ\"}").toJSONString());
        assertEquals(0, host.printService.received.size());
    }

    @Test
    public void unboundOrDisconnectedServiceGivesMinusOne() throws Exception {
        assertEquals(-1, host.call(VELLEREL, "print", "{\"data\":\"1B40\"}").getIntValue("code"));
        assertEquals(-1, host.call(VELLEREL, "getStatus", null).getIntValue("code"));
        host.playDevice(true, host.printService);
        host.call(VELLEREL, "bindPrinterService", null);
        // Acts as the system dropping the service by telling the first bound connection it was
        // disconnected.
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        // The last answer recorded after the disconnect has code -1, so the page hears of it
        // without making a call.
        assertEquals(-1, host.answers.get(host.answers.size() - 1).getIntValue("code"));
        assertEquals(-1, host.call(VELLEREL, "getStatus", null).getIntValue("code"));
        assertEquals(0, host.printService.received.size());
    }

    @Test
    public void printServiceInAnotherProcessAnswersThroughTheProxy() throws Exception {
        // a binder with no local interface: the module gets a proxy, and every call is parcelled
        host.playDevice(true, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards each parcelled transaction to the local service stub. Status, print
                // bytes and listener errors therefore make a full Parcel round trip.
                return host.printService.transact(code, data, reply, flags);
            }
        });
        host.printService.status = 3;
        host.call(VELLEREL, "bindPrinterService", null);
        assertEquals(3, host.call(VELLEREL, "getStatus", null).getIntValue("status"));
        assertEquals(0, host.call(VELLEREL, "print", "{\"data\":\"1B40\"}").getIntValue("code"));
        assertArrayEquals(new byte[]{0x1B, 0x40}, host.printService.received.get(0));
        // The listener's error code still arrives intact through the proxy.
        assertEquals(EscPrintService.ERROR_NO_DATA, host.call(VELLEREL, "print", "{\"data\":\"ZZ\"}").getIntValue("code"));
    }
}
