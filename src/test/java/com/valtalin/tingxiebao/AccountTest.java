/*
 * Drives account flows end to end against the running server: registration with the shown and SMS
 * codes, login and the silent re-login on start, the class text download, the update check, class
 * details from the city database, joining by class number, and failure toasts with the server
 * stopped. Each account uses a fresh random phone number, so accounts on the server never clash.
 * otherPhone clears local settings so that the next steps act as a second device.
 */
package com.valtalin.tingxiebao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.Spinner;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.util.city_cn.CityCN_MyListItem;
import com.valtalin.util.city_cn.TingXieBao_City_cnActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	@Test
	public void registerWithTheSmsCodeStoresTheLoginAndAsksForDetails() throws Exception {
		String phone = newPhone();
		// register ends once the details question shows. By then the login must be stored: the
		// phone as user name, the status as true, and the nickname.
		TingXieBaoTab tab = register(phone, "小明", "secret1");
		assertEquals(phone, ValtaLinUtil.readMyPreferences(tab, "TINGXIEBAO.USER.NAME"));
		assertTrue(ValtaLinUtil.readMyPreferencesBool(tab, "TINGXIEBAO.STATUS"));
		assertEquals("小明", ValtaLinUtil.readMyPreferences(tab, "STORED_NAME"));
	}

	@Test
	public void registerChecksPhoneShownCodePasswordsAndSmsCode() throws Exception {
		TingXieBaoTab tab = startApp();
		// The login dialog's positive button opens the SMS code request. The text on its code
		// button is the code the user has to type back.
		click(askLogin(tab, "TINGXIEBAO.ASK.4.LOGIN"), AlertDialog.BUTTON_POSITIVE);
		AlertDialog fetch = dialog();
		String shown = ((Button) fetch.findViewById(R.id.fetachSmsRndomCodeBtn)).getText().toString();
		// Ten digits fail the phone format check even though the typed code is right.
		fill(fetch, R.id.phone, "2345678901");
		fill(fetch, R.id.fetchSmsRandomCodeEdit, shown);
		click(fetch, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("手机号格式不正确，请重新输入！", dialogTitle(dialog()));
		String phone = newPhone();
		fill(dialog(), R.id.phone, phone);
		// A valid phone with a wrong shown code fails the code check.
		fill(dialog(), R.id.fetchSmsRandomCodeEdit, "0");
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("验证码不正确，请重新输入！", dialogTitle(dialog()));
		fill(dialog(), R.id.phone, phone);
		fill(dialog(), R.id.fetchSmsRandomCodeEdit, ((Button) dialog().findViewById(R.id.fetachSmsRndomCodeBtn)).getText().toString());
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> dialogTitle(dialog()).equals("欢迎注册！"));

		// Each row holds the password, the confirmation and the expected title: too short,
		// mismatched, then valid but with a wrong SMS code.
		String[][] tries = { { "123", "123", "请重新注册，密码长度不够" }, { "secret1", "secret2", "密码与确认密码不匹配，请重新输入" },
				{ "secret1", "secret1", "短信验证码错误，请检查短信后再试！" } };
		for (String[] attempt : tries) {
			AlertDialog reg = dialog();
			fill(reg, R.id.regNickName, "小红");
			fill(reg, R.id.pwd, attempt[0]);
			fill(reg, R.id.cfmPwd, attempt[1]);
			// Picks a code that differs from the one in the server log, so the third try always
			// fails the SMS check.
			fill(reg, R.id.smsVerfiyCode, "999999".equals(smsCode(phone)) ? "000000" : "999999");
			click(reg, AlertDialog.BUTTON_NEUTRAL);
			waitFor(() -> dialogTitle(dialog()).equals(attempt[2]));
		}
		// None of the failed tries may mark the user as logged in.
		assertFalse(ValtaLinUtil.readMyPreferencesBool(tab, "TINGXIEBAO.STATUS"));
	}

	@Test
	public void loginStoresItRefusesAWrongPasswordAndTheNextStartLogsInSilently() throws Exception {
		String phone = newPhone();
		// The password holds a space and '&', so the later login succeeds only if both reach the
		// server intact.
		register(phone, "小刚", "my pw&1");
		// With local settings cleared, the next login has to go through the server.
		otherPhone();

		TingXieBaoTab tab = startApp();
		login(askLogin(tab, "TINGXIEBAO.ASK.4.LOGIN"), phone, "wrong12");
		waitFor(() -> "登陆失败，请检查用户名和密码！".equals(toast()));
		assertFalse(ValtaLinUtil.readMyPreferencesBool(tab, "TINGXIEBAO.STATUS"));

		login(askLogin(tab, "TINGXIEBAO.ASK.4.LOGIN"), phone, "my pw&1");
		waitFor(() -> "登陆成功，欢迎使用".equals(toast()));
		assertTrue(ValtaLinUtil.readMyPreferencesBool(tab, "TINGXIEBAO.STATUS"));
		assertTrue(dialogTitle(dialog()).startsWith("主人，还需要补充详细信息"));

		// Moving the last login two hours back makes the next start log in again. The split length
		// grows by one for each logged request, so a higher count shows the new login, and its
		// time must fall within the last minute.
		ValtaLinUtil.writeMyPreferences(tab, "TINGXIEBAO.LAST.LOGIN.TIME", System.currentTimeMillis() - 2 * 3600 * 1000);
		int logins = serverLog().split("tingxiebao_login.php").length;
		TingXieBaoTab next = startApp();
		waitFor(() -> serverLog().split("tingxiebao_login.php").length > logins
				&& ValtaLinUtil.readMyPreferencesLong(next, "TINGXIEBAO.LAST.LOGIN.TIME") > System.currentTimeMillis() - 60000);
	}

	@Test
	public void loginOnAnotherPhoneDownloadsTheTextsOfTheClass() throws Exception {
		classMember("实验小学" + newPhone());
		// classMember leaves its account in the tab screen's preferences, so its phone is read
		// back from there.
		String phone = ValtaLinUtil.readMyPreferences(tabController.get(), "TINGXIEBAO.USER.NAME");
		saveWordText(tabController.get(), "第一课", "春天 花朵");
		otherPhone();
		TingXieBaoTab tab = startApp();
		login(askLogin(tab, "TINGXIEBAO.ASK.4.LOGIN"), phone, "secret1");
		ClassTextInDB store = new ClassTextInDB(tab);
		// The store is reloaded on every poll, so rows written after it was opened are seen.
		waitFor(() -> { store.reload(); return store.length() == 1; });
		assertEquals("第一课", store.getTitle(0));
	}

	@Test
	public void newerVersionOnWifiIsDownloadedAndAnUnsignedApkDeleted() throws Exception {
		String phone = newPhone();
		register(phone, "小刚", "secret1");
		// The installed version name is set to 0.10 before the start, so the update check compares
		// against that.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.valtalin.tingxiebao").versionName = "0.10";
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is reported, because the download happens only on Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new File(TingXieBaoTab.myFolderName).getParentFile().mkdirs();
		File apk = new File(TingXieBaoTab.myFolderName, "tingxiebao.apk");
		int downloads = serverLog().split("tingxiebao.apk").length;

		TingXieBaoTab tab = startApp();
		login(askLogin(tab, "TINGXIEBAO.ASK.4.LOGIN"), phone, "secret1");
		waitFor(() -> serverLog().split("tingxiebao.apk").length > downloads);
		// The sleep gives the app time after the request before the file and the install prompt
		// are checked.
		Thread.sleep(300);
		assertFalse(apk.exists());
		assertEquals(0, countDialogs("已经为你准备了新版本，请安装！！"));
	}

	@Test
	public void classDetailsFromTheCityDatabaseGiveTheClassIdAndTheCreatorTheShareOffer() throws Exception {
		TingXieBao_City_cnActivity details = openDetails(register(newPhone(), "小明", "secret1"));
		Spinner provinces = (Spinner) details.findViewById(R.id.spinner1);
		// The city database holds two provinces, with 广东省 first. Choosing the second fills the
		// next spinners with its first city and district.
		assertEquals("广东省", ((CityCN_MyListItem) provinces.getItemAtPosition(0)).getName());
		assertEquals(2, provinces.getCount());
		provinces.setSelection(1);
		// Idling runs the selection callback that refills the city spinner.
		idle();
		Spinner cities = (Spinner) details.findViewById(R.id.spinner2);
		assertEquals("南京市", ((CityCN_MyListItem) cities.getSelectedItem()).getName());
		assertEquals("玄武区", ((CityCN_MyListItem) ((Spinner) details.findViewById(R.id.spinner3)).getSelectedItem()).getName());

		// The school is checked before the name, so with both empty the school message comes
		// first.
		setText(details, R.id.name, "");
		details.findViewById(R.id.btnSubmit).performClick();
		assertEquals("主人，你忘记输学校名了", shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		setText(details, R.id.school, "实验小学" + newPhone());
		details.findViewById(R.id.btnSubmit).performClick();
		assertEquals("主人，你忘记输姓名了", shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		setText(details, R.id.name, "小明");
		details.findViewById(R.id.btnSubmit).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// After confirming, the share offer appears exactly once, and a positive class id must be
		// stored.
		waitFor(() -> countDialogs("送人玫瑰，手有余香") == 1);
		assertTrue(Integer.parseInt(ValtaLinUtil.readMyPreferences(details, "STORED_CLASS_ID")) > 0);
	}

	@Test
	public void secondAccountJoinsBySerialNumberAndGetsTheClassTexts() throws Exception {
		String school = "实验小学" + newPhone();
		String classId = classMember(school);
		saveWordText(tabController.get(), "第一课", "春天 花朵");

		otherPhone();
		TingXieBaoTab second = register(newPhone(), "小红", "secret1");
		// Says yes to the details question, which starts the details screen.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		TingXieBao_City_cnActivity joining = startNext(second, TingXieBao_City_cnActivity.class);
		AlertDialog serial = dialogTitled("主人，可以序号同步哦");
		// The first account's class id serves as the serial number for joining.
		fill(serial, R.id.tingxiebao_sn4sync, classId);
		click(serial, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> classId.equals(ValtaLinUtil.readMyPreferences(joining, "STORED_CLASS_ID")));
		assertEquals(school, text(joining, R.id.school));
		assertEquals(school, ValtaLinUtil.readMyPreferences(joining, "STORED_SCHOOL"));

		ClassTextInDB store = new ClassTextInDB(second);
		// Pausing and resuming the tab screen starts the download of the joined class's texts.
		tabController.pause().resume();
		waitFor(() -> { store.reload(); return store.length() == 1; });
		assertEquals("第一课", store.getTitle(0));
		// The saved text "春天 花朵" comes back split into two words.
		assertEquals("[春天, 花朵]", store.getTextContentArrayList(0).toString());
	}

	@Test
	public void detailsSyncAndSubmitWithoutTheServerSayTheyFailed() throws Exception {
		TingXieBaoTab tab = register(newPhone(), "小明", "secret1");
		click(dialogTitled("主人，还需要补充详细信息才能同步课文哦~"), AlertDialog.BUTTON_POSITIVE);
		TingXieBao_City_cnActivity details = startNext(tab, TingXieBao_City_cnActivity.class);
		click(dialogTitled("重要提醒"), AlertDialog.BUTTON_POSITIVE);
		AlertDialog serial = dialogTitled("主人，可以序号同步哦");
		fill(serial, R.id.tingxiebao_sn4sync, "1");
		// Stopping the server makes every request fail, and finally starts it again so later tests
		// still reach it.
		stubServer("stop");
		try {
			click(serial, AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> "详细信息提交异常，请稍后再试或联系开发者！谢谢！".equals(toast()));
			// Each failure must also close the latest dialog, not only show the toast.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The reset makes the second wait need a new toast rather than the first one.
			ShadowToast.reset();
			setText(details, R.id.school, "实验小学");
			details.findViewById(R.id.btnSubmit).performClick();
			click(dialogTitled("主人，请再检查一下您的详细信息，错了就找不到小伙伴喽~"), AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> "详细信息提交异常，请稍后再试或联系开发者！谢谢！".equals(toast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			stubServer("start");
		}
	}

	static void setText(android.app.Activity activity, int id, String text) {
		((android.widget.EditText) activity.findViewById(id)).setText(text);
	}

}
