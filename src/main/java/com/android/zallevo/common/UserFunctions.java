/*
 * Wraps calls to the single server URL held in R.string.URl: each request is a list of name-value
 * pairs whose mode entry picks the server operation, sent through JSONParser, with the parsed JSON
 * reply returned to the caller. Profile updates go instead as a multipart entity through
 * JSONParserFileUpload. Callers such as MyClass.repDis run these methods on a worker thread.
 */
package com.android.zallevo.common;

import android.content.Context;
import android.util.Log;

import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	protected Context context;
	private JSONParser jsonParser;
	/**
	 * Read once from resources in the constructor and used by every request.
	 */
	String my_url;

	public UserFunctions(Context context) {
		this.context = context;
		jsonParser = new JSONParser();
		my_url = context.getResources().getString(R.string.URl);
	}

	/**
	 * Generic entry point: the caller supplies the full parameter list, including mode.
	 */
	public JSONObject CommonObject(List<NameValuePair> params) {
		Log.v("my_url", my_url + " >>>");
		Log.v("common", params.toString() + " >>>");
		JSONObject json = jsonParser.getJSONFromUrl(my_url,
				params);
		return json;
	}

	/**
	 * Posts a caller-built multipart entity to the same URL through JSONParserFileUpload instead
	 * of JSONParser.
	 */
	public JSONObject SetProfile(MultipartEntity entity) {
		JSONParserFileUpload jf = new JSONParserFileUpload();
		JSONObject json = jf.getJSONFromUrl(
				my_url, entity);
		return json;
	}
	// fetch chat messages
	public JSONObject getChatMsg(String uid, String friend_id,String last_message_Id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "getChatMessageNew"));
		// The server keys here are userId and friendId, while sendChatMsg names the recipient
		// receiverId.
		params.add(new BasicNameValuePair("userId", uid));
		params.add(new BasicNameValuePair("friendId", friend_id));
		params.add(new BasicNameValuePair("lastMessageId", last_message_Id));
		Log.e("Chat Param", params.toString() + " >>>");
		JSONObject json = jsonParser.getJSONFromUrl(my_url,params);
		return json;
	}

	public JSONObject changeMsgStatus(String messageId, String status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "changeMessageStatus"));
		params.add(new BasicNameValuePair("messageId", messageId));
		params.add(new BasicNameValuePair("status", status));
		Log.v("log", "ChangeMsgStatus Param:: " + params.toString() + " >>>");
		JSONObject json = jsonParser.getJSONFromUrl(my_url,params);
		return json;
	}

	public JSONObject sendChatMsg(String uid, String friend_id, String message,String type) {
		// The sender goes out as userId and friend_id as receiverId; type is passed through as
		// given.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "sendChatMessage"));
		params.add(new BasicNameValuePair("userId", uid));
		params.add(new BasicNameValuePair("receiverId", friend_id));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("type",type));
		Log.v("sendChatMsg", params.toString() + " >>>");
		JSONObject json = jsonParser.getJSONFromUrl(my_url,
				params);
		return json;
	}
	
	public JSONObject getChatHistoryList(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "getChatListNew"));
		params.add(new BasicNameValuePair("userId", uid));
		Log.v("getChatListNew", params.toString() + " >>>");
		JSONObject json = jsonParser.getJSONFromUrl(my_url,params);
		return json;
	}
	public JSONObject uploadVideo(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		jsonParser.getJSONFromUrl(
				my_url,params);
		return null;
	}
}
