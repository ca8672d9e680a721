// Stand-in for the iFlytek speech SDK (a cloud service, not to be had here): listener of one spoken text.
package com.iflytek.cloud.speech;

public interface SynthesizerListener {
	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onCompleted(SpeechError error);

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onSpeakResumed();
}
