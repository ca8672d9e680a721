// Stand-in for the iFlytek speech synthesizer (a cloud service, not to be had here). It plays no
// sound: startSpeaking logs the text with the voice parameters, then reports the begin and the end
// of the speech on the main looper. A new startSpeaking or cancel drops the callbacks still pending.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	public static final String TAG = "SpeechSynthesizer";
	private final Map<String, String> mParams = new HashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	/**
	 * No audio is made or played and no progress is reported, unlike the iFlytek SDK, which
	 * streams the speech and calls onBufferProgress and onSpeakProgress.
	 */
	public void startSpeaking(String text, final SynthesizerListener listener) {
		mHandler.removeCallbacksAndMessages(null);
		Log.i(TAG, "speak voice_name=" + mParams.get("voice_name") + " speed=" + mParams.get("speed")
				+ " volume=" + mParams.get("volume") + " background_sound=" + mParams.get("background_sound")
				+ ": " + text);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onSpeakBegin();
			}
		});
		mHandler.post(new Runnable() {
			public void run() {
				listener.onCompleted(null);
			}
		});
	}

	public void cancel() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
