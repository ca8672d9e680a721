/*
 * Covers the lesson-book tab: the word and phrase editors with their input checks, saving locally
 * and on the stub server, a title conflict, edits and deletes allowed only to the creator, and
 * sync to another account of the same school. Results are confirmed both through ClassTextInDB and
 * by reading the server directly. Server work completes off the test thread, so tests wait for its
 * toast or broadcast. stubServer("stop") is always paired with stubServer("start") in a finally
 * block.
 */
package com.valtalin.tingxiebao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.util.city_cn.TingXieBao_City_cnActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TextsTest extends AppTestBase {
	/**
	 * Fetches a server page and decodes the bytes as UTF-8.
	 */
	static String server(String page) throws Exception {
		try (InputStream in = new URL("http://dictation.example/" + page).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Counts every sync-finished broadcast sent so far, so a second sync round would show up as 2.
	 */
	static int syncFinished() {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			count += "TINGXIEBAO.TAB.SYNC.TEXT.FINISHED".equals(sent.getAction()) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Builds a fresh row view and clicks the given button on it.
	 */
	static void tapRow(TingXieBaoClass book, int row, int button) {
		ListView list = (ListView) book.findViewById(R.id.history_list_view);
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
		idle();
	}

	@Test
	public void wordTextIsSavedLocallyAndOnTheServerThenOffered() throws Exception {
		classMember("实验小学" + newPhone());
		TingXieBaoClass book = startTab(tabController.get(), "编写", TingXieBaoClass.class);
		book.findViewById(R.id.newWordBtn).performClick();
		// The positive button on this dialog opens the word editor.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		TingXieBaoWordText editor = startNext(book, TingXieBaoWordText.class);
		// The title is checked before the content.
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals("咦，你忘记输入课文标题了~", toast());
		((EditText) editor.findViewById(R.id.textTitle)).setText("第一课");
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals("咦，你忘记输入听写内容了~", toast());
		((EditText) editor.findViewById(R.id.textContent)).setText("春天 花朵");
		editor.findViewById(R.id.btnSave).performClick();
		returnResult(book, editor);
		// Waits for the upload's success toast, then for its dialog.
		waitFor(() -> "课文提交成功！赶紧告诉小伙伴们吧~".equals(toast()));
		dialogTitled("主人，课文提交成功！赶紧告诉小伙伴们吧~");

		ClassTextInDB store = new ClassTextInDB(book);
		assertEquals("<一年级上学期>--<语文>--<词>--<第一课>", store.getFormatTitle(0));
		// A positive id was assigned on saving, and the server answers res_code 0 for it.
		assertTrue(store.getTextID(0) > 0);
		assertTrue(server("tingxiebao_down_text.php?text_id=" + store.getTextID(0)).contains("\"res_code\":0"));
		// With the server stopped, saving fails with a toast and the progress dialog closes; the
		// finally block restarts the server for later tests.
		stubServer("stop");
		try {
			book.findViewById(R.id.newWordBtn).performClick();
			click(dialog(), AlertDialog.BUTTON_POSITIVE);
			editor = startNext(book, TingXieBaoWordText.class);
			((EditText) editor.findViewById(R.id.textTitle)).setText("第二课");
			((EditText) editor.findViewById(R.id.textContent)).setText("夏天");
			editor.findViewById(R.id.btnSave).performClick();
			returnResult(book, editor);
			waitFor(() -> "课文提交异常，请稍后再试或联系开发者！谢谢！".equals(toast()));
			assertFalse(book.mProgressDialog.isShowing());
		} finally {
			stubServer("start");
		}
	}

	@Test
	public void phraseTextNeedsATitleAndPhrasesThenIsSavedAndOffered() throws Exception {
		classMember("实验小学" + newPhone());
		TingXieBaoClass book = startTab(tabController.get(), "编写", TingXieBaoClass.class);
		// the last course of 小学's list stays stored after the class type becomes 博士, whose list is shorter
		ValtaLinUtil.writeMyPreferences(book, "STORED_COURSE", "17");
		// Class type 8 with course 17, which is past the end of that type's list, falls back to
		// its first course in both editors.
		ValtaLinUtil.writeMyPreferences(book, "STORED_CLASS_TYPE", "8");
		book.findViewById(R.id.newWordBtn).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		TingXieBaoWordText words = startNext(book, TingXieBaoWordText.class);
		idle();
		assertEquals("博一上学期", ((Spinner) words.findViewById(R.id.course)).getSelectedItem());
		book.findViewById(R.id.newPhraseBtn).performClick();
		TingXieBaoPhraseText editor = startNext(book, TingXieBaoPhraseText.class);
		idle();
		assertEquals("博一上学期", ((Spinner) editor.findViewById(R.id.course)).getSelectedItem());
		((EditText) editor.findViewById(R.id.textTitle)).setText("句子一");
		editor.findViewById(R.id.btnSave).performClick();
		// With a title but no phrases, the content is reported missing.
		assertEquals("咦，你忘记输入听写内容了~", toast());
		editor.findViewById(R.id.add_new_phrase).performClick();
		// An empty phrase line is not added.
		assertEquals("空行不能增加", toast());
		((EditText) editor.findViewById(R.id.one_phrase)).setText("春天来了。");
		editor.findViewById(R.id.add_new_phrase).performClick();
		((EditText) editor.findViewById(R.id.one_phrase)).setText("花开了。");
		editor.findViewById(R.id.add_new_phrase).performClick();
		((EditText) editor.findViewById(R.id.textTitle)).setText("");
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals("咦，你忘记输入课文标题了~", toast());
		((EditText) editor.findViewById(R.id.textTitle)).setText("句子一");
		editor.findViewById(R.id.btnSave).performClick();
		returnResult(book, editor);
		waitFor(() -> "课文提交成功！赶紧告诉小伙伴们吧~".equals(toast()));

		ClassTextInDB store = new ClassTextInDB(book);
		assertEquals(Arrays.asList("春天来了。", "花开了。"), store.getTextContentArrayList(0));
		// Phrase texts are stored with type 1.
		assertEquals(1, store.getType(0));
		assertTrue(store.getTextID(0) > 0);
	}

	@Test
	public void withoutLoginTheConfigTabAndLoginComeWithoutDetailsTheDetailsScreen() throws Exception {
		TingXieBaoTab tab = startApp();
		TingXieBaoClass book = startTab(tab, "编写", TingXieBaoClass.class);
		book.findViewById(R.id.newPhraseBtn).performClick();
		assertEquals("请登陆,未注册用户请先注册！", dialogTitle(dialog()));
		// Without login, a dialog asks the user to sign in and the tab host switches to the config
		// tab.
		assertEquals(TingXieBaoTab.CONFIG_TAB_TAG, ((TabHost) tab.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		book.findViewById(R.id.synchText).performClick();
		assertEquals("请完成注册并登陆后再编写课文", toast());

		register(newPhone(), "小明", "secret1");
		book = startTab(tabController.get(), "编写", TingXieBaoClass.class);
		book.findViewById(R.id.newPhraseBtn).performClick();
		// Registered without details: a toast appears and the city details screen starts.
		assertEquals("主人，请先补充详细信息！", toast());
		assertEquals(TingXieBao_City_cnActivity.class.getName(),
				shadowOf(book).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sameTextAgainReopensTheEditorWithTheConflictNotice() throws Exception {
		classMember("实验小学" + newPhone());
		saveWordText(tabController.get(), "第一课", "春天 花朵");
		TingXieBaoClass book = saveWordTextAgain();
		Intent reopened = shadowOf(book).getNextStartedActivity();
		// The duplicate title makes the book reopen the editor with this command; the new content
		// is not stored, so one text remains.
		assertEquals("text_content_complict", reopened.getStringExtra("text_handle_command"));
		TingXieBaoWordText editor = org.robolectric.Robolectric.buildActivity(TingXieBaoWordText.class, reopened).setup().get();
		assertEquals("课文已经存在，请检查标题后再保存，或使用修改功能!", toast());
		assertEquals("第一课", text(editor, R.id.textTitle));
		assertEquals(1, new ClassTextInDB(book).length());
	}

	TingXieBaoClass saveWordTextAgain() {
		TingXieBaoClass book = startTab(tabController.get(), "编写", TingXieBaoClass.class);
		book.findViewById(R.id.newWordBtn).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		TingXieBaoWordText editor = startNext(book, TingXieBaoWordText.class);
		((EditText) editor.findViewById(R.id.textTitle)).setText("第一课");
		((EditText) editor.findViewById(R.id.textContent)).setText("夏天");
		editor.findViewById(R.id.btnSave).performClick();
		returnResult(book, editor);
		return book;
	}

	static String serverText(int textId) throws Exception {
		String reply = server("tingxiebao_down_text.php?text_id=" + textId);
		// Any reply without res_code 0 counts as the text not being on the server.
		if (!reply.contains("\"res_code\":0")) {
			return null;
		}
		String b64 = new org.json.JSONObject(reply).getString("text");
		// The text arrives as Base64 of GBK bytes; after the edit below, 第一课 decodes to
		// ["春天","花朵","小草"].
		return new String(android.util.Base64.decode(b64, android.util.Base64.DEFAULT), "gbk");
	}

	@Test
	public void creatorModifiesAndDeletesLocallyAndOnTheServerAnotherAccountMayNot() throws Exception {
		String school = "实验小学" + newPhone();
		classMember(school);
		saveWordText(tabController.get(), "第一课", "春天 花朵");
		TingXieBaoClass book = saveWordText(tabController.get(), "第二课", "夏天");
		ClassTextInDB store = new ClassTextInDB(book);
		int first = store.getTextID(0), second = store.getTextID(1);

		tapRow(book, 0, R.id.content);
		TingXieBaoWordText editor = startNext(book, TingXieBaoWordText.class);
		// Editing an existing text locks its title.
		assertFalse(editor.findViewById(R.id.textTitle).isEnabled());
		((EditText) editor.findViewById(R.id.textContent)).setText("春天 花朵 小草");
		editor.findViewById(R.id.btnSave).performClick();
		returnResult(book, editor);
		waitFor(() -> "课文提交成功！赶紧告诉小伙伴们吧~".equals(toast()));
		assertEquals("[\"春天\",\"花朵\",\"小草\"]", serverText(first));
		store.reload();
		assertEquals(Arrays.asList("春天", "花朵", "小草"), store.getTextContentArrayList(0));

		tapRow(book, 1, R.id.history_plan_delete_button);
		click(dialogTitled("确认删除课文?"), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "课文删除成功！谢谢使用".equals(toast()));
		// Deleting also removes the text from the server.
		assertNull(serverText(second));
		store.reload();
		assertEquals(1, store.length());

		otherPhone();
		classMember(school);
		TingXieBaoClass other = startTab(tabController.get(), "编写", TingXieBaoClass.class);
		other.findViewById(R.id.synchText).performClick();
		// Another account of the same school syncs the one remaining text but may neither edit nor
		// delete it, and the server keeps it.
		waitFor(() -> new ClassTextInDB(other).length() == 1);
		tapRow(other, 0, R.id.content);
		assertEquals("主人，您不是本课文创建者，不能随便修改哦！", toast());
		tapRow(other, 0, R.id.history_plan_delete_button);
		assertEquals("主人，您不是本课文创建者，不能随便删除哦！", toast());
		assertNotNull(serverText(first));
	}

	@Test
	public void syncOnAnotherAccountOfTheClassDownloadsAndListsItsTexts() throws Exception {
		String school = "实验小学" + newPhone();
		classMember(school);
		saveWordText(tabController.get(), "第一课", "春天 花朵");
		TingXieBaoClass book = saveWordText(tabController.get(), "第二课", "夏天");
		tapRow(book, 0, R.id.history_plan_delete_button);
		click(dialogTitled("确认删除课文?"), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "课文删除成功！谢谢使用".equals(toast()));
		saveWordText(tabController.get(), "第三课", "秋天");

		otherPhone();
		classMember(school);
		TingXieBaoClass other = startTab(tabController.get(), "编写", TingXieBaoClass.class);
		// Clears the TingXieBao preferences file before syncing.
		other.getSharedPreferences("TingXieBao", 0).edit().clear().commit();
		other.findViewById(R.id.synchText).performClick();
		ListView list = (ListView) other.findViewById(R.id.history_list_view);
		// Waits for one sync-finished broadcast; the sleep below then checks that no second one
		// follows.
		waitFor(() -> syncFinished() == 1);
		assertEquals(2, list.getAdapter().getCount());
		Thread.sleep(300);
		idle();
		assertEquals(1, syncFinished());
		String titles = DictationTest.row(list, 0, "content") + DictationTest.row(list, 1, "content");
		// Only 第二课 and 第三课 are listed; the deleted 第一课 is not downloaded.
		assertTrue(titles, titles.contains("<第二课>") && titles.contains("<第三课>") && !titles.contains("<第一课>"));
	}
}
