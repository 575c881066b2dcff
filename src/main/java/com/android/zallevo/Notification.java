/*
 * Lists notification entries (name, age, user_id, imageURL) for the user ID that Login saved in
 * "user_id_share". Each onResume builds fresh parallel lists and a new adapter. It then calls
 * Find_NotificationList, which fetches "NotificationList" on a worker thread and adds the rows on
 * the UI thread. onStop and onResume also switch Utils' background flag and call its offline or
 * online service. An empty, malformed or failed reply ends in an alert whose OK button closes the
 * screen.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.NotificationListAdapter;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Notification extends Activity {
	
	MyClass myclass ;
	ListView Notification_list;
	NotificationListAdapter notification_Adapter;
	ProgressDialog pd;
	String UserId;
	/**
	 * Parallel lists: index i in all four describes one row. The adapter holds these exact
	 * references, so onResume replaces them together with the adapter.
	 */
	ArrayList<String> Name_array,age_array,uid_array, user_image_array;
	boolean flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationlist);
		
		myclass = new MyClass();
		
		Name_array = new ArrayList<String>();
		age_array = new ArrayList<String>();
		uid_array = new ArrayList<String>();
		user_image_array = new ArrayList<String>();
		
		SharedPreferences get_user_id = getApplicationContext().getSharedPreferences("user_id_share", Context.MODE_PRIVATE);
		UserId = get_user_id.getString("UserId", "");
		
		Notification_list = (ListView) findViewById(R.id.listView_notification);
		Notification_list.setDivider(null);
		TextView header = (TextView) findViewById(R.id.textView_title_profile);
		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		// onResume follows onCreate and replaces this adapter before any data arrives.
		notification_Adapter = new NotificationListAdapter(Name_array, age_array, uid_array, user_image_array, Notification.this,Notification.this);
		Notification_list.setAdapter(notification_Adapter);
		
		
	}
	
	
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

	}
	
	
	void Find_NotificationList(){
		// If no user ID is stored, no request is made and no dialog appears, so the list stays
		// empty.
		if(!UserId.trim().equals("")){
		if (pd == null || !pd.isShowing()) {
			pd = ProgressDialog.show(Notification.this, "", "Please Wait...", true, false);
		}
		// The spinner is shown before the connectivity check, so the offline path dismisses it
		// before reporting.
		if(!myclass.isConnected(getApplicationContext())){
			try {
				pd.dismiss();
			} catch (Exception e) {}
			errordialog(getResources().getString(R.string.no_internet));
			
		}else{
			
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mode", "NotificationList"));
			params.add(new BasicNameValuePair("user_id", UserId));
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					UserFunctions user = new UserFunctions( Notification.this.getApplicationContext());
					final JSONObject json = user.CommonObject(params);
					// A null reply is treated as having no notifications. Pressing OK on that
					// dialog closes this screen.
					if(json == null){
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									pd.dismiss();
								} catch (Exception e) {}
								
								try {
									getMyDialoag("No Notification Available.").show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
							}
						});
					}else{
						
						JSONArray results;
						try {
							results = json.getJSONArray("results");
						}
						catch (Exception e) {
							// No result list: show the server's message instead
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										pd.dismiss();
									} catch (Exception d) {}
									
									try {
										// If the reply also has no "message" key, the catch below
										// shows the time_out text instead.
										getMyDialoag(json.getString("message")).show();
									} catch (Exception e1) {
										
										e1.printStackTrace();
										try {
											pd.dismiss();
										} catch (Exception d) {}
										getMyDialoag(getResources().getString(R.string.time_out)).show();
									}
								}
							});
							return;
						}
						
						try {
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										pd.dismiss();
									} catch (Exception e) {}
									
									try {
										for (int i = 0; i < results.length(); i++) {
											
												// Rows are added on the UI thread, together with
												// notifyDataSetChanged. A missing key in any row
												// jumps to the catch, which shows the server error.
												Name_array.add(results.getJSONObject(i).getString("name"));
												age_array.add(results.getJSONObject(i).getString("age"));
												uid_array.add(results.getJSONObject(i).getString("user_id"));
												user_image_array.add(results.getJSONObject(i).getString("imageURL"));
										}
										notification_Adapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
										getMyDialoag(getResources().getString(R.string.server_error)).show();
									}
									
								}
							});
						}
						catch (Exception e) {

							e.printStackTrace();
							try {
								pd.dismiss();
							} catch (Exception d) {}
						}
						
					}
				}
			}).start();
			
		}}
	}
	
	protected void errordialog(final String errormsg) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}

				MyDialog myDialog = new MyDialog(Notification.this);
				Dialog d = myDialog.getMyDialoag(errormsg);
				d.show();
			}
		});
	}
	
	
	/**
	 * Unlike errordialog's MyDialog, this alert cannot be cancelled, and OK finishes the activity
	 * with a right-slide animation. Every no-data or error path in Find_NotificationList that uses
	 * it therefore leaves the screen.
	 */
	public Dialog getMyDialoag(String msg){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
		.setTitle("Winkle Meet")
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

				
			}
		});
		Dialog d = alertDialogBuilder.create();
	
		return d;
	}
	
	
	@Override
	protected void onStop() {

		super.onStop();

		// When the whole app has gone to the background, sets the flag and calls the offline
		// service. onResume clears the flag and calls the online service once.
		if (Utils.isAppSentToBackground(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(Notification.this);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Portrait orientation is requested again on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (Utils.isInBackGround(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(Notification.this);
		}
		
		// The adapter and lists are rebuilt on every resume so the fetch below does not append to
		// rows from an earlier visit. The reply's rows are added to whichever lists these fields
		// hold when it arrives.
		Notification_list.setAdapter(null);
		Name_array = new ArrayList<String>();
		age_array = new ArrayList<String>();
		uid_array = new ArrayList<String>();
		user_image_array = new ArrayList<String>();
		notification_Adapter = new NotificationListAdapter(Name_array, age_array, uid_array, user_image_array, Notification.this,Notification.this);
		Notification_list.setAdapter(notification_Adapter);
		
		
		
		
		
		Find_NotificationList();
	}
}
