/*
 * Lists the user's friends from a FriendList request and lets the detail screen remove a row after
 * a block. Find_FriendList fills five parallel lists on a worker thread, one entry per friend in
 * server order, then builds the adapter on the UI thread. The static handler is how
 * WinkleFriendDetail reaches this screen: a message whose what is a row index drops that index
 * from each list and refreshes the adapter. Empty or failed loads end in a dialog whose OK closes
 * the screen.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.android.zallevo.common.WinkleFriendListAdapter;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WinkleFriends extends Activity {


	ListView Friends_list;

	/**
	 * Parallel lists: index i of each describes the same friend, so entries are added in one loop
	 * and removed together in the handler.
	 */
	ArrayList<String> Name_array,status_array,uid_array,user_image_array,b_dayArr;
	ArrayList<Boolean> isBday;

	private String strBdate;
	private String Month;
	private String Day;
	private String Month1;
	private String Day1; 

	WinkleFriendListAdapter friendlist_Adapter;

	MyClass myclass;
	String UserId;

	ProgressDialog pd;
	/**
	 * Static so WinkleFriendDetail can reach it; it holds the handler of whichever instance ran
	 * onCreate last.
	 */
	public static Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winkle_friends);
		try
		{
			myclass=new MyClass();

			Name_array=new ArrayList<String>();
			status_array=new ArrayList<String>();
			uid_array=new ArrayList<String>();
			user_image_array=new ArrayList<String>();
			b_dayArr=new ArrayList<String>();
			isBday=new ArrayList<Boolean>();

			SharedPreferences share=getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
			UserId=share.getString("UserId","");

			Friends_list=(ListView) findViewById(R.id.listView_friend);
			Friends_list.setDivider(null);

			TextView header=(TextView) findViewById(R.id.textView_title_profile);
			header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));

			Find_FriendList();

			handler = new Handler(){
				public void handleMessage(Message msg)
				{
					try{
						// msg.what is an int, so remove(int) drops by position; e.g. blocking row
						// 1 of 3 removes index 1 and the former row 2 moves up to index 1.
						Name_array.remove(msg.what);
						status_array.remove(msg.what);
						uid_array.remove(msg.what);
						user_image_array.remove(msg.what);
						b_dayArr.remove(msg.what);
						friendlist_Adapter.notifyDataSetChanged();
						// When the last friend is removed the screen shows the no-friends dialog,
						// whose OK closes it.
						if(Name_array.size()==0)
						{
							getMyDialoag("No any friends.").show();
						}
					}catch(Exception e){}
					super.handleMessage(msg);
				}
			};		
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private void setAdapter() 
	{
		// Called once the lists are full, on the UI thread.
		friendlist_Adapter = new WinkleFriendListAdapter(UserId,Name_array,status_array,uid_array, user_image_array, b_dayArr, WinkleFriends.this,WinkleFriends.this);
		Friends_list.setAdapter(friendlist_Adapter);
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
	}
	@Override
	protected void onPause()
	{
		try
		{
			myclass.Notification_receive_cancle();
		}
		catch(Exception e){}
		super.onPause();
	}
	@Override
	protected void onDestroy() 
	{
		try
		{
			myclass.Notification_receive_cancle();
		}
		catch(Exception e){}
		super.onDestroy();
	}

	void Find_FriendList(){
		// No request is sent when no user id is stored.
		if(!UserId.trim().equals("")){
			if(pd==null || !pd.isShowing())
			{
				pd=ProgressDialog.show(WinkleFriends.this,"","Please Wait...",true,false);
			}
			if(!myclass.isConnected(getApplicationContext())){
				try
				{
					pd.dismiss();
				}
				catch(Exception e){}
				errordialog(getResources().getString(R.string.no_internet));
			}
			else{
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mode", "FriendList"));
				params.add(new BasicNameValuePair("user_id", UserId));

				new Thread(new Runnable(){
					@Override
					public void run() {

						isBday.clear();
						UserFunctions userFunction = new UserFunctions(getApplicationContext());
						final JSONObject json = userFunction.CommonObject(params);
						// A null reply, or one without results, is treated as having no friends
						// rather than as a server error.
						if(json!=null && json.has("results"))
						{
							try {			

								JSONArray results=json.getJSONArray("results");

								// The lists are filled on the worker thread before the adapter
								// exists; a row missing a key throws and leaves the rows before it
								// in the lists.
								for(int i=0;i<results.length();i++){	

									Name_array.add(results.getJSONObject(i).getString("name"));
									status_array.add(results.getJSONObject(i).getString("profilestatus"));
									uid_array.add(results.getJSONObject(i).getString("user_id"));
									user_image_array.add(results.getJSONObject(i).getString("imageURL"));
									b_dayArr.add(results.getJSONObject(i).getString("birthdateData"));
								}
								
								runOnUiThread(new Runnable() 
								{
									public void run() 
									{
										setAdapter();
										try
										{
											pd.dismiss();
										}
										catch(Exception e){}
									}
								});
							} 
							catch (Exception e) {
								// A row missing a field: the server error, whose dialog also
								// dismisses the progress dialog.
								runOnUiThread(new Runnable() {	@Override	public void run() {	
									getMyDialoag(getResources().getString(R.string.server_error)).show();
								}});
							}
						}
						else{
							runOnUiThread(new Runnable() {	@Override	public void run() {	
								getMyDialoag("No any friends.").show();
							}});
						}
					}}).start();
			}
		}
	}

	protected void errordialog(final String errormsg) 
	{
		runOnUiThread(new Runnable()
		{

			public void run() 
			{
				try
				{
					pd.dismiss();
				}
				catch(Exception e){}
				MyDialog myDialog =new MyDialog(WinkleFriends.this);
				Dialog d=myDialog.getMyDialoag(errormsg);
				d.show();
			}
		});
	}
	

	/**
	 * Dismisses the progress dialog before building, so every path that ends in this dialog also
	 * closes the spinner; OK finishes the screen and the dialog cannot be cancelled any other way.
	 */
	public Dialog getMyDialoag(String msg) 
	{
		try
		{
			pd.dismiss();
		}
		catch(Exception e){}
		return new AlertDialog.Builder(WinkleFriends.this).setTitle("Winkle Meet").setMessage(msg).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
				overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
			}
		}).create();
	}
    @Override
	protected void onStop()
	{
		super.onStop();
		// When the whole app leaves the foreground the offline service is called, and onResume
		// switches back to online.
		if(Utils.isAppSentToBackground(getApplicationContext()))
		{
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(WinkleFriends.this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(Utils.isInBackGround(getApplicationContext()))
		{
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(WinkleFriends.this);
		}
		// Pairs with Notification_receive_cancle in onPause and onDestroy.
		myclass.Notification_receive(this,WinkleFriends.this);
	}

}
