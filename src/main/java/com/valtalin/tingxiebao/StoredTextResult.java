/*
 * Keeps the saved dictation records in memory and mirrors them to the private "TingXieBao" shared
 * preferences as one JSON array string under "stored_text_check_results". The constructor loads
 * that string through reload. Every add or delete rewrites the whole array with write2DB. The
 * position-based accessors delegate to the TextCiyuResult at that index, so positions follow list
 * order, which is the order the records were stored.
 */
package com.valtalin.tingxiebao;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoredTextResult {
    /**
     * Used only to reach shared preferences. When it is null, reload leaves the list untouched,
     * and write2DB fails inside its try, so its catch swallows the exception.
     */
    Activity mActivity;
    ArrayList<TextCiyuResult> mTextCiyuResults;

    public StoredTextResult(Activity act) {
        this.mActivity = act;
        // Created before reload runs, since reload clears this list and fills it.
        this.mTextCiyuResults = new ArrayList<>();
        reload();
    }

    public int length() {
        if (this.mTextCiyuResults != null) {
            return this.mTextCiyuResults.size();
        }
        return 0;
    }

    /**
     * Clears the list and rebuilds it from the stored string. With no stored string or an empty
     * array, the list stays empty. A JSONException stops parsing at the failing element and keeps
     * the records read before it.
     */
    public void reload() {
        if (this.mActivity == null) {
            return;
        }
        this.mTextCiyuResults.clear();
        SharedPreferences mySharedPreferences = this.mActivity.getSharedPreferences("TingXieBao", Activity.MODE_PRIVATE);
        String str = mySharedPreferences.getString("stored_text_check_results", null);
        if (str != null) {
            try {
                JSONArray jsonArray = new JSONArray(str);
                int arrayLen = jsonArray.length();
                if (arrayLen <= 0) {
                    return;
                }
                for (int ix = 0; ix < arrayLen; ix++) {
                    JSONObject jsonTextCiyuResult = jsonArray.getJSONObject(ix);
                    TextCiyuResult textCiyuResult = new TextCiyuResult(jsonTextCiyuResult);
                    this.mTextCiyuResults.add(textCiyuResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the whole list on every call. Null entries, and entries whose JSON conversion
     * fails, are skipped, and any exception is
     * swallowed, which leaves the previously stored string in place.
     */
    public void write2DB() {
        JSONArray jsonTextCiyuResults = new JSONArray();
        try {
            if (this.mTextCiyuResults != null) {
                for (int ix = 0; ix < this.mTextCiyuResults.size(); ix++) {
                    TextCiyuResult textCiyuResult = this.mTextCiyuResults.get(ix);
                    JSONObject jsonTextCiyuResult = textCiyuResult == null ? null : textCiyuResult.toJsonObject();
                    if (jsonTextCiyuResult != null) {
                        jsonTextCiyuResults.put(jsonTextCiyuResult);
                    }
                }
            }
            String strJSONObject = jsonTextCiyuResults.toString();
            SharedPreferences mySharedPreferences = this.mActivity.getSharedPreferences("TingXieBao", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("stored_text_check_results", strJSONObject);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void addTextCiyuResult(TextCiyuResult textCiyuResult) {
        if (textCiyuResult != null) {
            this.mTextCiyuResults.add(textCiyuResult);
        }
        // Writes even when textCiyuResult is null.
        write2DB();
    }

    public String title(int position) {
        return this.mTextCiyuResults.get(position).title();
    }

    public String formatTime(int position) {
        return this.mTextCiyuResults.get(position).formatTime();
    }

    public void deleteResult(int position) {
        // Removal shifts later positions down by one. The reload after writing rebuilds the list
        // from what was actually stored, so records whose JSON conversion failed also drop out of
        // memory.
        this.mTextCiyuResults.remove(position);
        write2DB();
        reload();
    }

    public String checkResultStr(int position) {
        return this.mTextCiyuResults.get(position).checkResultStr();
    }

    public TextCiyuResult getTextCiyuResult(int position) {
        // Positions at or past the end give null, but a negative position still reaches get.
        if (position >= this.mTextCiyuResults.size()) {
            return null;
        }
        return this.mTextCiyuResults.get(position);
    }
}
