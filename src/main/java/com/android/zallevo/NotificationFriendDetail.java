/*
 * Shows the profile of the user behind a notification and lets the viewer accept or decline that
 * user's request. onCreate reads the id from the intent and the stored user and location, then
 * calls Notification_detail, which fetches the profile on a worker thread and fills the views on
 * the UI thread. Once the profile is shown, myTimer starts a 5-second distance refresh that
 * onPause stops and onResume restarts. Both buttons call AcceptRequest, which posts accept or
 * decline with the same id and closes the screen when the server answers "ok". The fields pd and
 * timer are shared by these paths.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.common.ImageLoader;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotificationFriendDetail extends Activity {

	ImageView user_picture;
	TextView header, Name_txt, Birth_txt, Gender_txt, Looking_txt, About_txt, Distance_txt, Name_, Birth_, Gender_, Looking_, About_;
	Button ZalleVo_btn, Nothanks_btn;
	ProgressDialog pd;
	/**
	 * UserId, Latitude and Longitude come from the "user_id_share" preferences. An empty UserId
	 * makes Notification_detail do nothing, and the coordinates default to "0".
	 */
	String UserId, Notification_id, Latitude, Longitude, User_Picture, sendrequest_id;
	StringBuffer zallevo_id;
	MyClass myclass;
	/**
	 * Stays null until the profile has loaded and myTimer has run. onResume relies on this to
	 * restart only after a successful load.
	 */
	Timer timer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_detail);

		myclass = new MyClass();

		zallevo_id = new StringBuffer();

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

		ZalleVo_btn = (Button) findViewById(R.id.button_Winkle_Meet);
		Nothanks_btn = (Button) findViewById(R.id.button_No_Thanks);

		Intent intent = getIntent();
		// This one id is sent as notification_id in the detail request and as friend_id in
		// AcceptRequest, and it is also passed to repDis on every timer tick.
		Notification_id = intent.getExtras().getString("friend_id");

		SharedPreferences user_id_share = getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
		UserId = user_id_share.getString("UserId", "");
		Latitude = user_id_share.getString("latitude", "0");
		Longitude = user_id_share.getString("longitude", "0");

		// A rounded placeholder stays in the view until ImageLoader replaces it with the
		// downloaded picture.
		Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_img);
		myBitmap = myclass.getRoundBitmap(myBitmap);
		user_picture.setImageBitmap(myBitmap);

		// font
		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		ZalleVo_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		Nothanks_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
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

		// Profile data
		Notification_detail();

		ZalleVo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting zallevo request
				AcceptRequest(1);
			}
		});

		Nothanks_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining zallevo request
				AcceptRequest(0);
			}
		});

	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	
	/**
	 * Fetches the profile for Notification_id and fills the views. Every failure path dismisses
	 * the spinner first, and only the time-out paths also show a dialog.
	 */
	void Notification_detail() {

		if (!UserId.trim().equals("")) {

			// Reuses a spinner that is already showing instead of stacking a second one.
			if (pd == null || !pd.isShowing()) {
				pd = ProgressDialog.show(this, "", "Please Wait...", true, false);
			}

			// When offline, no request is made and the no-internet dialog is shown instead.
			if (!myclass.isConnected(getApplicationContext())) {
				try {
					pd.dismiss();
				} catch (Exception e1) {
				}

				errordialog(getResources().getString(R.string.no_internet));

			} else {

				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mode", "NotificationUserDetails"));
				params.add(new BasicNameValuePair("user_id", UserId));
				params.add(new BasicNameValuePair("notification_id", Notification_id));
				params.add(new BasicNameValuePair("latitude", Latitude));
				params.add(new BasicNameValuePair("longitude", Longitude));

				// The network call runs off the UI thread. Each view update or dialog is posted
				// back through runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						UserFunctions userFunction = new UserFunctions(getApplicationContext());
						final JSONObject json = userFunction.CommonObject(params);

						// A null response counts as a time-out. The OK button of that dialog
						// closes this screen.
						if (json == null) {
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										pd.dismiss();
									} catch (Exception e) {
									}
									try {
										getMyDialoag(getResources().getString(R.string.time_out)).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							try {
								// A response without "results" throws here, and the outer catch
								// shows the same time-out dialog.
								final JSONObject results = json.getJSONObject("results");
								runOnUiThread(new Runnable() {
									public void run() {
										try {

											String Name = results.getString("name");
											header.setText(Name);
											Name_txt.setText(Name);

											// Expects day/month/year separated by "/". Fewer than
											// three parts throws, and the catch below only
											// dismisses the spinner.
											String[] items1 = results.getString("dateofbirth").split("/");
											String day = items1[0];
											String month = items1[1];
											String year = items1[2];

											// Age in whole years: one less before this year's
											// birthday.
											Calendar today = Calendar.getInstance();
											int thisYear = today.get(Calendar.YEAR);
											int age = thisYear - Integer.parseInt(year);
											// Compares month*100+day. For example, today in month
											// 3 on day 15 gives 315, and a birthday of 20/6 gives
											// 620. Since 315 < 620, one year is taken off.
											if ((today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(month) * 100 + Integer.parseInt(day))
												age--;

											Birth_.setText("Birthdate (" + age + ") :");
											Birth_txt.setText(results.getString("dateofbirth"));
											Gender_txt.setText(results.getString("gender"));
											Looking_txt.setText(results.getString("lookingfor"));
											About_txt.setText(results.getString("aboutyourself"));

											User_Picture = results.getString("imageURL");

											// distance value
											if (results.getString("distance").trim().equals("")) {
												Distance_txt.setText("");
											} else {
												myclass.convDis(results.getString("distance"), Distance_txt);
											}

											// image downloading start
											ImageLoader imageLoader = new ImageLoader(NotificationFriendDetail.this);
											// The URL is stored as the view's tag before the load,
											// and the view's current width is passed as the size.
											user_picture.setTag("" + User_Picture);
											imageLoader.DisplayImage("" + User_Picture, NotificationFriendDetail.this, user_picture, user_picture.getWidth(), false);

											try {
												pd.dismiss();
											} catch (Exception e) {
											}

											// The periodic refresh starts only after the profile
											// has loaded and been shown, and not once the user has
											// left the screen.
											if (!isFinishing()) {
												myTimer();
											}

										} catch (Exception e) {
											e.printStackTrace();
											try {
												pd.dismiss();
											} catch (Exception ee) {
											}
										}
									}
								});
							} catch (Exception e) {
								// This is reached only when reading "results" fails. Errors in the
								// field reads are caught by the inner catch instead.
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											pd.dismiss();
										} catch (Exception e) {
										}
										try {
											getMyDialoag(getResources().getString(R.string.time_out)).show();
										} catch (Exception e) {
											e.printStackTrace();
										}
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
	 * 1 sends ZalleVoAccept. Any other value sends ZalleVoNoThanks.
	 */
	void AcceptRequest(final int isZalleVo) {

		// This spinner is shared with Notification_detail through pd.
		if (pd == null || !pd.isShowing()) {
			pd = ProgressDialog.show(this, "", "Please Wait...", true, false);
		}

		if (!myclass.isConnected(getApplicationContext())) {
			try {
				pd.dismiss();
			} catch (Exception e1) {
			}

			errordialog(getResources().getString(R.string.no_internet));

		} else {

			final List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Only 1 accepts. The "No Thanks" button passes 0.
			if (isZalleVo == 1) {
				params.add(new BasicNameValuePair("mode", "ZalleVoAccept"));
			} else {
				params.add(new BasicNameValuePair("mode", "ZalleVoNoThanks"));
			}
			params.add(new BasicNameValuePair("user_id", UserId));
			params.add(new BasicNameValuePair("friend_id", Notification_id));

			new Thread(new Runnable() {
				public void run() {
					UserFunctions userFunction = new UserFunctions(getApplicationContext());
					final JSONObject json = userFunction.CommonObject(params);

					if (json == null) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									pd.dismiss();
								} catch (Exception e) {
								}
								Toast.makeText(NotificationFriendDetail.this, "Please try again later...", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						try {
							String status = json.getString("status");
							// The message is read before the status is checked. If either key is
							// missing, the code falls to the catch and shows the generic toast.
							final String message = json.getString("message");

							// The status is trimmed and compared without case. On success the
							// server message is shown and the screen closes with the slide
							// animation.
							if (status.trim().equalsIgnoreCase("ok")) {

								runOnUiThread(new Runnable() {
									public void run() {
										try {
											pd.dismiss();
										} catch (Exception e) {
										}

										Toast.makeText(NotificationFriendDetail.this, message, Toast.LENGTH_SHORT).show();
										finish();
										overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
									}
								});
							} else {
								// Any other status shows the server message and the screen stays.
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											pd.dismiss();
										} catch (Exception e) {
										}
										Toast.makeText(NotificationFriendDetail.this, message, Toast.LENGTH_SHORT).show();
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
									Toast.makeText(NotificationFriendDetail.this, "Please try again later...", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread. The dialog comes from MyDialog,
	 * not from getMyDialoag.
	 */
	protected void errordialog(final String errormsg) {

		runOnUiThread(new Runnable() {
			public void run() {
				MyDialog myDialog = new MyDialog(NotificationFriendDetail.this);
				Dialog d = myDialog.getMyDialoag(errormsg);
				d.show();
			}
		});
		return;
	}

	/**
	 * Not cancelable, so the user has to press OK, and OK always finishes this activity.
	 */
	public Dialog getMyDialoag(String msg) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("Winkle Meet").setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

					}
				}).create();
		return dialog;
	}

	/**
	 * Each call creates a new Timer and replaces the field, which is why onResume cancels the old
	 * one first. The first run has no delay, and the task then repeats every 5000 ms on the
	 * timer's own thread, not the UI thread.
	 */
	void myTimer() {
		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// The activity is passed twice, along with the distance view that convDis also
				// writes to.
				myclass.repDis(Notification_id, NotificationFriendDetail.this, NotificationFriendDetail.this, Distance_txt);

			}
		}, 0, (5 * 1000));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be rescheduled, so onResume starts a new one.
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the refresh that onPause stopped, once the detail has loaded.
		if (timer != null) {
			timer.cancel();
			myTimer();
		}
	}

}
