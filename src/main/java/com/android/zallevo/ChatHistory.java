/*
 * Shows the signed-in user's conversation list. onCreate binds the list view to an adapter over
 * the listData list and puts up a progress dialog. Each onResume starts a worker thread that
 * fetches the chat history for the stored user id, turns every result into a string map and passes
 * the batch to setListView. setListView refills listData on the UI thread and dismisses the
 * dialog; a null reply or a JSON failure goes to errordialog instead. setChatList builds the same
 * kind of rows from the local LastMessageList table.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.OpenHelper;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistory extends Activity {

	MyClass myClass;
	ChatHistoryAdapter chatHistoryAdapter;
	/**
	 * The same list object the adapter reads. It is cleared and refilled in place, never
	 * reassigned, so notifyDataSetChanged picks up the new rows.
	 */
	ArrayList<HashMap<String, String>> listData;
	ListView chat_history_list;
	ProgressDialog pd;

	/**
	 * Read in setData from the "user_id_share" preferences, with "0" if absent. The thread in
	 * onResume sends it, and onCreate runs before onResume, so it is set by then.
	 */
	String uid;
	private String strImgURL;
	private boolean isFirstTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history);
		getIds();
		setData();

	}

	/**
	 * Must run before setData, which sets the divider and adapter on chat_history_list.
	 */
	private void getIds() {
		try {
			chat_history_list = (ListView) findViewById(R.id.listView_Chat_history);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The adapter is attached to the still-empty list. The progress dialog is not cancelable and
	 * stays until setListView, setChatList or errordialog dismisses it.
	 */
	private void setData() {
		try {
			myClass = new MyClass();
			listData = new ArrayList<HashMap<String, String>>();
			SharedPreferences share = getSharedPreferences("user_id_share", MODE_PRIVATE);
			uid = share.getString("UserId", "0");
			chat_history_list.setDivider(null);
			chatHistoryAdapter = new ChatHistoryAdapter(listData, this, this);
			chat_history_list.setAdapter(chatHistoryAdapter);
			pd = ProgressDialog.show(this, "", "Please Wait...", true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* set last Message count list */
	void setChatList() {
		// Rows come out ordered by messageId descending, so the highest id is listed first.
		SQLiteDatabase db = OpenHelper.getDataHelper(getApplicationContext());
		Cursor cursor = db.query("LastMessageList", null, null, null, null,
				null, "messageId desc");

		final ArrayList<HashMap<String, String>> listDataTemp = new ArrayList<HashMap<String, String>>();

		// An empty table skips the loop but still posts the empty list, which clears the screen
		// and dismisses the dialog.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				HashMap<String, String> data = new HashMap<String, String>();
				// Columns are read by position, and indexes 3, 8 and 10 are skipped, so the
				// table's column order must match these indexes.
				data.put("user_id", myClass.checkNull(cursor.getString(1)));
				data.put("gender", myClass.checkNull(cursor.getString(2)));
				data.put("message", myClass.checkNull(cursor.getString(4)));
				data.put("name", myClass.checkNull(cursor.getString(5)));
				data.put("datetime", myClass.checkNull(cursor.getString(6)));
				data.put("Status", myClass.checkNull(cursor.getString(7)));
				data.put("messageType", myClass.checkNull(cursor.getString(9)));
				data.put("messageId", myClass.checkNull(cursor.getString(11)));
				data.put("isViewed", myClass.checkNull(cursor.getString(12)));
				data.put("receiverId", myClass.checkNull(cursor.getString(13)));
				data.put("isBlock", myClass.checkNull(cursor.getString(14)));
				listDataTemp.add(data);

			} while (cursor.moveToNext());
		} 

		cursor.close();

		// listData backs the adapter, so it is changed only on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					listData.clear();
					listData.addAll(listDataTemp);
					chatHistoryAdapter.notifyDataSetChanged();
					listDataTemp.clear();
				} catch (Exception e) {

				}
				try {
					// This is in its own try so the dialog is dismissed even if the list update
					// throws.
					pd.dismiss();
				} catch (Exception e) {

				}
			}
		});
	}

	/* Error Dialog */
	protected void errordialog(final String errormsg) {

		// Callable from the worker thread. The dialog is built and shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
				MyDialog myDialog = new MyDialog(ChatHistory.this);
				Dialog d = myDialog.getMyDialoag(errormsg);
				d.show();

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-right animation as the activity closes.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Acts only when the whole app has left the foreground, not just this screen. It marks
		// that state and calls the offline service, and onResume reverses both.
		if (Utils.isAppSentToBackground(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(ChatHistory.this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences shareCHat = getSharedPreferences("ChatHistory",MODE_PRIVATE);
		isFirstTime = shareCHat.getBoolean("ChatHistory", false);
		
		// Forces portrait orientation on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (Utils.isInBackGround(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(ChatHistory.this);
		}
			// A new fetch runs on every resume, so coming back to the screen refreshes the list.
			// The network call stays off the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {

						final ArrayList<HashMap<String, String>> listDataTemp = new ArrayList<HashMap<String, String>>();
						UserFunctions userFunctions = new UserFunctions(
								ChatHistory.this);
						JSONObject jObject = userFunctions
								.getChatHistoryList(uid);
						
						Log.v("log", "Chat History Request: " + jObject);
						
						try {
							if (jObject != null) {
							// A reply without "results" leaves the current list as it is and only
							// dismisses the dialog.
							if (jObject.has("results")) {
							
								JSONArray resultArray = jObject.getJSONArray("results");
								SQLiteDatabase db = OpenHelper.getDataHelper(getApplicationContext());
								// One row missing any key throws JSONException, and the whole
								// batch is dropped before setListView; the server error is shown.
								for (int i = 0; i < resultArray.length(); i++){
									
									ContentValues values = new ContentValues();
									// The server's senderId is stored under "user_id", which the
									// adapter compares with the signed-in id to find the other
									// person.
									values.put("user_id", resultArray.getJSONObject(i).getString("senderId"));
									values.put("gender", resultArray.getJSONObject(i).getString("gender"));
									values.put("message", resultArray.getJSONObject(i).getString("message"));
									values.put("name", resultArray.getJSONObject(i).getString("name"));
									values.put("datetime", resultArray.getJSONObject(i).getString("datetime"));
									values.put("messageType", resultArray.getJSONObject(i).getString("messageType"));
									values.put("messageId", resultArray.getJSONObject(i).getString("messageId"));
									values.put("isViewed", resultArray.getJSONObject(i).getString("isViewed"));
									values.put("receiverId", resultArray.getJSONObject(i).getString("receiverId"));
									values.put("isBlock", resultArray.getJSONObject(i).getString("isBlock"));
									
									
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("user_id", resultArray.getJSONObject(i).getString("senderId"));
									data.put("gender", resultArray.getJSONObject(i).getString("gender"));
									data.put("message", resultArray.getJSONObject(i).getString("message"));
									data.put("name", resultArray.getJSONObject(i).getString("name"));
									data.put("datetime", resultArray.getJSONObject(i).getString("datetime"));
									data.put("messageType", resultArray.getJSONObject(i).getString("messageType"));
									data.put("messageId", resultArray.getJSONObject(i).getString("messageId"));
									data.put("isViewed", resultArray.getJSONObject(i).getString("isViewed"));
									data.put("receiverId", resultArray.getJSONObject(i).getString("receiverId"));
									data.put("isBlock", resultArray.getJSONObject(i).getString("isBlock"));
									
									listDataTemp.add(data);
								}

								// Replaces the whole list. An empty results array empties it.
								setListView(listDataTemp);
								
								} else
								{
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Checks isShowing so the dismiss is skipped once
											// another path has already closed the dialog.
											if (pd.isShowing()) {
												pd.dismiss();
											}
										}
									});
								}
							} else {
								// No reply, e.g. no connection.
								errordialog(getResources().getString(R.string.time_out));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Any JSON failure, including a missing "results" array entry, ends in
							// the server-error dialog.
							errordialog(getResources().getString(R.string.server_error));
						}
					
				}
			}).start();

	}

	/* Set Message to ListView */
	private void setListView(final ArrayList<HashMap<String, String>> listDataTemp) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					listData.clear();
					listData.addAll(listDataTemp);
					chatHistoryAdapter.notifyDataSetChanged();
					listDataTemp.clear();
				} catch (Exception e) {
		
				}
				try {
					pd.dismiss();
				} catch (Exception e) {
		
				}
			}
		});
	}

	/**
	 * Dismisses the progress dialog and returns a non-cancelable alert with the given message. Its
	 * OK button finishes this activity with the slide-right transition.
	 */
	public Dialog getMyDialoag(String msg) {
		try {
			pd.dismiss();
		} catch (Exception e1) {
		}
		return new AlertDialog.Builder(this)
				.setTitle("Winkle Meet")
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

									finish();
									overridePendingTransition(
											R.anim.trans_right_in,
											R.anim.trans_right_out);

							}

						}).create();
	}

}
