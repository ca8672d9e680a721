/*
 * Runs the app the way a user would, from the test thread. It starts the tab screen, builds each
 * tab's or next screen's activity from its intent, presses dialog buttons, fills fields and polls
 * for background results. The server is started and stopped by scripts under stubs/server, and its
 * log supplies SMS codes and request counts. A UI effect shows up only after the main looper is
 * idled, which dialog, click and toast do first.
 */
package com.valtalin.tingxiebao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;

import android.widget.Button;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Random;
import java.util.List;
import java.util.concurrent.Callable;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.util.city_cn.TingXieBao_City_cnActivity;

import android.app.Instrumentation;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the launcher does and drives its screens: the tab screen, then each tab's
 * activity from the intent of its tab.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The controller of the tab screen started last, to pause and resume it. */
	protected ActivityController<TingXieBaoTab> tabController;

	protected TingXieBaoTab startApp() {
		// setup takes the tab screen through create, start, resume and visible. The controller is
		// kept for pausing, resuming and teardown.
		tabController = Robolectric.buildActivity(TingXieBaoTab.class).setup();
		return tabController.get();
	}

	protected Intent tabIntent(TingXieBaoTab tab, String tag) {
		TabHost host = (TabHost) tab.findViewById(android.R.id.tabhost);
		// The tab's content intent is read from its spec so that the test can build that activity
		// itself.
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	protected <T extends Activity> T startTab(TingXieBaoTab tab, String tag, Class<T> cls) {
		Intent intent = tabIntent(tab, tag);
		assertTrue(intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one started last, with the intent it used. */
	protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each started activity can be
		// picked up only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets threads of the app run and handles what they post, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds in all, checking every 20 ms. Idling before each check runs what
		// background threads posted to the main looper.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The last dialog shown with this title. */
	protected static AlertDialog dialogTitled(String title) {
		idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back, so a title that was shown again returns its latest
		// dialog.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && title.equals(dialogTitle(shown.get(i)))) {
				return (AlertDialog) shown.get(i);
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	/** How many dialogs with this title have been shown, so that a test can wait for one more. */
	protected static int countDialogs(String title) {
		int count = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// The count covers every AlertDialog shown during the test, whether it is open or
			// closed.
			if (shown instanceof AlertDialog && title.equals(dialogTitle(shown))) {
				count++;
			}
		}
		return count;
	}

	protected static String dialogTitle(Dialog dialog) {
		// A dialog without a title gives the text "null", which matches no title looked up here.
		return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
	}

	protected static void click(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Forgets what the app stored, as on another phone; the server keeps its accounts. */
	protected void otherPhone() {
		if (tabController != null) {
			// The old tab screen is taken through pause, stop and destroy before its settings are
			// cleared.
			tabController.pause().stop().destroy();
		}
		for (String name : new String[] { "听写宝", "TingXieBao" }) {
			RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit().clear().commit();
		}
	}

	protected static void fill(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	protected static String newPhone() {
		// nextInt gives 0 to 899999998, so the tail runs from 100000000 to 999999998. That is
		// always nine digits, making an 11-digit number that starts with 13.
		return "13" + (100000000 + new Random().nextInt(899999999));
	}

	protected static String serverLog() throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		return new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), StandardCharsets.UTF_8);
	}

	/** Stops or starts the server stand-in, as when the phone loses or gets back its network. */
	protected static void stubServer(String command) throws Exception {
		// Waits for the script to finish, so the server is already down or up when this returns.
		new ProcessBuilder("stubs/server/" + command).inheritIO().start().waitFor();
	}

	/** The code that the server stand-in "sent" to the phone: the last one in its log. */
	protected static String smsCode(String phone) throws Exception {
		String log = serverLog();
		int at = log.lastIndexOf("SMS " + phone + " ");
		// The code follows "SMS ", the phone and a space, which is 4 + length + 1 characters. For
		// an 11-digit phone, that makes it the six characters from at+16 up to at+22.
		return log.substring(at + phone.length() + 5, at + phone.length() + 11);
	}

	/** The config tab's account entry: the broadcast brings the tab screen's login dialog. */
	protected AlertDialog askLogin(TingXieBaoTab tab, String key) {
		TtsPreferenceActivity config = startTab(tab, TingXieBaoTab.CONFIG_TAB_TAG, TtsPreferenceActivity.class);
		// Calls the click handler directly, which sends the broadcast for a TINGXIEBAO. key.
		config.onPreferenceTreeClick(config.getPreferenceScreen(), config.findPreference(key));
		return dialogTitled("请登陆,未注册用户请先注册！");
	}

	/** Registers a new account from the login dialog; leaves the details question showing. */
	protected TingXieBaoTab register(String phone, String name, String pwd) throws Exception {
		TingXieBaoTab tab = startApp();
		click(askLogin(tab, "TINGXIEBAO.ASK.4.LOGIN"), AlertDialog.BUTTON_POSITIVE);
		AlertDialog fetch = dialogTitled("注册需要使用短信验证码，请输入您的手机号获取");
		fill(fetch, R.id.phone, phone);
		fill(fetch, R.id.fetchSmsRandomCodeEdit, ((Button) fetch.findViewById(R.id.fetachSmsRndomCodeBtn)).getText().toString());
		// Counting before the click lets the wait see a new welcome dialog rather than an earlier
		// one.
		int shown = countDialogs("欢迎注册！");
		click(fetch, AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> countDialogs("欢迎注册！") > shown);
		AlertDialog reg = dialogTitled("欢迎注册！");
		fill(reg, R.id.regNickName, name);
		fill(reg, R.id.pwd, pwd);
		fill(reg, R.id.cfmPwd, pwd);
		// The SMS code is read back from the server log.
		fill(reg, R.id.smsVerfiyCode, smsCode(phone));
		int asked = countDialogs("主人，还需要补充详细信息才能同步课文哦~");
		click(reg, AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> countDialogs("主人，还需要补充详细信息才能同步课文哦~") > asked);
		return tab;
	}

	/** Logs in from the login dialog with the code shown on its button. */
	protected void login(AlertDialog login, String phone, String pwd) {
		fill(login, R.id.loginPhone, phone);
		fill(login, R.id.loginPwd, pwd);
		fill(login, R.id.loginRandomCodeEdit, ((Button) login.findViewById(R.id.loginRandomCodeBtn)).getText().toString());
		// In this dialog, the negative button submits the login.
		click(login, AlertDialog.BUTTON_NEGATIVE);
	}

	/** Answers the details question and skips the notices; returns the details screen. */
	protected TingXieBao_City_cnActivity openDetails(TingXieBaoTab tab) {
		click(dialogTitled("主人，还需要补充详细信息才能同步课文哦~"), AlertDialog.BUTTON_POSITIVE);
		TingXieBao_City_cnActivity details = startNext(tab, TingXieBao_City_cnActivity.class);
		click(dialogTitled("重要提醒"), AlertDialog.BUTTON_POSITIVE);
		// Declines the serial number offer, so the details are entered by hand.
		click(dialogTitled("主人，可以序号同步哦"), AlertDialog.BUTTON_NEGATIVE);
		return details;
	}

	/** Registers a new account and gives it class details at this school; returns its class id. */
	protected String classMember(String school) throws Exception {
		TingXieBaoTab tab = register(newPhone(), "小明", "secret1");
		TingXieBao_City_cnActivity details = openDetails(tab);
		((EditText) details.findViewById(R.id.school)).setText(school);
		details.findViewById(R.id.btnSubmit).performClick();
		click(dialogTitled("主人，请再检查一下您的详细信息，错了就找不到小伙伴喽~"), AlertDialog.BUTTON_POSITIVE);
		// The text ids are stored only after a successful submit, so the wait ends then.
		waitFor(() -> ValtaLinUtil.readMyPreferences(details, "TINGXIEBAO.DOWN.TEXT.IDS") != null);
		return ValtaLinUtil.readMyPreferences(details, "STORED_CLASS_ID");
	}

	/** Writes a word text on the 编写 tab and saves it; returns the tab's activity. */
	protected TingXieBaoClass saveWordText(TingXieBaoTab tab, String title, String words) throws Exception {
		TingXieBaoClass book = startTab(tab, "编写", TingXieBaoClass.class);
		book.findViewById(R.id.newWordBtn).performClick();
		// Confirms the dialog that the new word button opens, which starts the editor screen.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		TingXieBaoWordText editor = startNext(book, TingXieBaoWordText.class);
		((EditText) editor.findViewById(R.id.textTitle)).setText(title);
		((EditText) editor.findViewById(R.id.textContent)).setText(words);
		editor.findViewById(R.id.btnSave).performClick();
		// The editor finishes when it saves, and its result has to be passed back by hand.
		returnResult(book, editor);
		waitFor(() -> "课文提交成功！赶紧告诉小伙伴们吧~".equals(toast()));
		return book;
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	protected static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's result code and intent are delivered to the caller explicitly, and
		// the caller is then resumed as it would be on return.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		new Instrumentation().callActivityOnResume(caller);
		idle();
	}

	/**
	 * Collects the INFO messages logged under a tag, such as the action lines that reportAction
	 * writes under ValtaLinUtil.
	 */
	protected static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.type == Log.INFO) {
				lines.add(item.msg);
			}
		}
		return lines;
	}
}
