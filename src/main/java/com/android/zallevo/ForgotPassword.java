/*
 * Collects an email address, checks it against a pattern, and posts a "forgetpassword" request on
 * a worker thread. Every outcome, including the server's success message, is shown through
 * errordialog, which also dismisses the progress dialog. A notification receiver is registered in
 * onResume and cancelled in onPause and onDestroy.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.zallevo.common.KeyboardUtility;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity {

	ProgressDialog pd;
	String emailid;
	Pattern pattern;
	Matcher matcher;
	MyClass myClass;
	TextView header;
	EditText email_edit;
	Button send_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpassword);
		myClass = new MyClass();

		email_edit = (EditText) findViewById(R.id.editText_email);
		send_btn = (Button) findViewById(R.id.button_Send);
		header = (TextView) findViewById(R.id.textView_title_profile);
		header.setTypeface(myClass.helvetica_neue_ultralight(getApplicationContext()));
		send_btn.setTypeface(myClass.helvetica_neue_ultralight(getApplicationContext()));
		email_edit.setTypeface(myClass.helvetica_neue_light(getApplicationContext()));
		email_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
		pattern = Pattern.compile("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection nothing is validated or sent.
				if (myClass.isConnected(getApplicationContext()) == false) {
					errordialog(getResources().getString(R.string.no_internet));
				} else {
					KeyboardUtility.HideKeyboard(ForgotPassword.this, email_edit);
					emailid = email_edit.getText().toString().trim();
					matcher = pattern.matcher(emailid);

					// An empty entry would also fail the pattern. Either case shows the validation
					// message and returns focus to the field.
					if (emailid.equalsIgnoreCase("") || !matcher.matches()) {

						errordialog(getResources().getString(R.string.email_validation));
						email_edit.requestFocus();
					} else {
						// Does not stack a second progress dialog if one is already showing from
						// an earlier tap.
						if (pd == null || !pd.isShowing()) {
							pd = ProgressDialog.show(ForgotPassword.this, "",
									"Please Wait...", true, false);
						}

						final List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("mode","forgetpassword"));
						params.add(new BasicNameValuePair("emailid", emailid));

						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								UserFunctions userFunction = new UserFunctions(getApplicationContext());
								JSONObject json = userFunction.CommonObject(params);
								// No reply is treated the same as a refused request.
								if (json == null) {
									errordialog("Password recover fail..! Please try again.");
								} else {
									try {
										// Compared case-insensitively. A missing "status" throws
										// JSONException, which shows the failure message.
										if (!json.getString("status").equalsIgnoreCase("OK")) {
											errordialog("Password recover fail..! Please try again.");
										} else {
											// On success the server's message goes through the
											// same dialog, and the activity stays open.
											errordialog(json.getString("message"));
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													
												}
											});


										}

									} catch (JSONException e) {
										e.printStackTrace();
										errordialog("Password recover fail..! Please try again.");
									}

								}
							}
						};
						new Thread(runnable).start();
					}

				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
	}

	@Override
	protected void onResume() {
		try {
			// Passes this activity as both arguments. Any exception is ignored so resuming
			// continues.
			myClass.Notification_receive(this, this);
		} catch (Exception e) {
		}
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		try {
			// Cancelled here and again in onDestroy. Exceptions are ignored either way.
			myClass.Notification_receive_cancle();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			myClass.Notification_receive_cancle();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/* ERROR DIALOG */
	protected void errordialog(final String errormsg) {

		// Called from the worker thread, so the dialog is built on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// dismiss progress bar
				try {
					// pd is still null when this runs from the no-internet path before any
					// request. The try absorbs the resulting exception.
					pd.dismiss();
				} catch (Exception e) {
				}
				MyDialog myDialog = new MyDialog(ForgotPassword.this);
				Dialog d = myDialog.getMyDialoag(errormsg);
				d.show();

			}
		});
	}

}
