/*
 * Covers sharing: the score share dialog after a saved check, the app share offer when back is
 * pressed on the tab screen, and the WeChat, QQ and Weibo screens started with the extras
 * shareIntent builds. What the share libraries receive is read from log tags. Each button press on
 * a dialog returns the next activity that dialog started.
 */
package com.valtalin.tingxiebao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.widget.EditText;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.share.Share2QQ;
import com.valtalin.share.Share2WeChat;
import com.valtalin.share.Share2Weibo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends AppTestBase {
	/** Presses one of the share dialog's buttons and returns what it started. */
	static Intent press(Activity from, int button) {
		dialog().findViewById(button).performClick();
		idle();
		// getNextStartedActivity consumes the intent, so consecutive presses each return their
		// own.
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void shareDialogOfAScoreOpensEachScreenWithTheScoreText() {
		TingXieBaoMain main = startTab(startApp(), "听写", TingXieBaoMain.class);
		DictationTest.words(main, "苹果");
		// One word tapped once scores 100; confirming the score dialog opens the share dialog.
		DictationTest.checkAndSave(main, this, 1);
		click(dialogTitled("主人，你好厉害耶~"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("主人，显摆一下分数吧", dialogTitle(dialog()));

		Intent weibo = press(main, R.id.shareapp2weibo);
		assertEquals(Share2Weibo.class.getName(), weibo.getComponent().getClassName());
		assertEquals("小伙伴们，这是我听写分数:100", weibo.getStringExtra("text_2_share"));
		// The local picture extra is the picture for a score of 100.
		assertEquals(R.drawable.score100, weibo.getIntExtra("picture_2_share_in_local", 0));
		Intent qq = press(main, R.id.shareapp2qq);
		assertEquals(Share2QQ.class.getName(), qq.getComponent().getClassName());
		assertEquals("刚刚听写了一下，分数出炉了", qq.getStringExtra("text_2_share_title"));
		Intent wechat = press(main, R.id.shareapp2wechat);
		assertEquals(Share2WeChat.class.getName(), wechat.getComponent().getClassName());
		Intent sms = press(main, R.id.shareapp2sms);
		// SMS goes out as ACTION_SENDTO with the same text in sms_body.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("小伙伴们，这是我听写分数:100", sms.getStringExtra("sms_body"));
	}

	@Test
	public void backOnTheTabScreenOffersTheAppWithTheClassIdAndNeverRemind() {
		TingXieBaoTab tab = startApp();
		// The stored class id appears in both the share text and the share title.
		ValtaLinUtil.writeMyPreferences(tab, "STORED_CLASS_ID", "12");
		startTab(tab, "听写", TingXieBaoMain.class).increaseUsedTimes();
		tab.onBackPressed();
		assertEquals("主人，我好用么，分享一哈嘛!", dialogTitle(dialog()));
		Intent qq = press(tab, R.id.shareapp2qq);
		assertEquals("安卓下载地址: http://app.example/download.apk，本班序号:12", qq.getStringExtra("text_2_share"));
		assertEquals("通知：听写软件找到了！本班序号:12", qq.getStringExtra("text_2_share_title"));
		assertEquals(R.drawable.icon, press(tab, R.id.shareapp2wechat).getIntExtra("picture_2_share_in_local", 0));
		AlertDialog offer = dialog();
		// The negative button stores the no-reminder flag, so the next back press shows no new
		// dialog and finishes the tab screen.
		click(offer, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ValtaLinUtil.readMyPreferencesBool(tab, "NO.REMINDER"));
		tab.onBackPressed();
		assertSame(offer, dialog());
		assertTrue(tab.isFinishing());
	}

	/**
	 * Builds the intent every share screen reads: text, title, a picture address and a local
	 * picture id. As the WeChat test shows, -1 leads to a text share and a drawable id leads to an
	 * image share.
	 */
	static Intent shareIntent(Class<?> screen, String text, int picture) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("text_2_share", text);
		intent.putExtra("text_2_share_title", "通知");
		intent.putExtra("picture_2_share_url", "http://share.example/pic.png");
		intent.putExtra("picture_2_share_in_local", picture);
		return intent;
	}

	@Test
	public void weChatNeedsTheAppThenSendsTextToAChatOrTheTimelineAndAPicture() {
		Robolectric.buildActivity(Share2WeChat.class, shareIntent(Share2WeChat.class, "你好", -1)).setup();
		// Without the WeChat package, the screen shows a dialog that cannot be cancelled.
		AlertDialog missing = dialog();
		assertEquals("微信未安装，请安装后再使用本功能!", shadowOf(missing).getMessage().toString());
		assertFalse(shadowOf(missing).isCancelable());

		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Registering the package lets the screens opened next send their shares.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
		Share2WeChat text = Robolectric.buildActivity(Share2WeChat.class, shareIntent(Share2WeChat.class, "你好", -1)).setup().get();
		((EditText) text.findViewById(R.id.text2share)).setText("大家好");
		text.findViewById(R.id.btn_share2friends).performClick();
		text.findViewById(R.id.btn_share2timeline).performClick();
		Share2WeChat picture = Robolectric.buildActivity(Share2WeChat.class, shareIntent(Share2WeChat.class, "你好", R.drawable.icon)).setup().get();
		picture.findViewById(R.id.btn_share2friends).performClick();
		List<String> sent = log("WXAPI");
		assertEquals(3, sent.size());
		// The friends button sends scene 0 and the timeline button scene 1, each carrying the
		// edited text. With a local picture, the image is sent from the picture address.
		assertTrue(sent.get(0).matches("sendReq scene=0 text\\d+ text=大家好"));
		assertTrue(sent.get(1).startsWith("sendReq scene=1 text"));
		assertTrue(sent.get(2).matches("sendReq scene=0 img\\d+ image=http://share.example/pic.png thumb=\\d+"));
	}

	@Test
	public void qqGetsTheEditedTextTitleAndImage() {
		Share2QQ qq = Robolectric.buildActivity(Share2QQ.class, shareIntent(Share2QQ.class, "你好", -1)).setup().get();
		assertEquals("你好", text(qq, R.id.qq_text2share));
		((EditText) qq.findViewById(R.id.qq_text2share)).setText("我们班建好了");
		// QQ receives the edited summary, the title extra and the picture address.
		qq.findViewById(R.id.qq_share2friends).performClick();
		assertEquals("shareToQQ app=YOUR_QQ_APP_ID title=通知 summary=我们班建好了 imageUrl=http://share.example/pic.png"
				+ " targetUrl=http://share.example", log("Tencent").get(0));
	}

	@Test
	public void weiboSignsInOnceKeepsTheTokenAndThePostGivesTheSuccessToast() {
		Share2Weibo first = Robolectric.buildActivity(Share2Weibo.class, shareIntent(Share2Weibo.class, "你好", -1)).setup().get();
		idle();
		// The first screen signs in once. The second screen finds the token still valid, says so
		// in a toast and does not sign in again.
		assertEquals(1, log("SsoHandler").size());
		first.findViewById(R.id.btn_share2weibo).performClick();
		assertEquals("主人，分享成功了~，小伙伴们感谢你~！", toast());

		Robolectric.buildActivity(Share2Weibo.class, shareIntent(Share2Weibo.class, "你好", -1)).setup();
		assertEquals("微博登陆尚在有效期内，免登陆", toast());
		assertEquals(1, log("SsoHandler").size());
	}

	@Test
	public void suggestionScreenFromTheConfigTabNeedsATextThenSendsAndCloses() throws Exception {
		TtsPreferenceActivity config = startTab(startApp(), TingXieBaoTab.CONFIG_TAB_TAG, TtsPreferenceActivity.class);
		// Preference 1 of the config screen is a group, and its preference 2 carries the
		// suggestion screen's intent.
		Preference entry = config.getPreferenceScreen().getPreference(1);
		Intent intent = ((android.preference.PreferenceGroup) entry).getPreference(2).getIntent();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		riseSuggestionActivity screen = Robolectric.buildActivity(riseSuggestionActivity.class, intent).setup().get();
		// Sending an empty text is refused. With text, the screen shows a toast and finishes once
		// the submit completes.
		screen.findViewById(R.id.rsbtnSend).performClick();
		assertEquals("还没写建议呢，来吧", toast());
		((EditText) screen.findViewById(R.id.rsetEdit)).setText("多加点词语");
		screen.findViewById(R.id.rsbtnSend).performClick();
		assertEquals("正在提交您的建议，请稍后", toast());
		waitFor(() -> screen.isFinishing());
	}
}
