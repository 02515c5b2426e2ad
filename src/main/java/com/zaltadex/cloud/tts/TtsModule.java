/*
 * Gives uni-app JavaScript access to text-to-speech and the music-stream volume. init must run
 * first, because it fetches the AudioManager that the volume methods need and recreates the
 * TextToSpeech engine. That engine's asynchronous init callback sets isSupport, and speak refuses
 * to run until the flag is true. Each method reports its result as a JSON object, with code 0 on
 * success and -1 when it refuses.
 */
package com.zaltadex.cloud.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Locale;

public class TtsModule extends UniModule {
    String TAG = "TtsModule";
    private TextToSpeech textToSpeech;
    /**
     * Set only in the engine's init callback, and true means Mandarin Chinese is available for
     * speech.
     */
    private boolean isSupport = false;
    private AudioManager audioManager;

    @UniJSMethod(uiThread = false)
    public void init(UniJSCallback  callback) {
        Log.d(TAG,"init");
        //初始化 音量
        audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG,"音量:"+currentSystemVolume);
        //初始化 TTS
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(mUniSDKInstance.getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On any other status, isSupport keeps its value and the callback is not invoked.
                if (status == TextToSpeech.SUCCESS) {
                    // 设置语言为中文（中文普通话）
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    // 设置音调Picth，参数是float类型，正常值是1.0f
                    textToSpeech.setPitch(1.0f);
                    // 设置语速，参数同上
                    textToSpeech.setSpeechRate(1.0f);

                    // 判断语言是否为中文（中文普通话），不是的话则进行提示
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isSupport = false;
                        Log.i(TAG, "系统不支持中文语音播报");
                        JSONObject obj = new JSONObject();
                        obj.put("code",-1);
                        obj.put("message","系统不支持中文语音播报");
                        // invokeAndKeepAlive keeps the JS callback registered after this call
                        // instead of releasing it.
                        callback.invokeAndKeepAlive(obj);
                    }else {
                        isSupport = true;
                        JSONObject obj = new JSONObject();
                        obj.put("code",0);
                        obj.put("message","success");
                        callback.invokeAndKeepAlive(obj);
                    }
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getVolume() {
        if(audioManager == null){
            JSONObject obj = new JSONObject();
            obj.put("code",-1);
            obj.put("message","未初始化");
            return obj;
        }
        JSONObject obj = new JSONObject();
        obj.put("code",0);
        obj.put("currentVolume",audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // getStreamMinVolume exists only from API 28, so older versions report 0 as the minimum.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            obj.put("minVolume", audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC));
        }else{
            obj.put("minVolume", 0);
        }
        obj.put("maxVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        return  obj;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject setVolume(JSONObject data) {
        JSONObject obj = new JSONObject();
        if(audioManager == null){
            obj.put("code",-1);
            obj.put("message","未初始化");
            return obj;
        }
        // Flags 0 changes the level without showing the system volume UI. The value is passed on
        // unchecked, and getVolume reports the valid range.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,data.getInteger("volume"),0);
        obj.put("code",0);
        obj.put("message","success");
        return obj;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject speak(JSONObject data) {
        JSONObject obj = new JSONObject();
        // This check comes first, so calls made before init's asynchronous callback succeeds get
        // the unsupported message rather than the not-initialized one.
        if (!isSupport) {
            obj.put("code",-1);
            obj.put("message","系统不支持中文语音播报");
            return obj;
        }
        if(audioManager == null){
            obj.put("code",-1);
            obj.put("message","未初始化");
            return obj;
        }
        // QUEUE_FLUSH drops any speech still queued or playing. The engine's return code is passed
        // back as the code and inside the message text.
        int code = textToSpeech.speak(data.getString("text"), TextToSpeech.QUEUE_FLUSH, null);
        obj.put("code",code);
        obj.put("message",(code == TextToSpeech.SUCCESS ? "success:" : "error:")+code);
        return obj;
    }
}
