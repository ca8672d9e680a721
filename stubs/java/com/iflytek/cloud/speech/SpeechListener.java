// Stand-in for the iFlytek speech SDK (a cloud service, not to be had here): listener of the user login.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onCompleted(SpeechError error);

	void onData(byte[] buffer);

	void onEvent(int what, Bundle arg1);
}
