/*
 * Checks what starting the app provides: three tabs, a dictation screen with every control wired,
 * an empty lesson list and the config preferences. It then checks that the voice, speed and volume
 * set on the config tab reach the first synthesizer line.
 */
package com.valtalin.tingxiebao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void startShowsThreeTabsWhoseIntentsStartTheirScreens() {
		TingXieBaoTab tab = startApp();
		// The lesson tab exists with an intent, even before it is opened.
		assertNotNull(tabIntent(tab, "编写"));

		TingXieBaoMain main = startTab(tab, "听写", TingXieBaoMain.class);
		assertTrue(text(main, R.id.show).startsWith("听写内容可从右下角选取课次"));
		for (int id : new int[] { R.id.apiCancel, R.id.randomButton, R.id.writeWord, R.id.submitWord, R.id.tingxie,
				R.id.stopListen, R.id.pause, R.id.previous, R.id.next, R.id.chooseclasses, R.id.listen_history_button,
				R.id.openFile }) {
			assertTrue(main.findViewById(id).hasOnClickListeners());
		}

		TingXieBaoClass book = startTab(tab, "编写", TingXieBaoClass.class);
		assertEquals(0, ((ListView) book.findViewById(R.id.history_list_view)).getAdapter().getCount());

		PreferenceActivity config = startTab(tab, TingXieBaoTab.CONFIG_TAB_TAG, TtsPreferenceActivity.class);
		assertNotNull(config.findPreference("role"));
	}

	@Test
	public void voiceChosenOnTheConfigTabIsWhatTheSynthesizerGets() {
		TingXieBaoTab tab = startApp();
		TtsPreferenceActivity config = startTab(tab, TingXieBaoTab.CONFIG_TAB_TAG, TtsPreferenceActivity.class);
		ListView list = config.getListView();
		// rows: category, role, speed, volume, music, ...
		config.getPreferenceScreen().onItemClick(list, null, 1, 0);
		dialog().getListView().performItemClick(null, 1, 1);
		setSeekBar(config, list, 2, 70);
		setSeekBar(config, list, 3, 30);

		TingXieBaoMain main = startTab(tab, "听写", TingXieBaoMain.class);
		main.findViewById(R.id.writeWord).performClick();
		((EditText) main.findViewById(R.id.wordEdit)).setText("苹果");
		main.findViewById(R.id.submitWord).performClick();
		main.findViewById(R.id.tingxie).performClick();
		List<String> spoken = log("SpeechSynthesizer");
		// The first line carries the voice, speed 70, volume 30 and background sound 0, then the
		// word.
		assertEquals("speak voice_name=xiaoyu speed=70 volume=30 background_sound=0: 苹果", spoken.get(0));
	}

	/**
	 * Opens the preference row's dialog, moves its seek bar and confirms with the positive button.
	 */
	private void setSeekBar(TtsPreferenceActivity config, ListView list, int row, int value) {
		config.getPreferenceScreen().onItemClick(list, null, row, 0);
		AlertDialog dialog = dialog();
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(value);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
