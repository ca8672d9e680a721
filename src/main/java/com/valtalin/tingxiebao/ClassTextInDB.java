/*
 * Keeps an in-memory array of TextInDB records mirrored to the private "TingXieBao"
 * SharedPreferences under "class_list_v07", stored as a JSON object whose array uses the same key.
 * The constructor loads it through reload, and each update, add or delete rewrites the whole array
 * with write2DB. Records are found either by array index, which must lie in 0..length()-1, or by a
 * key of language, course and title compared case-insensitively plus an exact type, with the first
 * match winning.
 */
package com.valtalin.tingxiebao;

import android.app.Activity;
import android.content.SharedPreferences;

import com.valtalin.common.ValtaLinUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTextInDB {
	Activity mActivity;
	/**
	 * Null rather than empty when nothing is stored, the stored array is empty, or the activity
	 * was null at construction; length() maps that case to 0.
	 */
	TextInDB[] mTextInDB;
	ClassTextInDB(Activity activity) {
		mActivity = activity;
		reload();
	}

	public void reload() {
		if (mActivity != null) {
			final SharedPreferences mPref = mActivity.getSharedPreferences("TingXieBao", Activity.MODE_PRIVATE);
			String myClassListStr = mPref.getString("class_list_v07", null);

			// Cleared before parsing so that an empty stored array leaves it null; a null activity
			// skips this block and keeps the current array.
			mTextInDB = null;
			if (myClassListStr != null) {
				try {
					JSONObject jsonObjRet = new JSONObject(myClassListStr);
					JSONArray jsonArray = jsonObjRet.getJSONArray("class_list_v07");
					int jsonArrayLength = jsonArray.length();
					if (jsonArrayLength != 0) {
						mTextInDB = new TextInDB[jsonArrayLength];
						for (int i=0; i< jsonArrayLength; i++) {
							JSONObject subJsonObj = jsonArray.getJSONObject(i);
							mTextInDB[i] = new TextInDB();
							mTextInDB[i].fromJsonObj(subJsonObj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int length() {
		return (mTextInDB == null) ? 0 : mTextInDB.length;
	}
	/**
	 * Index getters do no checks: an index out of range, or any call while the array is null,
	 * throws.
	 */
	public TextInDB getTextInDB(int index) {
		return mTextInDB[index];
	}
	public int getTextID(int index) {
		return mTextInDB[index].text_id;
	}
	public String getTitle(int index) {
		return mTextInDB[index].textTitle;
	}
	public String getLanguage(int index) {
		return mTextInDB[index].language;
	}
	public String getCourse(int index) {
		return mTextInDB[index].course;
	}
	public int getType(int index) {
		return mTextInDB[index].type;
	}
	public List<String> getTextContentArrayList(int index) {
		return mTextInDB[index].textContentList;
	}
	public String getTextContent(int index) {
		return mTextInDB[index].textContent();
	}
	public String getFormatTitle(int index) {
		return mTextInDB[index].formatTitle();
	}
	public String getFormatDisplayContent(int index) {
		return mTextInDB[index].formatDisplayContent();
	}

	/**
	 * Linear scan by text id that returns false when the array is null.
	 */
	public boolean isContain(int textID) {
		boolean ret = false;
		if (mTextInDB != null) {
			for (int i=0; i<mTextInDB.length; i++) {
				if (mTextInDB[i].text_id == textID) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}
	public boolean isContainText(String language, String course, String title, int type) {
		boolean ret = false;
		if (mTextInDB != null) {
			for (int i=0; i<mTextInDB.length; i++) {
				if (mTextInDB[i].language.equalsIgnoreCase(language) &&
						mTextInDB[i].course.equalsIgnoreCase(course) &&
						mTextInDB[i].textTitle.equalsIgnoreCase(title) &&
						mTextInDB[i].type == type) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Replaces the content of the first key match with the list ValtaLinUtil.convertText2List
	 * builds from text, persists, and returns that record; returns null and writes nothing when no
	 * record matches.
	 */
	public TextInDB updateText(String language, String course, String title, int type, String text) {
		TextInDB ret = null;
		if (mTextInDB != null) {
			for (int i=0; i<mTextInDB.length; i++) {
				if (mTextInDB[i].language.equalsIgnoreCase(language) &&
						mTextInDB[i].course.equalsIgnoreCase(course) &&
						mTextInDB[i].textTitle.equalsIgnoreCase(title) &&
						mTextInDB[i].type == type) {
					mTextInDB[i].textContentList = ValtaLinUtil.convertText2List(text);
					ret = mTextInDB[i];
					write2DB();
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Stores the caller's list object itself, so later changes to that list show up in the record.
	 */
	public TextInDB updateText(String language, String course, String title, int type, List<String> textList) {
		TextInDB ret = null;
		if (mTextInDB != null) {
			for (int i=0; i<mTextInDB.length; i++) {
				if (mTextInDB[i].language.equalsIgnoreCase(language) &&
						mTextInDB[i].course.equalsIgnoreCase(course) &&
						mTextInDB[i].textTitle.equalsIgnoreCase(title) &&
						mTextInDB[i].type == type) {
					mTextInDB[i].textContentList = textList;
					ret = mTextInDB[i];
					write2DB();
					break;
				}
			}
		}
		return ret;
	}
	/**
	 * Matches by the record's key fields, so it updates the first stored record with that key,
	 * which need not be this object.
	 */
	public void updateTextID(TextInDB textInDB, int textID) {
		updateTextID(textInDB.language, textInDB.course, textInDB.textTitle, textInDB.type, textID);
	}
	public void updateTextID(String language, String course, String title, int type, int textID) {
		if (mTextInDB != null) {
			for (int i=0; i<mTextInDB.length; i++) {
				if (mTextInDB[i].language.equalsIgnoreCase(language) &&
						mTextInDB[i].course.equalsIgnoreCase(course) &&
						mTextInDB[i].textTitle.equalsIgnoreCase(title) &&
						mTextInDB[i].type == type) {
					mTextInDB[i].text_id = textID;
					write2DB();
					break;
				}
			}
		}
	}

	/**
	 * Nulling the slot makes write2DB skip it, and reload then rebuilds a compact array from
	 * storage, so later indexes shift down: in a list of 3, deleting index 1 moves the old index 2
	 * to 1.
	 */
	public void deleteText(int index) {
		mTextInDB[index] = null;
		write2DB();
		reload();
	}
	/**
	 * Null slots are left out and commit writes synchronously; any exception is caught here, so
	 * callers get no sign of a failed write.
	 */
	public void write2DB() {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObj;
		try {
			if (mTextInDB != null) {
				for (int i=0; i<mTextInDB.length; i++) {
					if (mTextInDB[i] != null) {
						jsonObj = mTextInDB[i].toJsonObj();
						jsonArray.put(jsonObj);
					}
				}
			}

			JSONObject classList = new JSONObject();
			classList.put("class_list_v07", jsonArray);

			String myClassListStr = classList.toString();
			SharedPreferences mySharedPreferences = mActivity.getSharedPreferences("TingXieBao", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("class_list_v07", myClassListStr);
			editor.commit();
		} catch (Exception e) {}
	}

	/**
	 * Compares the creator name of the record at index, ignoring case.
	 */
	public boolean isCreator(String name, int index) {
		return mTextInDB[index].creator_name.equalsIgnoreCase(name);
	}
	/**
	 * Copies the array into one a slot longer, appends the new record, persists and returns it;
	 * with no array yet it starts a one-element array. There is no duplicate-key check, though
	 * isContainText can detect a duplicate beforehand.
	 */
	TextInDB addNewText(int class_id, int text_id, String language, String course, String title, String text,
			String creator_name, String creator_nickname, int type) {

		if (mTextInDB != null) {
			TextInDB[] tmpTextInDB = new TextInDB[mTextInDB.length+1];
			for (int i=0; i<mTextInDB.length; i++) tmpTextInDB[i] = mTextInDB[i]; 
			tmpTextInDB[mTextInDB.length] = new TextInDB(class_id, text_id,
					language, course, title, text, creator_name, creator_nickname, type);
			mTextInDB = tmpTextInDB;
			write2DB();
			return mTextInDB[mTextInDB.length -1];
		} else {
			mTextInDB = new TextInDB[1];
			mTextInDB[0] = new TextInDB(class_id, text_id, language, course, title, text, creator_name, creator_nickname, type);
			write2DB();
			return mTextInDB[0];
		}
	}

	/**
	 * Same append, but keeps the given list as the content instead of converting a text string.
	 */
	TextInDB addNewText(int class_id, int text_id, String language, String course, String title, List<String> textContentList,
			String creator_name, String creator_nickname, int type) {

		if (mTextInDB != null) {
			TextInDB[] tmpTextInDB = new TextInDB[mTextInDB.length+1];
			for (int i=0; i<mTextInDB.length; i++) tmpTextInDB[i] = mTextInDB[i]; 
			tmpTextInDB[mTextInDB.length] = new TextInDB(class_id, text_id,
					language, course, title, textContentList, creator_name, creator_nickname, type);
			mTextInDB = tmpTextInDB;
			write2DB();
			return mTextInDB[mTextInDB.length -1];
		} else {
			mTextInDB = new TextInDB[1];
			mTextInDB[0] = new TextInDB(class_id, text_id, language, course, title, textContentList, creator_name, creator_nickname, type);
			write2DB();
			return mTextInDB[0];
		}
	}
}
