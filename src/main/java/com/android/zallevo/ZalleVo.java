/*
 * Shows one nearby user profile at a time and lets the signed-in user accept it ("ZalleVo"),
 * decline it ("NoThanks") or open its pictures and video. Each choice is a form request built in
 * Find_ZalleVo and sent on a new thread through UserFunctions.CommonObject, and every view change
 * is posted back with runOnUiThread. The reply fills the labels and sets sendrequest_id to the
 * shown user, whose id is then appended to the comma-separated zallevo_id history that later
 * requests send back. A Timer refreshes that user's distance every five seconds. An in-app billing
 * helper sells video access: an owned video purchase is consumed, the server is told the video may
 * be seen, and the profile is reloaded.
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.common.ImageLoader;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.android.zallevo.utils.IabHelper;
import com.android.zallevo.utils.IabResult;
import com.android.zallevo.utils.Inventory;
import com.android.zallevo.utils.Purchase;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalleVo extends Activity {
	TextView header, Name_txt, Birth_txt, Gender_txt,
			Looking_txt, About_txt, Distance_txt, Name_, Birth_, Gender_,
			Looking_, About_,txtNewToWinkle;
	Button ZalleVo_btn, Nothanks_btn,ViewVideo_btn;
	MyClass myclass;
	String UserId, Latitude, Longitude;
	ProgressDialog pd;
	Timer timer;
	ImageView user_picture;
	String User_Picture;
	/**
	 * strImagePath is the "imageupload" value exactly as returned, while the other three are full
	 * URLs built by putting the pro_image_URl resource in front of "imagename2" to "imagename4".
	 */
	private String strImagePath, strImagePath1, strImagePath2, strImagePath3;
	private RelativeLayout rlProfilePic;
	/**
	 * Picture URLs of the profile on screen, rebuilt on each reply and passed to ViewPagerActivity
	 * when the picture area is tapped.
	 */
	private ArrayList<String> alProPic;
	private ArrayList<String> alPercentage;
	private ImageLoader imageLoader;
	/**
	 * user_id of the profile on screen; it is sent with the accept request and is the id the
	 * distance timer refreshes.
	 */
	String sendrequest_id;
	private String strVideo;

	/**
	 * Comma-separated ids of every profile shown since the last reset. For example, after users 12
	 * and 45 it holds "12,45". It goes out with accept and decline requests and is emptied when a
	 * reply has no "results".
	 */
	StringBuffer zallevo_id;
	
	
	/**
	 * Copy of "videoSeenPrivacy" from the latest reply; "0" makes View Video start a purchase
	 * instead of playing the video.
	 */
	private String isVideoSeen;
	
	/**
	 * Billing helper; each listener below returns at once when it is null.
	 */
	public IabHelper mHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The collections, the image loader and zallevo_id are created before the first request,
		// because the worker thread and the UI callbacks use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winkle_meet);
		myclass = new MyClass();
		zallevo_id = new StringBuffer("");
		alProPic = new ArrayList<String>();
		alPercentage = new ArrayList<String>();
		imageLoader = new ImageLoader(ZalleVo.this);

		rlProfilePic = (RelativeLayout) findViewById(R.id.relativeLayout_user_pic);
		user_picture = (ImageView) findViewById(R.id.imageView_profile_picture);
		header = (TextView) findViewById(R.id.textView_title_profile);
		Name_txt = (TextView) findViewById(R.id.textView_Name);
		Birth_txt = (TextView) findViewById(R.id.textView_Birthday);
		Gender_txt = (TextView) findViewById(R.id.textView_Gender);
		Looking_txt = (TextView) findViewById(R.id.textView_Looking_for);
		About_txt = (TextView) findViewById(R.id.textView_About);
		Distance_txt = (TextView) findViewById(R.id.textView_distance);
		Name_ = (TextView) findViewById(R.id.text_name);
		Birth_ = (TextView) findViewById(R.id.text_birth);
		Gender_ = (TextView) findViewById(R.id.text_gender);
		Looking_ = (TextView) findViewById(R.id.text_looking);
		About_ = (TextView) findViewById(R.id.text_about);
		txtNewToWinkle = (TextView) findViewById(R.id.text_new_to_winkle);
		
		ZalleVo_btn = (Button) findViewById(R.id.button_Winkle_Meet);
		Nothanks_btn = (Button) findViewById(R.id.button_No_Thanks);
		ViewVideo_btn = (Button) findViewById(R.id.button_View_Video);
		
		// An empty UserId makes Find_ZalleVo do nothing at all, and a missing location is sent as
		// "0".
		SharedPreferences user_id_share = getApplicationContext()
				.getSharedPreferences("user_id_share", MODE_PRIVATE);
		UserId = user_id_share.getString("UserId", "");
		Latitude = user_id_share.getString("latitude", "0");
		Longitude = user_id_share.getString("longitude", "0");
		// Placeholder round picture shown until the image loader replaces it with the profile
		// photo.
		Bitmap myBitmap = myclass.getRoundBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_img));
		user_picture.setImageBitmap(myBitmap);

		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		ZalleVo_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		Nothanks_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));

		Distance_txt.setTypeface(myclass.helvetica_neue_bold(getApplicationContext()));

		Name_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		Birth_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		Gender_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		Looking_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		About_txt.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		txtNewToWinkle.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));

		Name_.setTypeface(myclass.museosans_100(getApplicationContext()));
		Birth_.setTypeface(myclass.museosans_100(getApplicationContext()));
		Gender_.setTypeface(myclass.museosans_100(getApplicationContext()));
		Looking_.setTypeface(myclass.museosans_100(getApplicationContext()));
		About_.setTypeface(myclass.museosans_100(getApplicationContext()));
				
		// Billing setup is asynchronous and runs alongside the first profile request.
		startSetup();
		// The first request sends only mode, user id and location; zallevo_id is still empty and
		// is not sent in this mode.
		Find_ZalleVo("findZalleVo");
		ZalleVo_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Accept sends the shown-ids history and the current user's id; the reply carries
				// the next profile.
				Find_ZalleVo("ZalleVo");
			}
		});
		
		Nothanks_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Decline sends the history without sendrequest_id.
				 Find_ZalleVo("NoThanks");
			}
		});

	}

	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	};

	/**
	 * Unregisters the notification receiver set up in onResume and stops the distance timer.
	 * Errors from either are ignored. The timer is only restarted when the next profile arrives.
	 */
	protected void onPause() {
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {
		}

		super.onPause();

		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}

	};

	protected void onDestroy() {

		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {
		}

		super.onDestroy();
	};

	/**
	 * Builds the request for mode_type, shows a progress dialog and runs the call on a new thread.
	 * A null reply or an error on that thread shows the time-out dialog. A reply with "results"
	 * fills the screen and restarts the distance timer.
	 */
	void Find_ZalleVo(final String mode_type) {
		if (!UserId.trim().equalsIgnoreCase("")) {
			if (!myclass.isConnected(getApplicationContext())) {
				errordialog(getResources().getString(R.string.no_internet));
			} else {
				if (!(pd != null && pd.isShowing()))
					pd = ProgressDialog
							.show(ZalleVo.this, "", "Please Wait...", true,
									false);

		
				final List<NameValuePair> params = new ArrayList<NameValuePair>();

				// Only the three known modes add parameters here; any other mode sends just the
				// user id and location below.
				if (mode_type.trim().equalsIgnoreCase("findZalleVo")) {

					params.add(new BasicNameValuePair("mode", "findZalleVo"));
				} else if (mode_type.trim().equalsIgnoreCase("ZalleVo")) {

					params.add(new BasicNameValuePair("mode", "ZalleVo"));
					params.add(new BasicNameValuePair("zallevo_id",
							zallevo_id.toString()));
					params.add(new BasicNameValuePair("sendrequest_id",
							sendrequest_id));

				} else if (mode_type.trim().equalsIgnoreCase("NoThanks")) {

					params.add(new BasicNameValuePair("mode", "NoThanks"));
					params.add(new BasicNameValuePair("zallevo_id",
							zallevo_id.toString()));

				}

				// Added after the mode-specific pairs, so every request carries user_id, latitude
				// and longitude.
				params.add(new BasicNameValuePair("user_id", UserId));
				Log.e("WINKLE ID", "WINKEL ID"
						+ String.valueOf(new BasicNameValuePair("user_id",
								UserId)));
				params.add(new BasicNameValuePair("latitude", Latitude));
				params.add(new BasicNameValuePair("longitude", Longitude));
				// The network call runs off the UI thread; every view change inside goes through
				// runOnUiThread.
				final Runnable r = new Runnable() {
					public void run() {

										UserFunctions userFunction = new UserFunctions(
												getApplicationContext());
										final JSONObject json = userFunction
												.CommonObject(params);

										// A null reply is treated as a time-out. The dialog from
										// getMyDialoag closes this screen when OK is pressed.
										if (json == null) {
											runOnUiThread(new Runnable() {
												public void run() {
													try {
														pd.dismiss();
													} catch (Exception e) {
													}

													try {
														getMyDialoag(
																getResources()
																		.getString(
																				R.string.time_out))
																.show();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										} else {
											// The toast appears for any non-null accept reply,
											// before the reply is checked for "results".
											if (mode_type.trim().equalsIgnoreCase("ZalleVo")) {
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(ZalleVo.this, "User has been added to your friend list" , Toast.LENGTH_LONG).show(); 
													}
												});
											}

											try {
												
												
												// Clears the history and asks again only when ids
												// were already sent. If that second reply also lacks
												// "results", zallevo_id is now empty, so the else
												// branch runs and throws on the missing fields,
												// which shows an error dialog instead of looping.
												if (json.has("results")== false && zallevo_id.length() != 0) {
													
													zallevo_id= new StringBuffer("");
													Find_ZalleVo("findZalleVo");

												} else {
													isVideoSeen = json.getString("videoSeenPrivacy");
													runOnUiThread(new Runnable() {
														public void run() {
	
															try {
																JSONObject j = json
																		.getJSONObject("results");
																sendrequest_id = j
																		.getString("user_id");
	
																Name_txt.setText(j
																		.getString("name"));
																// dateofbirth must split on "/" into day, month and
																// year; fewer parts or non-numbers throw and lead to
																// the server-error dialog.
																String dim[];
																dim = j.getString(
																		"dateofbirth")
																		.split("/");
																String d = dim[0];
																String month = dim[1];
																String y = dim[2];
	
																Calendar c = Calendar
																		.getInstance();
																int year = c
																		.get(Calendar.YEAR);
																// Example: born 15/08/1990 and today 10 March 2025
																// gives 2025 - 1990 = 35, then 310 < 815 lowers it
																// to 34.
																int years = year
																		- Integer
																				.parseInt(y);
																// one year less while this year's birthday is still to come
																if ((c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(month) * 100 + Integer.parseInt(d))
																	years--;
	
																strImagePath = j
																		.getString("imageupload");
																strImagePath1 = getResources()
																		.getString(
																				R.string.pro_image_URl)
																		+ j.getString("imagename2");
																strImagePath2 = getResources()
																		.getString(
																				R.string.pro_image_URl)
																		+ j.getString("imagename3");
																strImagePath3 = getResources()
																		.getString(
																				R.string.pro_image_URl)
																		+ j.getString("imagename4");

																Log.e("strImagePath", "strImagePath:::::"+strImagePath);
																Log.e("strImagePath 1", "strImagePath 1:::::"+strImagePath1);
																Log.e("strImagePath 2", "strImagePath 2:::::"+strImagePath2);
																Log.e("strImagePath 3", "strImagePath 3:::::"+strImagePath3);
																
																// The tag holds the URL that is being loaded into
																// this view.
																user_picture
																		.setTag(strImagePath
																				+ "");

																// Passes the view's current width, which can be 0 if
																// layout has not happened yet.
																imageLoader	.DisplayImage(strImagePath+ "",
																				ZalleVo.this,
																				user_picture,
																				user_picture.getWidth(),
																				true);
	
																Birth_.setText("Birthdate ("+ years+ ") :");
																Birth_txt .setText(j.getString("dateofbirth"));
																Gender_txt .setText(j.getString("gender"));
																Looking_txt .setText(j.getString("lookingfor"));
																About_txt .setSelected(true);
																About_txt .setText(j.getString("aboutyourself"));
																
																strVideo = j.getString("videoupload");
																// An empty distance clears the label; anything else
																// is handed to convDis along with the label.
																if (j.getString("distance").trim().equals("")) {
	
																	Distance_txt .setText("");
	
																} else {
	
																	myclass.convDis(
																					j.getString("distance"),	Distance_txt);
	
																}
	
																// Only the value "1" shows the new-user label; any
																// other value hides it.
																if (j.getString("isNewUser").equalsIgnoreCase("1")) {
																	txtNewToWinkle.setVisibility(View.VISIBLE);
																}
																else{
																	txtNewToWinkle.setVisibility(View.GONE);
																}
																
																// Example: an empty history becomes "12", and then
																// "12,45" after the next profile.
																if (zallevo_id.length() == 0) {
																	zallevo_id
																			.append(sendrequest_id);
																} else {
																	zallevo_id
																			.append(",")
																			.append(sendrequest_id);
	
																}
	
																// The checks below use the raw image names and not
																// the built URLs, because those always start with
																// the resource prefix and are never empty.
																alProPic.clear();
																alPercentage.clear();
																if (!strImagePath.equalsIgnoreCase(""))
																	alProPic.add(strImagePath);
																if (!j.getString("imagename2").equalsIgnoreCase(""))
	
																	alProPic.add(strImagePath1);
																if (!j.getString("imagename3").equalsIgnoreCase(""))
	
																	alProPic.add(strImagePath2);
																if (!j.getString("imagename4").equalsIgnoreCase(""))
																	alProPic.add(strImagePath3);
																// The listener reads alProPic when tapped, so it
																// always opens the pictures of the latest profile.
																rlProfilePic.setOnClickListener(new View.OnClickListener() {
	
																	@Override
																	public void onClick(View v) {
																		Intent intent = new Intent(
																				ZalleVo.this,
																				ViewPagerActivity.class);
																		intent.putStringArrayListExtra("allPic",alProPic);
																		startActivity(intent);
																	}
																});
																
																ViewVideo_btn.setOnClickListener(new View.OnClickListener() {
																	
	
																	@Override
																	public void onClick(View v) {
																		try {
																			// isVideoSeen is read when the button is tapped,
																			// from the latest reply. "0" starts the purchase
																			// flow with request code 1001. Otherwise the video
																			// opens if its path is non-empty.
																			if(isVideoSeen.equalsIgnoreCase("0")){

																	    		 mHelper.launchPurchaseFlow(ZalleVo.this, "com.zallevo.pfvideo", 1001, mPurchaseFinishedListener);
																	    		 
																	    	 }
																	    	 else{
																	    		 if(!strVideo.equalsIgnoreCase("")){
																	    		 Intent i = new Intent(ZalleVo.this, VideoViewActivity.class);
																	    		 i.putExtra("videopath", strVideo);
																	    		 startActivity(i);
																	    		 Log.e("strVideo", "strVideo:::::"+strVideo);
																	    		 }else {
																					Toast.makeText(ZalleVo.this, "No video available", Toast.LENGTH_LONG).show();
																				}
																	    	 }
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		
																		
																	}
																});
	
																// The progress dialog is dismissed only after the
																// whole profile is shown.
																try {
																	pd.dismiss();
																} catch (Exception e) {
																	
																}
	
																
														
																// Restarts the five-second distance refresh for the
																// newly shown user.
																myTimer();
															} catch (Exception e) {
																e.printStackTrace();
																try {
																	pd.dismiss();
																} catch (Exception se) {
																	
																}
																getMyDialoag(getResources().getString(R.string.server_error)).show();
															}
	
														}
													});
	
												}
											} catch (Exception e) {
												e.printStackTrace();
	
												runOnUiThread(new Runnable() {
													public void run() {
														try {
															pd.dismiss();
														} catch (Exception e) {
														}
	
														try {
															getMyDialoag(
																	getResources()
																			.getString(
																					R.string.time_out))
																	.show();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
	
											}
	
										}

									}
				
						};
						// Each call starts its own thread, so quick repeated taps can have several
						// requests in flight.
						new Thread(r).start();
			}

				
			
		} 

			}
		
		

	/**
	 * Safe to call from any thread because it posts to the UI thread. pd may still be null here,
	 * and the exception that causes is ignored.
	 */
	protected void errordialog(final String errormsg) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					pd.dismiss();
				} catch (Exception e) {
					
				}
				MyDialog dialog = new MyDialog(ZalleVo.this);
				Dialog d = dialog.getMyDialoag(errormsg);
				d.show();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and OK closes the activity with
	 * the same slide-out animation as the back button.
	 */
	public Dialog getMyDialoag(String msg) {

		 return new AlertDialog.Builder(ZalleVo.this)
	                .setTitle("Winkle Meet")
	                .setMessage(msg)
	                .setCancelable(false)
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                       
	                         finish();
	                         overridePendingTransition( R.anim.trans_right_in, R.anim.trans_right_out );

	                    }

	                }).create();

    	}
	
	
	/**
	 * The task first runs immediately (delay 0) and then every 5000 ms on the Timer's own thread,
	 * always using the current sendrequest_id.
	 */
	void myTimer() {
		// stop the previous distance refresh before starting a new one
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				myclass.repDis(sendrequest_id,
						ZalleVo.this, ZalleVo.this, Distance_txt);
			}
		}, 0, 5000);
	}
	
	/**
	 * When the whole app, not just this screen, has gone to the background, it records that state
	 * and calls the offline service.
	 */
	protected void onStop() {

		super.onStop();

		if (Utils.isAppSentToBackground(getApplicationContext())){
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(this);
		}

	}
	
	/**
	 * The background flag makes the online service run only after a matching offline call from
	 * onStop.
	 */
	protected void onResume() {
		super.onResume();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (Utils.isInBackGround(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(this);
		}
		// Registers the notification receiver that onPause and onDestroy cancel.
		myclass.Notification_receive(ZalleVo.this, ZalleVo.this);
	}
	
	
	
	
	
	/**
	 * Creates the billing helper, starts its asynchronous setup and, on success, queries owned
	 * items. If creation throws, the error is only printed and mHelper may stay null.
	 */
	private void startSetup() {

		try {
			Log.d("",
					"Creating IAB helper.");

			

				mHelper = new IabHelper(ZalleVo.this,
						"YOUR_BASE64_ENCODED_PUBLIC_KEY");

				

			// enable debug logging (for a production application, you should set
			// this to false).
			mHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d("",
					"Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d("",
							"Setup finished.");

					if (!result.isSuccess()) {
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					Log.d("",
							"Setup successful. Querying inventory.");
					   
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("",
					"Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			Log.d("",
					"Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			try {
				Purchase coinsPurchase = inventory.getPurchase("com.zallevo.pfvideo");
				if (coinsPurchase != null
						&& verifyDeveloperPayload(coinsPurchase)) {
					Log.d("",
							"We have Coins. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase("com.zallevo.pfvideo"), mConsumeFinishedListener);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d("",
					"Initial inventory query finished; enabling main UI.");
		}
	};

	// Called when a purchase flow finishes
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Failures and payload mismatches return after logging an error. A successful purchase is
		// only logged here.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			try {
				Log.d("",
						"Purchase finished: " + result + ", purchase: " + purchase);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null)
					return;

				if (result.isFailure()) {
					Log.e("",
							"Error purchasing: " + result);
					return;
				}
				if (!verifyDeveloperPayload(purchase)) {
					Log.e("",
							"Error purchasing. Authenticity verification failed.");
					return;
				}

				Log.d("", "Purchase successful.");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success it starts the server call that marks the video as allowed, then reloads a
		// profile with a plain findZalleVo request. Each of the two runs on its own thread.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			try {
				Log.d("", "Consumption finished. Purchase: " + purchase + ", result: " + result);

				// if we were disposed of in the
				// meantime, quit.
				if (mHelper == null)
					return;

				if (result.isSuccess()) {

					callInAppService();
					Find_ZalleVo("findZalleVo");
					
					Log.d("",
							"Consumption successful. Provisioning.");

				}
				else {
						Log.e("",
								"Error while consuming: " + result);

					}
				

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Logs the payload and returns true for every purchase, so the payload checks in both
	 * listeners always pass.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		Log.i("PAY LOAD////////////// //////////////////////////////", "" + payload);

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	/**
	 * Sends mode setUserVideoSeenPrivacy with the key "userId", spelled differently from the
	 * "user_id" used in Find_ZalleVo. A null reply is ignored, and only a missing "message" is
	 * logged; nothing on screen changes.
	 */
	private void callInAppService() {

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("mode", "setUserVideoSeenPrivacy"));
		params.add(new BasicNameValuePair("userId", UserId));

		Log.e("<<<param>>>", "<<<::::param::::>>>" + params);

		Runnable ru = new Runnable() {

			@Override
			public void run() {

				UserFunctions userFunction = new UserFunctions(
						ZalleVo.this);
				JSONObject json = userFunction.CommonObject(params);

				// no response (e.g. time out)
				if (json == null) {
					return;
				}

				try {

					json.getString("message");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Thread mythread = new Thread(ru);
		mythread.start();

	}

}
