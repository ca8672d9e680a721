/*
 * Holds one word and its score, and converts them to and from a JSON object with keys "c" and "s".
 */
package com.valtalin.tingxiebao;

import org.json.JSONException;
import org.json.JSONObject;

class CiyuResult {
	String mCiyu;
	int mScore;

	public CiyuResult(String ciyu) {
		mCiyu = ciyu;
		mScore = -1;
	}
	public CiyuResult(JSONObject jsonObj) {
		try {
			mCiyu = jsonObj.getString("c");
			mScore = jsonObj.getInt("s");
		} catch (JSONException e) {
			// Errors are only printed: a missing "s" leaves the word set and the score 0, and a
			// missing "c" leaves both unset.
			e.printStackTrace();
		}
	}

	public void setScore(int score) {
		mScore = score;
	}

	public int score() {
		return mScore;
	}

	public String ciyu() {
		return mCiyu;
	}

	public JSONObject toJsonObj() {
		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject();

			jsonObj.put("c", mCiyu);
			jsonObj.put("s", mScore);
		} catch (Exception e) { return null; }

		return jsonObj;
	}

	public void fromJsonObj(JSONObject jsonObj) {
		try {
			mCiyu = jsonObj.getString("c");
			mScore = jsonObj.getInt("s");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
