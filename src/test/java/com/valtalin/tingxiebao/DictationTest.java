/*
 * Drives the dictation tab end to end under Robolectric. Words come from typed input, a stored
 * text or a .doc file, and are spoken by the synthesizer; its log is read back to see what was
 * said. The words are then checked, scored, saved and reviewed in the history screen. The helpers
 * chain in the order the screen needs: words fills the list, dictateToTheEnd starts dictation and
 * ticks until the flow stops, check opens the check screen from the end dialog, tap marks rows,
 * and checkAndSave does all of these; ShareTest reuses them. The synthesizer log grows over a
 * whole test, so assertions look at its tail, fold repeats or compare counts taken before and
 * after.
 */
package com.valtalin.tingxiebao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import android.os.Environment;

import com.valtalin.common.ValtaLinUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class DictationTest extends AppTestBase {
	/**
	 * Spoken after the last word, so heard() ends with it whenever a flow runs to its end.
	 */
	static final String END = "听写结束，看看自己有多棒！！检查一下吧。";

	TingXieBaoMain openMain() {
		// Every call starts the app again, so a second call in one test sees only what the first
		// one persisted; the random and interval tests rely on that.
		return startTab(startApp(), "听写", TingXieBaoMain.class);
	}

	static void words(TingXieBaoMain main, String words) {
		main.findViewById(R.id.writeWord).performClick();
		((EditText) main.findViewById(R.id.wordEdit)).setText(words);
		main.findViewById(R.id.submitWord).performClick();
		// Submitting can post work to the main looper, so callers read the list only after idling.
		idle();
	}

	/** What the interval timer does when it fires, without waiting for it. */
	static void step(TingXieBaoMain main) {
		// Lets work posted by the previous click, such as speaking the first word, finish before
		// the tick runs.
		idle();
		// The timer is stopped before its task is run by hand, so each step does not depend on
		// when the real timer would fire.
		main.stopIntervalTimer();
		main.mIntervalTimerTask.run();
		idle();
	}

	/** The words spoken so far, a repeated one once, as the child hears them in turn. */
	static List<String> heard() {
		List<String> heard = new ArrayList<String>();
		for (String line : log("SpeechSynthesizer")) {
			// Each log line ends with the spoken text after the first ": ". For example, "speak
			// voice_name=xiaoyu speed=70 volume=30 background_sound=0: 苹果" yields "苹果". A line
			// without ": " yields everything after its first character, because indexOf gives -1
			// and -1 + 2 is 1.
			String word = line.substring(line.indexOf(": ") + 2);
			// Adjacent equal words fold into one, so a word said twice in a row counts once. The
			// log 苹果, 苹果, 香蕉 gives [苹果, 香蕉], while 苹果, 香蕉, 苹果 keeps all three entries.
			if (heard.isEmpty() || !heard.get(heard.size() - 1).equals(word)) {
				heard.add(word);
			}
		}
		return heard;
	}

	static void dictateToTheEnd(TingXieBaoMain main) {
		main.findViewById(R.id.tingxie).performClick();
		// Runs at most 20 ticks, so a flow that never sets stopListen fails the assertion below
		// instead of looping forever.
		for (int i = 0; i < 20 && !main.stopListen; i++) {
			step(main);
		}
		assertTrue(main.stopListen);
	}

	@Test
	public void ownWordsSplitAtSpacesAndCommasAndAnEmptySubmitKeepsThem() {
		TingXieBaoMain main = openMain();
		// A space and an ASCII comma both separate words, while the shown text keeps the input
		// exactly as typed.
		words(main, "苹果 香蕉,西瓜");
		assertEquals("待听写内容：苹果 香蕉,西瓜", text(main, R.id.show));
		assertEquals(Arrays.asList("苹果", "香蕉", "西瓜"), main.listeningList);
		// An empty submit only shows the prompt; the three words from before stay in the list.
		words(main, "");
		assertEquals("没输入词语哦，要用默认还是文件听写？", text(main, R.id.show));
		assertEquals(3, main.listeningList.size());
	}

	@Test
	public void wordFileChosenInTheFileDialogIsDictatedCheckedAndKeptInTheHistory() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "lessons");
		folder.mkdirs();
		// The document starts from a template resource whose placeholder text is replaced by the
		// words, so a real .doc file reaches the file dialog.
		HWPFDocument doc = new HWPFDocument(getClass().getResourceAsStream("/blank.doc"));
		doc.getRange().replaceText("模板", "春天 夏天,秋天");
		try (FileOutputStream out = new FileOutputStream(new File(folder, "ciyu.doc"))) {
			doc.write(out);
		}
		// An empty .txt file in the same folder checks that the dialog lists only .doc files.
		new File(folder, "notes.txt").createNewFile();
		TingXieBaoMain main = openMain();
		main.findViewById(R.id.openFile).performClick();
		// The file dialog's list is found by walking the dialog's view tree.
		ListView files = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		pick(files, "lessons");
		assertEquals(2, files.getAdapter().getCount()); // "..", and the .doc but not the .txt
		pick(files, "ciyu.doc");
		assertEquals(Arrays.asList("春天", "夏天", "秋天"), main.listeningList);

		// One tap per row marks each of the three words correct, so the saved record scores 100.
		checkAndSave(main, this, 1, 1, 1);
		ListView list = historyList(openHistory(main));
		assertTrue(row(list, 0, "check_result_str").endsWith("分数约为：100"));
	}

	TingXieBaoAllCheck openHistory(TingXieBaoMain main) {
		main.findViewById(R.id.listen_history_button).performClick();
		return startNext(main, TingXieBaoAllCheck.class);
	}

	static ListView historyList(TingXieBaoAllCheck history) {
		return (ListView) history.findViewById(R.id.all_check_list_view);
	}

	/**
	 * Adapter items are maps; String.valueOf turns a missing key into "null" instead of throwing.
	 */
	static String row(ListView list, int position, String key) {
		return String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get(key));
	}

	/**
	 * Searches depth first, so the first ListView met in child order wins, and null comes back
	 * when the tree has none. Views that are not groups skip the loop, because its condition
	 * checks the type on each pass.
	 */
	static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Rows are matched on their "name" entry and clicked without a row view; the test fails when
	 * no row carries that name.
	 */
	static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no " + name);
	}

	@Test
	public void storedTextsChosenOnTheDialogBecomeTheList() {
		TingXieBaoMain main = openMain();
		ClassTextInDB store = new ClassTextInDB(main);
		// Two texts share one term and subject; onResume below reloads them so the choose dialog
		// lists both.
		store.addNewText(1, 1, "语文", "一年级上学期", "第一课", "天 地", "13800000000", "", 0);
		store.addNewText(1, 2, "语文", "一年级上学期", "第二课", "日 月 水", "13800000000", "", 0);
		main.onResume();
		main.findViewById(R.id.chooseclasses).performClick();
		AlertDialog choose = dialog();
		// Row 1 is 第二课. The neutral button confirms the choice, which replaces the list with that
		// text's words and sets the title in the form shown below.
		choose.getListView().performItemClick(choose.getListView().getChildAt(1), 1, 1);
		click(choose, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("日", "月", "水"), main.listeningList);
		assertEquals("<一年级上学期>--<语文>--<词>--<第二课>", main.listeningTitle);
	}

	@Test
	public void dictationSpeaksEachWordWithPauseNextPreviousAndStop() throws Exception {
		TingXieBaoMain main = openMain();
		main.findViewById(R.id.tingxie).performClick();
		// Starting with an empty list is refused with a toast.
		assertTrue(toast().startsWith("还没有待听写内容"));

		words(main, "苹果 香蕉 西瓜");
		main.findViewById(R.id.tingxie).performClick();
		idle();
		// The first word is spoken as soon as dictation starts, without waiting for a tick.
		assertEquals(Arrays.asList("苹果"), heard());
		Thread.sleep(3300); // the default interval is 3 seconds
		idle();
		// After the real interval, the first tick has spoken again. Because next below reaches 香蕉
		// and not 西瓜, that tick repeated 苹果, which heard() folds into one entry.
		assertEquals(2, log("SpeechSynthesizer").size());
		main.findViewById(R.id.next).performClick();
		assertEquals(Arrays.asList("苹果", "香蕉"), heard());
		main.findViewById(R.id.previous).performClick();
		assertEquals(Arrays.asList("苹果", "香蕉", "苹果"), heard());
		// Pausing relabels the button and stops the ticks: no line is added over a further
		// interval, and resuming speaks one line at once.
		main.findViewById(R.id.pause).performClick();
		assertEquals("继续", text(main, R.id.pause));
		int spoken = log("SpeechSynthesizer").size();
		Thread.sleep(3300);
		idle();
		assertEquals(spoken, log("SpeechSynthesizer").size());
		main.findViewById(R.id.pause).performClick();
		assertEquals(spoken + 1, log("SpeechSynthesizer").size());
		// Stopping brings back the start button and hides the pause button.
		main.findViewById(R.id.stopListen).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tingxie).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.pause).getVisibility());

		dictateToTheEnd(main);
		// The log still holds the stopped run, so only the part from the last 苹果 onwards is
		// compared.
		List<String> run = heard().subList(heard().lastIndexOf("苹果"), heard().size());
		assertEquals(Arrays.asList("苹果", "香蕉", "西瓜", END), run);
		assertEquals("主人，听完了，要不要检查一下!", shadowOf(dialog()).getMessage().toString());
		// Two runs were started, but the stored use count is 1.
		assertEquals(1, ValtaLinUtil.readMyPreferencesLong(main, "USED.TIMES"));
	}

	@Test
	public void randomModeSpeaksEveryWordOnceAndIsRemembered() {
		TingXieBaoMain main = openMain();
		words(main, "一 二 三 四 五");
		// In random order every word is still heard once, in some order, before the end line. The
		// choice is persisted, so a freshly started screen shows the button checked.
		main.findViewById(R.id.randomButton).performClick();
		dictateToTheEnd(main);
		List<String> run = heard();
		assertEquals(END, run.remove(run.size() - 1));
		assertEquals(5, run.size());
		assertEquals(new HashSet<String>(Arrays.asList("一", "二", "三", "四", "五")), new HashSet<String>(run));
		assertTrue(openMain().randomBtn.isChecked());

		// 上一个 goes back over the words drawn, in turn
		main.findViewById(R.id.tingxie).performClick();
		idle();
		for (int id : new int[] { R.id.next, R.id.next, R.id.next, R.id.previous, R.id.previous, R.id.previous }) {
			main.findViewById(id).performClick();
		}
		// The seven words heard after the restart mirror around the fourth, as in A B C D C B A.
		List<String> turn = heard().subList(heard().size() - 7, heard().size());
		assertEquals(Arrays.asList(turn.get(0), turn.get(1), turn.get(2), turn.get(3), turn.get(2), turn.get(1), turn.get(0)), turn);
	}

	@Test
	public void stopAndStartAgainRunsOneFreshFlowAndNextOnTheLastWordEndsIt() throws Exception {
		TingXieBaoMain main = openMain();
		words(main, "甲 乙");
		((Spinner) main.findViewById(R.id.listenTimeSpinner)).setSelection(0);
		idle();
		main.findViewById(R.id.tingxie).performClick();
		idle();
		main.findViewById(R.id.stopListen).performClick();
		main.findViewById(R.id.tingxie).performClick();
		idle();
		main.findViewById(R.id.pause).performClick();
		main.findViewById(R.id.stopListen).performClick();
		main.findViewById(R.id.tingxie).performClick();
		idle();
		assertEquals("暂停", text(main, R.id.pause));
		Thread.sleep(3300); // the interval of the first start has passed too
		idle();
		// Four word lines match three starts speaking 甲 once each plus a single tick speaking 乙; a
		// tick left over from a stopped run would add more.
		assertEquals(4, log("SpeechSynthesizer").stream().filter(line -> line.matches(".*: [甲乙]")).count());
		main.findViewById(R.id.next).performClick();
		// Next on the last word, followed by one tick, ends the flow with the end line right after
		// 乙.
		step(main);
		assertTrue(main.stopListen);
		List<String> run = heard();
		assertEquals(Arrays.asList("乙", END), run.subList(run.size() - 2, run.size()));
	}

	@Test
	public void intervalAndRepeatChoicesAreRemembered() {
		TingXieBaoMain main = openMain();
		((Spinner) main.findViewById(R.id.intervalSpinner)).setSelection(9);
		((Spinner) main.findViewById(R.id.listenTimeSpinner)).setSelection(3);
		idle();
		TingXieBaoMain again = openMain();
		// Interval position 9 maps to 60 seconds and repeat position 3 to 4 hearings, and a
		// freshly started screen reads both back.
		assertEquals(60, again.listingInterval);
		assertEquals(4, again.mConfListenTimes);
		assertEquals(9, ((Spinner) again.findViewById(R.id.intervalSpinner)).getSelectedItemPosition());
	}

	static TingXieBaoCheck check(TingXieBaoMain main, AppTestBase test) {
		// The end dialog's neutral button is the one that opens the check screen.
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		return test.startNext(main, TingXieBaoCheck.class);
	}

	/** Taps a row's check button: unchecked, then correct, then wrong, then unchecked again. */
	static void tap(TingXieBaoCheck check, int row, int times) {
		ListView list = (ListView) check.findViewById(R.id.ciyu_list);
		for (int i = 0; i < times; i++) {
			// getView with no recycled view builds a fresh row each time, so each click goes
			// through that row's own listener.
			list.getAdapter().getView(row, null, list).findViewById(R.id.check_button).performClick();
		}
		idle();
	}

	/** Dictates to the end, taps each row's check button that many times, saves and returns. */
	static void checkAndSave(TingXieBaoMain main, AppTestBase test, int... taps) {
		dictateToTheEnd(main);
		TingXieBaoCheck check = check(main, test);
		for (int row = 0; row < taps.length; row++) {
			tap(check, row, taps[row]);
		}
		check.findViewById(R.id.storeResultButton).performClick();
		// returnResult hands the check screen's result back to the main screen, which then shows
		// the score dialog.
		returnResult(main, check);
	}

	@Test
	public void checkCountsMarksRefusesToSaveUntilAllCheckedThenScoresStoresAndSends() throws Exception {
		TingXieBaoMain main = openMain();
		words(main, "苹果 香蕉 西瓜");
		dictateToTheEnd(main);
		TingXieBaoCheck check = check(main, this);
		tap(check, 0, 1);
		tap(check, 1, 3);
		// Row 0 is correct after one tap, row 1 is unchecked again after three, and row 2 is
		// untouched, so two rows remain and saving is refused.
		assertEquals("共：3; 对：1；错：0个；待查：2", text(check, R.id.staticsResult));
		check.findViewById(R.id.storeResultButton).performClick();
		assertEquals("没有完成检查，不能保存", toast());
		tap(check, 1, 1);
		tap(check, 2, 2);
		// One more tap makes row 1 correct and two taps make row 2 wrong: 2 of 3, which scores 66
		// and gets the title asserted below.
		assertEquals("共：3; 对：2；错：1个；待查：0", text(check, R.id.staticsResult));
		// split gives the number of earlier submits plus one, so a larger value later means a new
		// submit reached the server. The submit does not finish on the test thread, hence the
		// waitFor below.
		int sent = serverLog().split("tingxiebao_submit_result.php").length;
		check.findViewById(R.id.storeResultButton).performClick();
		returnResult(main, check);

		assertEquals("主人，这次分数需要努力哦", dialogTitle(dialog()));
		assertNotNull(((android.widget.ImageView) dialog().findViewById(R.id.scoreView)).getDrawable());
		assertEquals(1, new StoredTextResult(main).length());
		waitFor(() -> serverLog().split("tingxiebao_submit_result.php").length > sent);
	}

	@Test
	public void dictateAgainAllOrOnlyTheWrongOnes() {
		TingXieBaoMain main = openMain();
		words(main, "苹果 香蕉 西瓜");
		dictateToTheEnd(main);
		TingXieBaoCheck check = check(main, this);
		// Relistening the wrong words requires every row to be checked first.
		check.findViewById(R.id.relisten_wrong_button).performClick();
		assertEquals("主人，没有完成检查，不能重新听写错误部分", toast());
		tap(check, 0, 1);
		tap(check, 1, 2);
		tap(check, 2, 1);
		check.findViewById(R.id.relisten_wrong_button).performClick();
		returnResult(main, check);
		// Taps of 1, 2 and 1 leave only 香蕉 wrong, so only it is dictated again.
		assertEquals(Arrays.asList("香蕉"), main.listeningList);

		dictateToTheEnd(main);
		check = check(main, this);
		check.findViewById(R.id.relisten_all_button).performClick();
		returnResult(main, check);
		// Relistening everything keeps the current one-word list. Each of the two check screens
		// left a stored record, though neither pressed save.
		assertEquals(Arrays.asList("香蕉"), main.listeningList);
		assertEquals(2, new StoredTextResult(main).length());
	}

	@Test
	public void historyReviewsReadOnlyRelistensAndDeletesAfterTheConfirm() {
		TingXieBaoMain main = openMain();
		words(main, "苹果 香蕉");
		checkAndSave(main, this, 1, 2);

		TingXieBaoAllCheck history = openHistory(main);
		ListView list = historyList(history);
		assertEquals(1, list.getAdapter().getCount());
		// Taps of 1 and 2 give one right and one wrong, which scores 50.
		assertTrue(row(list, 0, "check_result_str").endsWith("共:2;对:1;错：1；分数约为：50"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.all_check_result_detail_button).performClick();
		TingXieBaoCheck review = startNext(history, TingXieBaoCheck.class);
		// A result opened from the history is read-only: it has no save button and taps are
		// refused. Relistening its wrong words still flows back through the history screen to the
		// main screen.
		assertEquals(View.GONE, review.findViewById(R.id.storeResultButton).getVisibility());
		tap(review, 0, 1);
		assertEquals("主人哦，结果回放不能改结果！", toast());
		review.findViewById(R.id.relisten_wrong_button).performClick();
		returnResult(history, review);
		returnResult(main, history);
		assertEquals(Arrays.asList("香蕉"), main.listeningList);

		list = historyList(openHistory(main));
		list.getAdapter().getView(0, null, list).findViewById(R.id.all_check_result_delete_button).performClick();
		// The neutral button on the confirm keeps the record; only the positive button removes it
		// from the list and from storage.
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.all_check_result_delete_button).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new StoredTextResult(main).length());
	}

	@Test
	public void firstStartShowsHelpANewVersionTheNotesVolumeKeysAndBackAsks() {
		TingXieBaoMain main = openMain();
		// The first start shows the help dialog; an older stored lastVersion makes the next start
		// show the release note instead.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Version: 0.11"));
		ValtaLinUtil.writeMyPreferences(main, "lastVersion", "0.10");
		main = openMain();
		assertEquals(TingXieBaoMain.releaseNote, shadowOf(dialog()).getMessage().toString());

		// The screen consumes the volume-up key.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		words(main, "苹果");
		main.findViewById(R.id.tingxie).performClick();
		// Pressing back during dictation asks for confirmation instead of leaving.
		main.onBackPressed();
		assertEquals("主人，当前正在听写，你确定要退出!", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void withoutNetworkOnlyTheExitDialogShows() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are reported as disconnected before the app starts.
		for (int type : new int[] { android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		}
		TingXieBaoMain main = openMain();
		AlertDialog exit = dialog();
		assertEquals("程序检查不到数据网络连接，打开数据连接后重新打开程序，谢谢!", shadowOf(exit).getMessage().toString());
		// The exit dialog cannot be cancelled and hides its positive button, and the start button
		// gets no listener, so the screen cannot be used.
		assertFalse(shadowOf(exit).isCancelable());
		assertEquals(View.GONE, exit.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertFalse(main.findViewById(R.id.tingxie).hasOnClickListeners());
	}

	@Test
	public void suggestionReachesTheServer() throws Exception {
		TingXieBaoMain main = openMain();
		// The phone-state permission is granted before reporting. The report completes off the
		// test thread, so the test waits for the toast and compares the server log with its
		// earlier count.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		int sent = serverLog().split("riseSuggestion.php").length;
		main.reportSuggestion("听写宝", "多加点词语");
		waitFor(() -> "thanks for your suggestion".equals(toast()));
		assertTrue(serverLog().split("riseSuggestion.php").length > sent);
	}
}
