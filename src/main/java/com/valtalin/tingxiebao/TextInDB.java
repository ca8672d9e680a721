/*
 * Holds one text record (its class, id, language, course, title, item list, creator and type) and
 * converts it to display strings and to and from a JSON object. Items are always kept as a list.
 * The String constructor splits raw text with ValtaLinUtil.convertText2List, and fromJsonObj may
 * do the same. toJsonObj and fromJsonObj use the same keys, and both carry the item list as a
 * Gson-encoded JSON string under text_content_array_list.
 */
package com.valtalin.tingxiebao;

import com.valtalin.common.ValtaLinUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextInDB {
	public int class_id;
	public int text_id;
	public String language;
	public String course;
	public String textTitle;
	public List<String> textContentList;
	public String creator_name;
	public String creator_nickname;
	/**
	 * No constructor sets this flag: only fromJsonObj fills it, from delete_flag, and toJsonObj
	 * writes it back.
	 */
	public boolean deleteflag;
	public int type; // TingXieBaoConstants.TEXT_TYPE_WORD or TEXT_TYPE_PHRASE
	
	public TextInDB() {
		
	}
	
	/**
	 * Appends a space after every item, so ["a","b"] gives "a b " and an empty list gives an empty
	 * string; a null list throws.
	 */
	public String textContent() {
		String textCont = "";
		for (int i=0; i<textContentList.size(); i++) {
			textCont += textContentList.get(i) + " ";
		}
		return textCont;
	}
	
	public TextInDB(int class_id, int text_id, String language, String course, String textTitle, String textContent, String creator_name, String creator_nickname, int type) {
		this.class_id = class_id;
		this.text_id = text_id;
		this.language = language;
		this.course = course;
		this.textTitle = textTitle;
		// The raw text is split into items here, so all later formatting works only on the list.
		this.textContentList = ValtaLinUtil.convertText2List(textContent);
		this.creator_name = creator_name;
		this.creator_nickname = creator_nickname;
		this.type = type;
	}
	
	public TextInDB(int class_id, int text_id, String language, String course, String textTitle, List<String> textContentList, String creator_name, String creator_nickname, int type) {
		this.class_id = class_id;
		this.text_id = text_id;
		this.language = language;
		this.course = course;
		this.textTitle = textTitle;
		// Keeps the caller's list reference, so later changes to that list show up in this object.
		this.textContentList = textContentList;
		this.creator_name = creator_name;
		this.creator_nickname = creator_nickname;
		this.type = type;
	}
	
	/**
	 * Any type other than TEXT_TYPE_PHRASE is labelled 词. Example:
	 * "<course>--<language>--<词>--<title>".
	 */
	public String formatTitle() {
		String cat="词";
		if (type==TingXieBaoConstants.TEXT_TYPE_PHRASE) 
			cat = "句";
		String ret = "<" + course + ">--<" + language + ">--<" + cat + ">--<" + this.textTitle + ">";
		return ret;
	}
	
	/**
	 * TEXT_TYPE_WORD puts every item after the title line, each preceded by a space. Any other
	 * type puts each item on its own line.
	 */
	public String formatDisplayContent() {
		String ret = formatTitle() + "\r\n";
		for (int i=0; i<textContentList.size(); i++) {
			if (this.type==TingXieBaoConstants.TEXT_TYPE_WORD) {
				ret += (" " + textContentList.get(i));
			} else {
				ret += ("\r\n" + textContentList.get(i));
			}
		}
		if (this.creator_nickname != null && this.creator_nickname.length()>0)
			ret += "\r\n本文贡献者：" + this.creator_nickname;
		else
			ret += "\r\n本文贡献者：雷锋";	
		return ret;
    }
	
	public JSONObject toJsonObj() {
		JSONObject jsonObj = null;
		
		try {
			jsonObj = new JSONObject();
			
			jsonObj.put("class_id", this.class_id);
			jsonObj.put("language", this.language);
			jsonObj.put("class_course", this.course);
			jsonObj.put("text_title", this.textTitle);
			
			Gson gson = new Gson();
			// The list becomes a JSON array string stored as a plain string value, not a nested
			// array; fromJsonObj reads it back with getString.
			String textContentArrayList = gson.toJson(this.textContentList);
			jsonObj.put("text_content_array_list", textContentArrayList);
			
			jsonObj.put("text_id", this.text_id);
			jsonObj.put("creator_name", this.creator_name);
			jsonObj.put("creator_nickname", this.creator_nickname);
			jsonObj.put("text_type", this.type);
			jsonObj.put("delete_flag",this.deleteflag);
			
		} catch(Exception ex) {			
			jsonObj = null;
		}
		
		return jsonObj;
	}
	
	public void fromJsonObj(JSONObject jsonObj) {
		try
		{
			this.class_id = jsonObj.getInt("class_id");
			this.text_id = jsonObj.getInt("text_id");
			
			// Records without text_type are treated as word texts.
			this.type = TingXieBaoConstants.TEXT_TYPE_WORD;
			try { this.type = jsonObj.getInt("text_type"); } catch (Exception eex) {}
			
			this.language = jsonObj.getString("language");
			this.course  = jsonObj.getString("class_course");
			this.textTitle = jsonObj.getString("text_title");
			
			// Only word texts try the plain text_content field; when text_content_array_list is
			// also present, the next step replaces this list.
			if (this.type == TingXieBaoConstants.TEXT_TYPE_WORD) {
				try { 
					String textContent = jsonObj.getString("text_content"); 
					this.textContentList = ValtaLinUtil.convertText2List(textContent);
				} catch (Exception eex) {}
			}
			try {
				String textContentArrayList = jsonObj.getString("text_content_array_list");
				Gson gson = new Gson();
				// Gson decodes into a raw List without checking element types, so a JSON array of
				// strings comes back as String elements.
				this.textContentList = gson.fromJson(textContentArrayList, List.class);
				
			} catch (Exception eex) {}
					
			// creator_name and delete_flag, like the fields read before the inner tries, are
			// required: a missing one throws JSONException, which is printed, and fields already
			// assigned keep their new values.
			this.creator_name = jsonObj.getString("creator_name");
			try { this.creator_nickname = jsonObj.getString("creator_nickname");} catch(Exception eex) { }			
			this.deleteflag = jsonObj.getBoolean("delete_flag");
			
		} catch(JSONException eex) {
			eex.printStackTrace();
		}
	}
	
}
