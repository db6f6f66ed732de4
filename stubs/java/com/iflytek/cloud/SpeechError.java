// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechError (vendor jar Msc.jar; no reachable registry serves it).
// The error handed to SynthesizerListener.onCompleted; the stand-in synthesizer never fails, so it passes null.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
