/*
 * Checks rules without driving whole flows: splitting text into words, score pictures and titles,
 * interval seconds, check-result scoring with its JSON round trip and stored records, and matching
 * and deleting stored texts. Each test builds its own data, and startApp supplies the Context that
 * the stores need.
 */
package com.valtalin.tingxiebao;

import static org.junit.Assert.*;

import com.valtalin.common.ValtaLinUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppTestBase {
	@Test
	public void wordsSplitAtEveryCharacterOutsideIdeographsLettersDigitsAndTheTwoMarks() {
		// Runs of ideographs, letters and digits, plus '.' and '、', stay together, so "3.5" and
		// "红、绿" survive whole. The full-width comma, ';', CR LF, "!!" and the parentheses only
		// split and leave no empty entries.
		assertEquals(Arrays.asList("苹果", "apple", "3.5", "红、绿", "B2"),
				ValtaLinUtil.convertText2List("  苹果，apple;3.5\r\n红、绿!!(B2)"));
		// Input made only of separators yields an empty list.
		assertTrue(ValtaLinUtil.convertText2List(" ,;。 ").isEmpty());
	}

	@Test
	public void scoresPickTheirPictureTitleAndIntervalsTheirSeconds() {
		TingXieBaoMain main = startTab(startApp(), "听写", TingXieBaoMain.class);
		// Each pair is a score and its picture: 100 and 91 have their own, 89 falls in the 80-plus
		// band and 59 in the below-60 band.
		int[][] pictures = { { 100, R.drawable.score100 }, { 91, R.drawable.score91 }, { 89, R.drawable.score80plus },
				{ 70, R.drawable.score70plus }, { 60, R.drawable.score60plus }, { 59, R.drawable.score60minus } };
		for (int[] p : pictures) {
			assertEquals(p[1], main.getScorePicture(p[0]));
		}
		assertEquals("http://app.dictation.example/score80plus.png", main.getScorePictureUrl(85));
		assertEquals("主人，你好厉害耶~", main.getScoreTitle(90));
		assertEquals("主人，这次分数需要要加油哦", main.getScoreTitle(59));
		// Each pair is a spinner position and the seconds it sets.
		int[][] seconds = { { 0, 3 }, { 1, 5 }, { 3, 15 }, { 8, 40 }, { 9, 60 } };
		for (int[] s : seconds) {
			main.setIntervalV07(s[0]);
			assertEquals(s[1], main.listingInterval);
		}
	}

	@Test
	public void checkResultScoresTruncateAndSurviveItsJson() throws Exception {
		TextCiyuResult result = new TextCiyuResult("第一课", Arrays.asList("天", "地", "人"));
		assertFalse(result.isChecked());
		result.setScore(0, 1);
		result.setScore(1, 1);
		result.setScore(2, 0);
		assertTrue(result.isChecked());
		// Two of three correct gives 66: the score is truncated, not rounded up from 66.7.
		assertEquals(66, result.totalScore());
		// A round trip through JSON text keeps the title and the marks.
		TextCiyuResult back = new TextCiyuResult(new JSONObject(result.toJsonObject().toString()));
		assertEquals("第一课", back.title());
		assertEquals("共:3;对:2;错：1；分数约为：66", back.checkResultStr());

		// a record with no words scores 0, is stored, and the records after it survive a reload
		TextCiyuResult empty = new TextCiyuResult("空", new ArrayList<String>());
		// A record with no words scores 0.
		assertEquals(0, empty.totalScore());
		StoredTextResult stored = new StoredTextResult(startApp());
		stored.addTextCiyuResult(empty);
		stored.addTextCiyuResult(result);
		stored.reload();
		assertEquals("共:0;对:0;错：0；分数约为：0", stored.checkResultStr(0));
		assertEquals("共:3;对:2;错：1；分数约为：66", stored.checkResultStr(1));
	}

	@Test
	public void storedTextsMatchIgnoringCaseAndDeletingCompactsTheList() {
		TingXieBaoTab tab = startApp();
		ClassTextInDB store = new ClassTextInDB(tab);
		store.addNewText(1, 11, "英语", "一年级上学期", "Lesson1", "cat dog", "13800000000", "", 0);
		store.addNewText(1, 12, "英语", "一年级上学期", "Lesson2", Arrays.asList("a cat.", "a dog."), "13800000000", "", 1);
		// Titles match ignoring case, but only for the same text type.
		assertTrue(store.isContainText("英语", "一年级上学期", "LESSON1", 0));
		assertFalse(store.isContainText("英语", "一年级上学期", "Lesson1", 1));
		// Deleting index 0 moves the remaining text to index 0, and its id and phrases survive a
		// reload.
		store.deleteText(0);
		ClassTextInDB reloaded = new ClassTextInDB(tab);
		assertEquals(1, reloaded.length());
		assertEquals(12, reloaded.getTextID(0));
		assertEquals(Arrays.asList("a cat.", "a dog."), reloaded.getTextContentArrayList(0));
	}
}
