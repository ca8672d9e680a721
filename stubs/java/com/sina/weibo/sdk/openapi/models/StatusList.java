// Stand-in for the Weibo SDK (not to be had here): a list of statuses as the API returns it.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class StatusList {
	public int total_number;

	public static StatusList parse(String json) {
		try {
			StatusList list = new StatusList();
			// Only total_number is read; the Weibo SDK's list also parses the statuses.
			list.total_number = new JSONObject(json).optInt("total_number");
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
