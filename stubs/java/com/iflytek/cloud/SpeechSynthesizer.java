// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechSynthesizer (vendor jar Msc.jar; no reachable registry serves it).
// A stand-in speech device: it keeps the parameters and the text spoken (getLastSpokenText) and reports
// onSpeakBegin then onCompleted(null) to the listener on the main thread. No sound is made.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static volatile String lastSpokenText;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable speech;

    private SpeechSynthesizer() {
    }

    /** listener, when given, gets onInit(0) on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** setParameter("params", null) clears every parameter; a null value removes the key. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) parameters.clear();
        else if (value == null) parameters.remove(key);
        else parameters.put(key, value);
        return true;
    }

    /** Returns 0 (success). */
    public synchronized int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        lastSpokenText = text;
        speech = new Runnable() {
            public void run() {
                if (listener != null) listener.onSpeakBegin();
                if (listener != null) listener.onCompleted(null);
            }
        };
        main.post(speech);
        return 0;
    }

    public synchronized void stopSpeaking() {
        if (speech != null) main.removeCallbacks(speech);
    }

    public synchronized boolean destroy() {
        stopSpeaking();
        parameters.clear();
        return true;
    }

    /** The text of the last startSpeaking call on any synthesizer, or null. */
    public static String getLastSpokenText() {
        return lastSpokenText;
    }
}
