/*
 * Holds one question with id, title, content and reply. It is built either from a server JSON
 * object or from a title and content typed in locally. toJson writes the same four keys back, so
 * the JSON constructor can rebuild a cached copy.
 */
package com.belnedor.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线提问的一条：服务器列表里的一项（id、title、content、reply），或刚提交、只在本地缓存的一项
 */
public class OnlineQuestion {

	private String id;
	private String title;
	private String content;
	private String reply;

	public OnlineQuestion(JSONObject json) {
		// optString returns an empty string for a missing key, so these fields are never null
		// here.
		id = json.optString("id");
		title = json.optString("title");
		content = json.optString("content");
		reply = json.optString("reply");
	}

	public OnlineQuestion(String title, String content) {
		this.id = "";
		this.title = title;
		this.content = content;
		this.reply = "";
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("content", content);
			json.put("reply", reply);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getReply() {
		return reply;
	}
}
