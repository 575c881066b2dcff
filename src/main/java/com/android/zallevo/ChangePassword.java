/*
 * Lets the signed-in user change their password. The button's click handler checks connectivity,
 * validates the three fields in order and then posts a changePassword request on a worker thread.
 * The request carries the stored user id and the trimmed old and new passwords. Every outcome,
 * including success, is reported through errordialog, which dismisses the progress dialog and
 * shows a MyDialog on the UI thread. The fields are cleared only when the server answers with
 * status OK. The lifecycle methods keep the shared background flag in Utils in step with the
 * online and offline service calls, and they register the notification receiver on resume and
 * cancel it on pause and destroy.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.zallevo.common.KeyboardUtility;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity
{

    EditText old_pass_edit;
    EditText  new_pass_edit;
    EditText new_confirm_pass_edit;
    Button change_pass_btn;
    ProgressDialog pd;
    MyClass myClass;
    /**
     * These hold the trimmed values read at click time. The request parameters are built from
     * them, not read from the fields again.
     */
    String current_pass;
    String newpassword;
    String UserId;
    TextView header;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);
        myClass=new MyClass();
        old_pass_edit=(EditText) findViewById(R.id.editText_Old_Password);
        new_pass_edit=(EditText) findViewById(R.id.editText_New_Password);
        new_confirm_pass_edit=(EditText) findViewById(R.id.EditText01);
        header = (TextView) findViewById(R.id.textView_title_profile);
        change_pass_btn=(Button) findViewById(R.id.button_Change_Password);
        header.setTypeface(myClass.helvetica_neue_ultralight(getApplicationContext()));
        change_pass_btn.setTypeface(myClass.helvetica_neue_ultralight(getApplicationContext()));
        
        old_pass_edit.setTypeface(myClass.helvetica_neue_light(getApplicationContext()));
        new_pass_edit.setTypeface(myClass.helvetica_neue_light(getApplicationContext()));
        new_confirm_pass_edit.setTypeface(myClass.helvetica_neue_light(getApplicationContext()));
        
        old_pass_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
        new_pass_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
        new_confirm_pass_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
        
        SharedPreferences settings = getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
        // A missing value gives an empty id, which is still sent as user_id; no check on it is
        // made here.
        UserId = settings.getString("UserId", "");
        
        change_pass_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Connectivity is checked first. Without a connection the dialog appears and no
                // field is read or validated.
                if (!myClass.isConnected(getApplicationContext())) {
                    errordialog(getResources().getString(R.string.no_internet));
                }else{

                KeyboardUtility.HideKeyboard(ChangePassword.this, old_pass_edit);
                KeyboardUtility.HideKeyboard(ChangePassword.this, new_pass_edit);
                KeyboardUtility.HideKeyboard(ChangePassword.this, new_confirm_pass_edit);
                // Trimming drops surrounding spaces, so input of only spaces counts as empty
                // below.
                current_pass= old_pass_edit.getText().toString().trim();
                newpassword=new_pass_edit.getText().toString().trim();
                // The checks run in order. The first one that fails shows its message and moves
                // focus to the offending field, and no request is sent.
                if (current_pass.equalsIgnoreCase("")) {
                    errordialog("Please Enter Old Password");
                    old_pass_edit.requestFocus();
                }
                else if (newpassword.equalsIgnoreCase("")) {
                    errordialog("Please Enter New Password");
                    new_pass_edit.requestFocus();
                }
                 else if (!newpassword.equals(new_confirm_pass_edit.getText().toString().trim())) {
                    errordialog("Password Does not Match");
                    new_confirm_pass_edit.requestFocus();
                }
                else
                {
                    // A progress dialog that is already showing is reused, so a second tap during
                    // a request does not stack another one.
                    if(pd ==null || !pd.isShowing())
                    pd=ProgressDialog.show(ChangePassword.this, "", "Please Wait...", true, false);
                    final List<NameValuePair> params=new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("mode", "changePassword"));
                    params.add(new BasicNameValuePair("user_id", UserId));
                    params.add(new BasicNameValuePair("oldpassword", current_pass));
                    params.add(new BasicNameValuePair("newPassword", newpassword));
                    // This runs off the UI thread. Each branch ends in errordialog, which is what
                    // dismisses the progress dialog.
                    Runnable runnable=new Runnable()
                    {
                        public void run()
                        {
                            UserFunctions user=new UserFunctions(getApplicationContext());
                            JSONObject obj=user.CommonObject(params);
                            // A null response is reported as a failed change, the same as a non-OK
                            // status.
                            if(obj==null)
                            {
                                errordialog("Password changed fail..! Please try again.");
                            }
                            else
                            {
                                try
                                {
                                    // The status is compared case-insensitively, so "ok" also
                                    // counts as success. A missing "status" key throws
                                    // JSONException and lands in the catch below.
                                    if(!obj.getString("status").equalsIgnoreCase("OK"))
                                    {
                                        errordialog("Password changed fail..! Please try again.");
                                    }
                                    else
                                    {
                                       // The server's success message goes through the same dialog
                                       // as errors; the fields are cleared after it, on the UI
                                       // thread.
                                       errordialog(obj.getString("message"));
                                       runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            old_pass_edit.setText("");
                                            new_pass_edit.setText("");
                                            new_confirm_pass_edit.setText("");
                                        }
                                    });
                                }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    errordialog("Password changed fail..! Please try again.");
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
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    
    @Override
    protected void onPause()
    {
        try {
            myClass.Notification_receive_cancle();
		} catch (Exception e) {
		}
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        try {
            myClass.Notification_receive_cancle();
		} catch (Exception e) {
		}
        super.onDestroy();
    }
    /**
     * Posts to the UI thread, so the worker thread and the click handler can both call it. pd
     * stays null until the first request; a validation error before that makes dismiss throw,
     * which the empty catch absorbs before the dialog is shown.
     */
    protected void errordialog(final String errormsg) {
        runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    pd.dismiss();
                }
                catch (Exception e)
                {
                }
                MyDialog mydialog = new MyDialog(ChangePassword.this);
                Dialog d = mydialog.getMyDialoag(errormsg);
                d.show();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the whole app has gone to the background, the shared flag is set and the offline
        // service is called. onResume reverses both.
        if (Utils.isAppSentToBackground(getApplicationContext())) {
            Utils.setInBackGround(getApplicationContext(),
                    true);
            Utils.callOfflineService(ChangePassword.this);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only the first resume after going to the background clears the flag and calls the online
        // service.
        if (Utils.isInBackGround(getApplicationContext())) {

            Utils.setInBackGround(getApplicationContext(),
                    false);
            Utils.callOnlineService(ChangePassword.this);
            
        }
        // Registered on each resume and cancelled in onPause; any exception from that cancel is
        // ignored, as it is in onDestroy.
        myClass.Notification_receive(ChangePassword.this, this);
    }
}
