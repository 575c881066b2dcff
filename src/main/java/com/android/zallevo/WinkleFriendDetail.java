/*
 * Shows one friend's profile fetched from the server by the friend_id extra, then keeps refreshing
 * the distance to that friend and animates a red dot whose frame speed follows that distance.
 * onCreate wires views and fonts and calls Friend_Detail, which sends the request on a worker
 * thread and fills the views back on the UI thread; only a successful fill starts myTimer, whose
 * task calls repDis every five seconds and redraws the dot. The Block button asks for
 * confirmation, then Block_UnBlock reports the list_pos row to WinkleFriends through its static
 * handler before closing. onPause and onResume stop and restart the timer and the notification
 * receiver.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.common.ImageLoader;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WinkleFriendDetail extends Activity
{
	ImageView user_picture, red_dot_iv;
	TextView header, Name_txt, Birth_txt, Gender_txt, Looking_txt, About_txt,Distance_txt;
	TextView Name_, Birth_, Gender_, Looking_, About_;
	Button Chat_btn,Block_btn;

	/**
	 * Block_status is sent as block_status by Block_UnBlock; it starts as "1" and nothing in this
	 * class changes it. friend_name and User_Picture stay null until Friend_Detail succeeds, so
	 * Chat and Block use whatever the load has set so far.
	 */
	String UserId,friend_name,User_Picture,friend_id,Latitude,Longitude,Block_status="1";
	/**
	 * Static, so one value is shared by every instance of this screen; -1 means the server sent no
	 * distance, otherwise it holds the parsed distance that drives the dot animation.
	 */
	public static int distance_int;
	MyClass myclass;
	ProgressDialog pd;
	Timer timer;
	/**
	 * Row index of this friend in the WinkleFriends list; it is sent back as Message.what after a
	 * block so that screen can drop the same row.
	 */
	int friend_pos;


	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winkle_friend_detail);


		myclass=new MyClass();
		// Reset because the static value would otherwise carry over from the previous friend's
		// screen.
		distance_int=0;
		
		Intent i=getIntent();
		// getExtras() is used without a null check, so the starting Intent must carry friend_id
		// and list_pos.
		friend_id=i.getExtras().getString("friend_id");
		friend_pos=i.getExtras().getInt("list_pos");

		user_picture=(ImageView) findViewById(R.id.imageView_profile_picture); 
		header=(TextView) findViewById(R.id.textView_title_profile);
		Name_txt=(TextView) findViewById(R.id.textView_Name);
		Birth_txt=(TextView) findViewById(R.id.textView_Birthday);
		Gender_txt=(TextView) findViewById(R.id.textView_Gender);
		Looking_txt=(TextView) findViewById(R.id.textView_Looking_for);
		About_txt=(TextView) findViewById(R.id.textView_About);
		Distance_txt=(TextView) findViewById(R.id.textView_distance);

		Name_=(TextView) findViewById(R.id.text_name);
		Birth_=(TextView) findViewById(R.id.text_birth);
		Gender_=(TextView) findViewById(R.id.text_gender);
		Looking_=(TextView) findViewById(R.id.text_looking);
		About_=(TextView) findViewById(R.id.text_about);

		Chat_btn=(Button) findViewById(R.id.button_chat);
		Block_btn=(Button) findViewById(R.id.button_block);

		red_dot_iv=(ImageView) findViewById(R.id.red_dot);

		SharedPreferences share=getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
		UserId=share.getString("UserId","");
		// Location falls back to the text "0" when none is stored, and is sent as-is with the
		// detail request.
		Latitude=share.getString("latitude","0");;
		Longitude=share.getString("longitude","0");

		// The bundled placeholder is shown as a round image until ImageLoader puts the friend's
		// picture in its place.
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.user_img);
		Bitmap myBitmap = myclass.getRoundBitmap(bitmap);
		user_picture.setImageBitmap(myBitmap);

		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		Chat_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		Block_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		
		Distance_txt.setTypeface(myclass.helvetica_neue_bold(getApplicationContext()));

		Name_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		Birth_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		Gender_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		Looking_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		About_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));

		Name_.setTypeface(myclass.museosans_100(getApplicationContext()));
		Birth_.setTypeface(myclass.museosans_100(getApplicationContext()));
		Gender_.setTypeface(myclass.museosans_100(getApplicationContext()));
		Looking_.setTypeface(myclass.museosans_100(getApplicationContext()));
		About_.setTypeface(myclass.museosans_100(getApplicationContext()));

		// The request is asynchronous, so the buttons set up below can be tapped before
		// friend_name is filled.
		Friend_Detail();


		Chat_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(getApplicationContext(),Chat.class);
				i.putExtra("friend_id",friend_id);
				i.putExtra("friend_name",friend_name);
				i.putExtra("friend_image",User_Picture);
				i.putExtra("isBlock","0");  // Not blocked. 
				startActivity(i);
			}
		});

		Block_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only shows the confirmation; the block request is sent from the dialog's OK
				// button.
				getMyDialoag("Are you sure you want to Block "+friend_name+" ?").show();
			}
		});

	}

	/**
	 * Builds a looping animation from drawables named light1, light2 and so on, looked up by name
	 * at run time, so a resource must exist for each index up to the frame count. A value of 1000
	 * or more gives 24 frames of 50 ms each; smaller values give 9 frames of (km/10)/2 ms with
	 * integer division, e.g. 600 gives 30 ms per frame and a 270 ms loop.
	 */
	void redDot(int km)
	{
		AnimationDrawable animation = new AnimationDrawable();
		animation.setOneShot(false);
		animation.setCallback(red_dot_iv);
		int duration = 0,i,to=0;
		String name;
		int frameId;
		if(km>=1000)
		{
			duration=50;
			to=24;
		}
		else
		{
			duration=(km/10)/2;
			to=9;	
		}
		for (i=1; i<=to ; i++)
		{
			name="light"+String.format("%d",i);
			frameId = getResources().getIdentifier(name, "drawable", getPackageName());
			animation.addFrame(getBaseContext().getResources().getDrawable(frameId), duration); 
		}
		// A new animation replaces the background on each call, and the timer calls this on every
		// tick.
		red_dot_iv.setBackgroundDrawable(animation);
		animation.start();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Plays the slide-out transition after the back press has finished the activity.
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
	}
	@Override
	protected void onPause()
	{
		if(timer!=null)
		{
			try
			{
				// Stops the repeating distance refresh so it does not keep touching this screen's
				// views while it is not visible. onResume starts it again.
				timer.cancel();
			}
			catch(Exception e){}
		}
		try
		{
			// Pairs with Notification_receive in onResume.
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

	void Friend_Detail()
	{
		// Nothing is requested, and no dialog shown, when no user id is stored.
		if(!UserId.trim().equals(""))
		{
		// Reuses a progress dialog that is already showing instead of stacking a second one.
		if(pd==null || !pd.isShowing())
		{
			pd=ProgressDialog.show(WinkleFriendDetail.this,"","Please Wait...",true,false);
		}
		if(!myclass.isConnected(getApplicationContext()))
		{
			try
			{
				pd.dismiss();
			}
			catch(Exception e){}
			// errordialog also dismisses the progress dialog, on the UI thread.
			errordialog(getResources().getString(R.string.no_internet));
		}
		else
		{	
		    final List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("mode", "FriendDetail"));
		    params.add(new BasicNameValuePair("friend_id", friend_id));
		    params.add(new BasicNameValuePair("latitude", Latitude));
		    params.add(new BasicNameValuePair("longitude", Longitude));
		  
			// The network call runs off the UI thread; every view change below is posted back with
			// runOnUiThread.
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					UserFunctions userFunction = new UserFunctions(getApplicationContext());
					final JSONObject json = userFunction.CommonObject(params);
					// A null reply means the request failed; the time-out dialog's OK finishes
					// this screen.
					if(json==null)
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
		        				try
		        				{
		        					getDialoag(getResources().getString(R.string.time_out)).show();
		        				}
		        				catch(Exception e){e.printStackTrace();}
							}
		        		});
					}
					else 
					{
						try 
						{
							// A reply without a results object throws here and takes the same
							// time-out path in the catch below.
							final JSONObject results=json.getJSONObject("results");
							
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									try
									{
										// Each getString throws if its key is missing; the catch
										// below then only dismisses the progress dialog, keeping
										// any fields already set.
										friend_name=results.getString("name");
										Name_txt.setText(friend_name);
										header.setText(friend_name);
										Birth_txt.setText(results.getString("dateofbirth"));
										Gender_txt.setText(results.getString("gender"));
										Looking_txt.setText(results.getString("lookingfor"));
										About_txt.setText(results.getString("aboutyourself"));
										User_Picture=results.getString("imageURL");
										
										// An empty distance becomes -1 and a blank label;
										// otherwise convDis fills the label and the raw text is
										// parsed, so a value that is not a whole number throws
										// into the catch after the label is set.
										if(results.getString("distance").trim().equals(""))
										{
											Distance_txt.setText("");
											distance_int=-1;
										}
										else
										{
											myclass.convDis(results.getString("distance"),Distance_txt);
											distance_int= Integer.parseInt(results.getString("distance"));
										}

										ImageLoader imgLoader=new ImageLoader(WinkleFriendDetail.this);
										user_picture.setTag(""+User_Picture);
										imgLoader.DisplayImage(""+User_Picture,WinkleFriendDetail.this,user_picture,user_picture.getWidth(),false);
										
										try
										{
											pd.dismiss();
										}
										catch(final Exception e){}
										// Skips the first dot when the server gave no distance.
										if(distance_int!=-1)
										redDot(distance_int);
										// Periodic distance refresh starts only after a complete,
										// successful load, and not once the user has left.
										if(!isFinishing())
										myTimer();
									}
									catch(final Exception e) 
									{
										e.printStackTrace();
										try
										{
											pd.dismiss();
										}
										catch(Exception e1){}
									}
				        		}
							});
							
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									try
									{
										pd.dismiss();
									}
									catch(Exception e){}
			        				try
			        				{
			        					getDialoag(getResources().getString(R.string.time_out)).show();
			        				}
			        				catch(Exception e1){e1.printStackTrace();}
								}
			        		});		
						}		
					}
				}
			}).start();
		}
		}
	}
	
	/**
	 * Sends the block request for friend_id with the current Block_status; on an "ok" status it
	 * reports friend_pos to the list screen and closes. A null reply, another status or a reply
	 * without status each show a short retry toast and leave this screen open.
	 */
	void Block_UnBlock()
	{
		if(pd==null || !pd.isShowing())
		{
			pd=ProgressDialog.show(WinkleFriendDetail.this,"","Please Wait...",true,false);
		}
		if(!myclass.isConnected(getApplicationContext()))
		{
			try
			{
				pd.dismiss();
			}
			catch(Exception e){}
			errordialog(getResources().getString(R.string.no_internet));
		}
		else
		{
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("mode", "Blockuser"));
		    params.add(new BasicNameValuePair("user_id", UserId));
		    params.add(new BasicNameValuePair("friend_id", friend_id));
		    params.add(new BasicNameValuePair("block_status", Block_status));
		  
			new Thread(new Runnable()
			{
				
				@Override
				public void run() 
				{
					UserFunctions userFunction = new UserFunctions(getApplicationContext());
					final JSONObject json = userFunction.CommonObject(params);
					if(json==null)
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
								Toast.makeText(WinkleFriendDetail.this,"Please try again later...",Toast.LENGTH_SHORT).show();
							}
		        		});
					}
					else 
					{
						try 
						{
							String status=json.getString("status");
							// Trimmed and case-insensitive, so "OK" or " ok " both count as
							// success.
							if(status.trim().equalsIgnoreCase("ok"))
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
										// The handler is static and set in WinkleFriends.onCreate;
										// when it is null only this screen closes.
										if(WinkleFriends.handler!=null)
										{
											Message msg=Message.obtain();
											// Message.what carries the row index that the list's
											// handler removes from each of its parallel lists.
											msg.what=friend_pos;
											WinkleFriends.handler.sendMessage(msg);
										}
										finish();
										overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
									}
					       		});
							}
							else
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
										Toast.makeText(WinkleFriendDetail.this,"Please try again later...",Toast.LENGTH_SHORT).show();
									}
					       		});
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							try
							{
								pd.dismiss();
							}
							catch(Exception e1){}
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									Toast.makeText(WinkleFriendDetail.this,"Please try again later...",Toast.LENGTH_SHORT).show();
								}
				       		});
						}		
					}
				}
			}).start();
		}
	}

	/**
	 * Callable from any thread: it posts to the UI thread, dismisses the progress dialog, then
	 * shows the shared MyDialog message.
	 */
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
				MyDialog myDialog =new MyDialog(WinkleFriendDetail.this);
				Dialog d=myDialog.getMyDialoag(errormsg);
				d.show();
			}
		});
	}
	
	/**
	 * Block confirmation: OK starts Block_UnBlock, the negative button only cancels, and the
	 * dialog stays cancelable so back dismisses it too.
	 */
	public Dialog getMyDialoag(String msg) 
	{
		AlertDialog dialog;
		dialog=new AlertDialog.Builder(WinkleFriendDetail.this).setTitle("Winkle Meet").setMessage(msg).setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int which) 
            {
            	Block_UnBlock();
            }
        }).setNegativeButton("Cancle",new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.cancel();
            }
        }).create();
		return dialog;
	}
    /**
     * Non-cancelable error dialog whose only button finishes this screen, used when the profile
     * cannot be loaded.
     */
    public Dialog getDialoag(final String msg)
    {
    	return new AlertDialog.Builder(WinkleFriendDetail.this).setTitle("Winkle Meet").setMessage(msg).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int which) 
            {
            	finish();
    			overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
            }
        }).create();
    }
    /**
     * Each call makes a new Timer, so a previous one has to be cancelled first, as onResume does.
     * The task starts at once and repeats every 5000 ms on the Timer's own thread; repDis is
     * called there, and only the dot redraw is posted to the UI thread.
     */
    void myTimer()
    {
    	timer=new Timer();
    	timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() 
			{
				myclass.repDis(friend_id,WinkleFriendDetail.this,WinkleFriendDetail.this,Distance_txt);
				
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						// Reads distance_int as it stands at this tick.
						redDot(distance_int);
					}
	        	});	
			}
		},0,5000);
    }
    @Override
	protected void onStop()
	{
		super.onStop();
		
		// When the whole app, not just this screen, has gone to the background, the flag is set
		// and the offline service called; onResume undoes both.
		if(Utils.isAppSentToBackground(getApplicationContext()))
		{
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(WinkleFriendDetail.this);
		}
	}

    @Override
	protected void onResume()
	{
		super.onResume();
		// Portrait is requested again on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(Utils.isInBackGround(getApplicationContext()))
		{
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(WinkleFriendDetail.this);
		}
		myclass.Notification_receive(this,WinkleFriendDetail.this);
		// Restarts the distance refresh that onPause stopped, once the detail has loaded.
		if(timer!=null)
		{
			// The old Timer is cancelled before myTimer makes a new one, so only one refresh task
			// runs at a time.
			timer.cancel();
			myTimer();
		}
	}
	
}
