/*
 * Shows the list of users that the signed-in user has blocked. onCreate reads the user id from the
 * "user_id_share" preferences, binds four parallel lists to a BlockListAdapter and calls
 * Find_BlockUser. Find_BlockUser sends a BlockList request on a worker thread, then fills the
 * lists on the UI thread and notifies the adapter. Failures end in a dialog from getMyDialoag,
 * whose OK button closes the screen; the no-connection case uses MyDialog instead. The lifecycle
 * methods keep a shared background flag in Utils in step with the online and offline service
 * calls, and they register the notification receiver on resume and cancel it on pause and destroy.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.zallevo.common.BlockListAdapter;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlockUser extends Activity
{

    /**
     * These four lists run in parallel: index i in each holds the name, profile status, user id
     * and image URL of one blocked user. They must be appended to together to stay aligned.
     */
    ArrayList<String >Name_array;
    ArrayList<String >status_array;
    ArrayList<String >uid_array;
    ArrayList<String >user_image_array;
    
    ListView Block_list;
    /**
     * Public and static, so other classes can reach it through the class. It holds the four list
     * objects themselves, so adding to them and then calling notifyDataSetChanged is what
     * refreshes the view.
     */
    public static BlockListAdapter blocklist_Adapter;
    MyClass myclass;
    String UserId;
    ProgressDialog pd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_user);
        myclass=new MyClass();
        Name_array=new ArrayList<String>();
        status_array=new ArrayList<String>();
        uid_array=new ArrayList<String>();
        user_image_array=new ArrayList<String>();
        
        // A missing value gives an empty id, and Find_BlockUser then skips the request, so the
        // list stays empty.
        SharedPreferences pref=getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
        UserId=pref.getString("UserId", ""); 
        Block_list=(ListView) findViewById(R.id.listView_block);
        Block_list.setDivider(null);
        TextView header=(TextView) findViewById(R.id.textView_title_profile);
        header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
        // The adapter gets the same list instances the request later fills, so the lists must be
        // created before this line.
        blocklist_Adapter = new BlockListAdapter(UserId,Name_array, status_array, uid_array, user_image_array,BlockUser.this, this);
        Block_list.setAdapter(blocklist_Adapter);
        // The block list is fetched once for each creation of the activity; resuming does not
        // reload it.
        Find_BlockUser();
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
            // Any exception from cancelling the receiver is ignored, so both onPause and onDestroy
            // can call it without failing.
            myclass.Notification_receive_cancle();
		} catch (Exception e) {
		}
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        try {
            myclass.Notification_receive_cancle();
            
		} catch (Exception e) {
		}
        super.onDestroy();
    }
    void Find_BlockUser()
    {
        // The id is trimmed and compared with "", so an id of only spaces counts as blank. A blank
        // id sends no request and shows no dialog.
        if (!UserId.trim().equalsIgnoreCase("")) {
            if (!myclass.isConnected(getApplicationContext())) {
                errordialog(getResources().getString(R.string.no_internet));
            }else {

                // The progress dialog is indeterminate and not cancelable, so each branch below
                // dismisses it before showing anything else.
                pd = ProgressDialog.show(BlockUser.this, "", "Please Wait...", true, false);
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("mode", "BlockList"));
                params.add(new BasicNameValuePair("user_id", UserId));
                // The network call runs on a new thread, and all view and dialog work is posted
                // back through runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        UserFunctions userFunction = new UserFunctions(getApplicationContext());
                        final JSONObject json = userFunction.CommonObject(params);
                        // A null response is shown as the no_block message. Because OK on that
                        // dialog finishes the activity, the screen closes.
                        if (json == null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    try {
                                        getMyDialoag(getResources().getString(R.string.no_block)).show();

                                    } catch (Exception e) {
                                        // This fallback runs only if looking up or showing the
                                        // first message throws.
                                        getMyDialoag(getResources().getString(R.string.time_out)).show();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            JSONArray results;
                            try {
                                results = json.getJSONArray("results");
                            } catch (Exception e) {
                                // No result list: show the server's message instead
                                try {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            pd.dismiss();
                                            try {
                                                getMyDialoag(json.getString("message")).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    pd.dismiss();
                                }
                                // Returning here stops the worker, so the runnable that fills the
                                // lists is never posted when "results" is missing.
                                return;
                            }
                            try {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.dismiss();
                                        try {
                                            // Each result adds one entry to every list at the same
                                            // index, on the UI thread as the list view requires. If
                                            // a result lacks one of the four keys, the exception goes
                                            // to the catch below, which shows the server error.
                                            for (int i = 0; i < results.length(); i++) {
                                                Name_array.add(results.getJSONObject(i).getString("name"));
                                                status_array.add(results.getJSONObject(i).getString("profilestatus"));
                                                uid_array.add(results.getJSONObject(i).getString("user_id"));
                                                user_image_array.add(results.getJSONObject(i).getString("imageURL"));
                                            }
                                            // The adapter reads the lists directly, so this call
                                            // is what makes the new rows appear. An empty
                                            // "results" array adds nothing and leaves the list
                                            // blank.
                                            blocklist_Adapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            getMyDialoag(getResources().getString(R.string.server_error)).show();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                pd.dismiss();
                            }

                        }
                    }
                }).start();
            }
        }
    }
    /**
     * Posts to the UI thread, so callers on any thread may use it. The dialog is built by
     * MyDialog, not getMyDialoag.
     */
    protected void errordialog(final String errormsg) {

        runOnUiThread(new Runnable() {
            public void run() {
               
                MyDialog mydialog = new MyDialog(BlockUser.this);
                Dialog d = mydialog.getMyDialoag(errormsg);
                d.show();
            }
        });

    }
    /**
     * Builds an alert that is not cancelable. Its only button finishes the activity with the same
     * slide animation as back, so every message shown through it ends this screen.
     */
    public Dialog getMyDialoag(String msg) {
        return (new AlertDialog.Builder(BlockUser.this)
                .setTitle("Winkle Meet")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	BlockUser.this.finish();
                        		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            }
                        })
                        .create());
    }
    @Override
    protected void onStop() {
        super.onStop();
        // When the app as a whole has gone to the background, the shared flag is set and the
        // offline service is called. onResume undoes both.
        if (Utils.isAppSentToBackground(getApplicationContext())) {
            Utils.setInBackGround(getApplicationContext(),
                    true);
            Utils.callOfflineService(BlockUser.this);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only the first resume after going to the background clears the flag and calls the online
        // service; later resumes skip it.
        if (Utils.isInBackGround(getApplicationContext())) {

            Utils.setInBackGround(getApplicationContext(),
                    false);
            Utils.callOnlineService(BlockUser.this);
            
        }
        // The receiver is registered on each resume and cancelled in onPause, so it is live only
        // while this screen is in front.
        myclass.Notification_receive(BlockUser.this, this);
    }
}
