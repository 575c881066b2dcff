/*
 * Presents an email and password sign-in screen. On start it installs a local database through
 * MyClass and makes sure a GCM registration ID is cached in preferences, tied to the app's
 * versionCode. Login_User checks the fields on the UI thread, then sends the credentials and the
 * current regId to the server from a worker thread through UserFunctions. A reply with status "Ok"
 * stores user_id under "user_id_share" and opens Home. Failures from any thread go through
 * errordialog, which moves to the UI thread, dismisses the progress dialog and shows a MyDialog.
 * Sign-up returns through onActivityResult with request code 900.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.zallevo.common.KeyboardUtility;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zallevo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	EditText email_edit, pass_edit;
	Button login_btn, signup_btn, forgotPass_btn;
	Pattern pattern;
	String email, password;
	Matcher matcher;
	MyClass myClass;
	String UserId,msg;
	final String TAG = "Login";
	/**
	 * Static, so the value outlives this instance. getNotiFromGCM writes it from preferences and
	 * the registration task writes it from a background thread. Login_User reads it when it builds
	 * the request, so a login started before registration ends sends whatever it holds then.
	 */
	public static String regId = "";
	/**
	 * Created lazily in Login_User, so every dismiss sits inside a try/catch because this may
	 * still be null.
	 */
	ProgressDialog pd;
    private GoogleCloudMessaging gcm;
    
	private final static String projectid = "YOUR_GCM_SENDER_ID";
    /**
     * This key and the next are stored in the preferences file named after this class. The version
     * saved next to the ID lets getRegistrationId reject an ID that was saved under a different
     * versionCode.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog. onActivityResult acts only on 900, so
     * this result is ignored here.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		myClass = new MyClass();

		// A failed copy is reported and the screen still loads.
		try {
			myClass.copyDataBase(Login.this);
		} catch (IOException e) {
			errordialog("Unable to install the local database. Please check the free storage and restart the app.");
		}
		
		email_edit = (EditText) findViewById(R.id.editText_email);
		pass_edit = (EditText) findViewById(R.id.editText_password);
		login_btn = (Button) findViewById(R.id.button_Log_In);
		signup_btn = (Button) findViewById(R.id.button_Sign_Up);
		forgotPass_btn = (Button) findViewById(R.id.button_Forgot_Password);
		login_btn.setTypeface(myClass.helvetica_neue_ultralight(getApplicationContext()));
		signup_btn.setTypeface(myClass.helvetica_neue_ultralight(getApplicationContext()));
		forgotPass_btn.setTypeface(myClass.helvetica_neue_ultralight(getApplicationContext()));
		email_edit.setTypeface(myClass.helvetica_neue_light(getApplicationContext()));
		pass_edit.setTypeface(myClass.helvetica_neue_light(getApplicationContext()));
		email_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
		pass_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
		

		pattern = Pattern
				.compile("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
		
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtility.HideKeyboard(Login.this, email_edit);
				KeyboardUtility.HideKeyboard(Login.this, pass_edit);
				// Login_User checks connectivity itself, so this listener does not.
				Login_User();
				
			}
		});

		signup_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!myClass.isConnected(getApplicationContext())){
					errordialog(getResources().getString(R.string.no_internet));
				}else{
					KeyboardUtility.HideKeyboard(Login.this, email_edit);
					KeyboardUtility.HideKeyboard(Login.this, pass_edit);
					// Started for result with request code 900, so onActivityResult can go
					// straight to Home when sign-up returns RESULT_OK.
					Intent user_profile  = new Intent(getApplicationContext(), UserProfile.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					user_profile.putExtra("Submit_Button", "Submit");
					startActivityForResult(user_profile, 900);
					overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
				
				

			}
		});
		
		forgotPass_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtility.HideKeyboard(Login.this, email_edit);
				KeyboardUtility.HideKeyboard(Login.this, pass_edit);
				Intent forgot_pass_intent  = new Intent(getApplicationContext(), ForgotPassword.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(forgot_pass_intent);
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				
			}
		});
		
		
		
		/***GCM DEVICE REGISTER CODE***/
		
		getNotiFromGCM();
		
	}
	
	
	
	/*********************** Start --- ( Get Notification From GCM Server ) ********************************/
	
	private void getNotiFromGCM() 
	{
		// Every exception here is only printed, so a registration problem never stops the login
		// screen from working.
		try 
        {
            // Check device for Play Services APK.
            if (checkPlayServices()) 
            {
                gcm = GoogleCloudMessaging.getInstance(this);
                regId = getRegistrationId(Login.this);
                Log.e("Login GCM", "Login regId : "+regId);

                // An empty result means there is no cached ID, or the ID was saved for another
                // versionCode. Only then is a new registration started, and only when the device
                // is online.
                if (regId.isEmpty()) 
                {
                	if(myClass.isConnected(getApplicationContext()))
    				{
    					registerInBackground();
    				}
    				else{
    					errordialog(getResources().getString(R.string.no_internet));
    				}
                }
            } 
            else 
            {
                Log.i(TAG, "No valid Google Play Services APK found.");
            }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */

	private boolean checkPlayServices() 
	{
		// Returns true only on SUCCESS. A recoverable error shows Google's fix-up dialog, and any
		// other error closes the activity. Both of these return false, so no registration is
		// tried.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean flag = true;
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			flag = false;
		}
		return flag;
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */

	private String getRegistrationId(Context context) 
	{
		SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(Login.PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) 
		{
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(Login.PROPERTY_APP_VERSION,Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) 
		{
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	
	private SharedPreferences getGCMPreferences(Context context)
	{
        // A preferences file named "Login", kept apart from the "user_id_share" file that holds
        // the logged-in user.
        return getSharedPreferences(Login.class.getSimpleName(),Context.MODE_PRIVATE);
	}
	
	/**
	 * If the package lookup fails, this throws a RuntimeException. getNotiFromGCM catches it
	 * through its catch-all handler.
	 */
	private static int getAppVersion(Context context) 
	{
        try 
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */

	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs in doInBackground, and onPostExecute only
		// logs the result. On IOException, regId keeps its old value and nothing is stored, so the
		// next onCreate tries again.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(Login.this);
					}
					// Writes the shared static directly, so a login that starts after this line
					// sends the new ID even before it has been saved.
					regId = gcm.register(projectid);
					msg = "Device registered, registration ID=" + regId;

					sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					storeRegistrationId(Login.this, regId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.e("",msg + "\n");
			}
		}.execute(null, null, null);
	}

	/**
	 * Placeholder for sending the registration ID to the backend; currently
	 * does nothing.
     */

	private void sendRegistrationIdToBackend() 
	{}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */

	private void storeRegistrationId(Context context, String regId) 
	{
		SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously. That is acceptable here because this runs on the
		// AsyncTask's background thread.
		editor.commit();
	}
	
	/*********************** Stop --- ( Get Notification From GCM Server ) ********************************/
	

	

	/*******************ECPAND FUNCTION OF LOGIN **********************/
	
	void Login_User(){
		// Checks connectivity first, then the email is empty, then the email format, then the
		// password is empty, so the user sees only the first problem found.
		if(!myClass.isConnected(getApplicationContext())){
			errordialog(getResources().getString(R.string.no_internet));
		}else{
			
			
			email = email_edit.getText().toString().trim();
			password = pass_edit.getText().toString().trim();
		
			matcher = pattern.matcher(email);
			if (email.equalsIgnoreCase("")) {
				errordialog("Please enter your EmailId");
				email_edit.requestFocus();
			} else if (!matcher.matches()) {
				errordialog("Invalid EmailId");
			}  else if (password.equalsIgnoreCase("")) {
				errordialog("Please enter your Password");
				pass_edit.requestFocus();
			} else {
				// Reuses a dialog that is already showing, so a second tap does not stack a second
				// spinner.
				if (pd == null || !pd.isShowing()) {
					pd = ProgressDialog.show(this, "", "Please Wait...", true,
							false);
				}
				final List<NameValuePair> params= new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mode", "userAuthenticate"));
				params.add(new BasicNameValuePair("emailid", email));
				params.add(new BasicNameValuePair("Password", password));
				params.add(new BasicNameValuePair("deviceType", "2"));
				params.add(new BasicNameValuePair("deviceToken", regId));
				Log.e("Login: ", "LOGIN regId : "+regId);

				// The request runs on a plain thread. A null reply from CommonObject is treated as
				// a failure, and all UI work goes through runOnUiThread or errordialog.
				Runnable runnable = new Runnable() {

					public void run() {
						UserFunctions userFunction = new UserFunctions(getApplicationContext());
						JSONObject json = userFunction.CommonObject(params);
						
						if (json == null) {
							errordialog("Logged in fail..! Please try again.");

						} else {
							try {
								// Any status other than "Ok", compared case-insensitively, shows
								// the server's own message. A missing key throws JSONException and
								// falls to the generic failure dialog below.
								if (!json.getString("status").equalsIgnoreCase("Ok")) {
									errordialog(json.getString("message"));
									
								} else {
									// Set on the worker thread before the UI runnable that reads
									// them is posted.
									UserId = json.getString("user_id");
									msg = json.getString("message");
									
									runOnUiThread(new Runnable() {
										public void run() {

											try {
												pd.dismiss();
											} catch (Exception e) {
											}

											// The Notification screen reads this "UserId" entry.
											// commit finishes the write before Home is started.
											SharedPreferences user_id_share = getApplicationContext().getSharedPreferences("user_id_share", Context.MODE_PRIVATE);
											SharedPreferences.Editor edit = user_id_share.edit();
											edit.putString("UserId", UserId);
											edit.commit();
														
											Intent Home_intent = new Intent(getApplicationContext(),Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(Home_intent);
											finish();
											overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);							}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								errordialog("Logged in fail..! Please try again.");
							}

						}

					}
				};

				new Thread(runnable).start();
			}
			
		}
		
	}
	
	
	/**
	 * Can be called from any thread. pd may be null or already dismissed, which is why the dismiss
	 * is wrapped in try/catch.
	 */
	protected void errordialog(final String errormsg) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}

				MyDialog myDialog = new MyDialog(Login.this);
				Dialog d = myDialog.getMyDialoag(errormsg);
				d.show();
			}
		});
	}
	
	/*******************STOP EXPEND FUNCTION OF LOGIN **********************/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the sign-up request (900) is handled. RESULT_OK skips login and opens Home, and any
		// other result leaves the user on this screen.
		if (requestCode==900) {
			
			if (resultCode==RESULT_OK) {
				
				startActivity(new Intent(Login.this,Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			
				
			}

		}
		

	}
}
