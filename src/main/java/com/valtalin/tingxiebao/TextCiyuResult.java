/*
 * Holds one dictation record: a title, the time the record was made, and one CiyuResult per
 * phrase, in order. A record is built either from a phrase list, stamped with the current time, or
 * from the JSON that toJsonObject writes. The keys "text_title", "recored_time" and
 * "text_ciyu_array_list" must stay identical across toJsonObject, fromJsonObj and the JSON
 * constructor. Scores are set per phrase with setScore and summarised by isChecked, totalScore and
 * checkResultStr, all of which loop up to length().
 */
package com.valtalin.tingxiebao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextCiyuResult {
    /**
     * Stays null when a record is read from JSON with an empty phrase array, and length() maps
     * that to 0.
     */
    CiyuResult[] mCiyuResult;
    long mRecordTime;
    String mTextTitle;

    /**
     * Keeps the phrase order of ciyulist, so positions here match positions in that list.
     */
    public TextCiyuResult(String title, List<String> ciyulist) {
        this.mTextTitle = title;
        this.mCiyuResult = new CiyuResult[ciyulist.size()];
        for (int ixCiyu = 0; ixCiyu < ciyulist.size(); ixCiyu++) {
            this.mCiyuResult[ixCiyu] = new CiyuResult(ciyulist.get(ixCiyu));
        }
        this.mRecordTime = System.currentTimeMillis();
    }

    /**
     * If a key is missing, the exception is printed and the fields read so far remain. mCiyuResult
     * stays null if the array was not reached.
     */
    public TextCiyuResult(JSONObject jsonTextCiyuResult) {
        try {
            this.mTextTitle = jsonTextCiyuResult.getString("text_title");
            this.mRecordTime = jsonTextCiyuResult.getLong("recored_time");
            JSONArray jsonCiyuResultArray = jsonTextCiyuResult.getJSONArray("text_ciyu_array_list");
            if (jsonCiyuResultArray.length() <= 0) {
                return;
            }
            this.mCiyuResult = new CiyuResult[jsonCiyuResultArray.length()];
            for (int ix = 0; ix < jsonCiyuResultArray.length(); ix++) {
                JSONObject jsonCiyuResult = jsonCiyuResultArray.getJSONObject(ix);
                this.mCiyuResult[ix] = new CiyuResult(jsonCiyuResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when every phrase scores 0 or 1, and the first other score returns false. A record
     * with no phrases returns true.
     */
    public boolean isChecked() {
        boolean checked = true;
        for (int ixCiyu = 0; ixCiyu < length(); ixCiyu++) {
            if (this.mCiyuResult[ixCiyu].score() == 0 || this.mCiyuResult[ixCiyu].score() == 1) {
                checked = true;
            } else {
                checked = false;
                break;
            }
        }
        return checked;
    }

    public String formatTime() {
        // Formats in the device's default time zone, which both Calendar.getInstance and
        // SimpleDateFormat use.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.mRecordTime);
        return formatter.format(calendar.getTime());
    }

    public String title() {
        return this.mTextTitle;
    }

    public int length() {
        if (this.mCiyuResult == null) {
            return 0;
        }
        return this.mCiyuResult.length;
    }

    public String ciyu(int position) {
        return this.mCiyuResult[position].ciyu();
    }

    public int score(int position) {
        return this.mCiyuResult[position].score();
    }

    public void setScore(int position, int score) {
        // Writes the CiyuResult field directly, so position must be below length().
        this.mCiyuResult[position].mScore = score;
    }

    /**
     * Counts only score 1 as correct and truncates. For example, 7 correct out of 9 gives 700 / 9
     * = 77. A record with no phrases scores 0.
     */
    public int totalScore() {
        int totalCorrect = 0;
        for (int ixCiyu = 0; ixCiyu < length(); ixCiyu++) {
            if (this.mCiyuResult[ixCiyu].score() == 1) {
                totalCorrect++;
            }
        }
        int totalScore = length() == 0 ? 0 : (totalCorrect * 100) / length();
        return totalScore;
    }

    /**
     * The score stored under "TINGXIEBAO.LISTEN.SCORE" is never read back; readers recompute it
     * with totalScore. Any exception gives null, and write2DB skips null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonTextCiyuResult = null;
        try {
            jsonTextCiyuResult = new JSONObject();
            jsonTextCiyuResult.put("text_title", this.mTextTitle);
            jsonTextCiyuResult.put("recored_time", this.mRecordTime);
            JSONArray jsonCiyuResultArray = new JSONArray();
            for (int ixCiyu = 0; ixCiyu < length(); ixCiyu++) {
                jsonCiyuResultArray.put(this.mCiyuResult[ixCiyu].toJsonObj());
            }
            jsonTextCiyuResult.put("text_ciyu_array_list", jsonCiyuResultArray);
            jsonTextCiyuResult.put("TINGXIEBAO.LISTEN.SCORE", totalScore());
        } catch (Exception e) {
            jsonTextCiyuResult = null;
        }
        return jsonTextCiyuResult;
    }

    /**
     * Unlike the constructor, an empty phrase array keeps whatever mCiyuResult held before, rather
     * than leaving it null.
     */
    public void fromJsonObj(JSONObject jsonTextCiyuResult) {
        try {
            this.mTextTitle = jsonTextCiyuResult.getString("text_title");
            this.mRecordTime = jsonTextCiyuResult.getLong("recored_time");
            JSONArray jsonCiyuResultArray = jsonTextCiyuResult.getJSONArray("text_ciyu_array_list");
            if (jsonCiyuResultArray.length() <= 0) {
                return;
            }
            this.mCiyuResult = new CiyuResult[jsonCiyuResultArray.length()];
            for (int ix = 0; ix < jsonCiyuResultArray.length(); ix++) {
                JSONObject jsonCiyuResult = jsonCiyuResultArray.getJSONObject(ix);
                this.mCiyuResult[ix] = new CiyuResult(jsonCiyuResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String checkResultStr() {
        int correntNumber = 0;
        int wrongNumber = 0;
        // A score of 0 counts as wrong, anything else as correct
        for (int ixCiyu = 0; ixCiyu < length(); ixCiyu++) {
            if (this.mCiyuResult[ixCiyu].score() == 0) {
                wrongNumber++;
            } else {
                correntNumber++;
            }
        }
        // For example, 9 phrases with 2 scored 0 give "共:9;对:7;错：2；分数约为：77". A score other than 0
        // or 1 counts as correct here but not in totalScore, so the two percentages can differ.
        String sResult = "共:" + length() + ";对:" + correntNumber + ";错：" + wrongNumber + "；分数约为：" + (length() == 0 ? 0 : (correntNumber * 100) / length());
        return sResult;
    }
}
