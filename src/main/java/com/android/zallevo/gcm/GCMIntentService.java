/*
 * Turns incoming push intents into notifications. onHandleIntent reads the extras and passes
 * alert, app name, friendId, friendName and imageURL to generateNotification. That method builds
 * an activity intent carrying them, wraps it in a PendingIntent, vibrates once and posts the
 * notification under an id from a static counter shared by all instances in the process.
 */
package com.android.zallevo.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.android.zallevo.ZalleVoPartyVideo;
import com.zallevo.R;

/**
 * Runs each push intent on a worker thread, one at a time. A push with an "alert" extra becomes a
 * notification that opens ZalleVoPartyVideo.
 */
public class GCMIntentService extends IntentService {
    private final String TAG = "GCMIntentService";
    public static NotificationManager notificationManager;
    private Context context = null;

    public GCMIntentService() {
        super("GCMIntentService"); 
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Kept in a field because generateNotification builds its intent and PendingIntent from
        // it, so this must run before that call.
        context = getApplicationContext();
        
        Log.e("Noti bundle : " , "intent : " + intent.getExtras().toString());
        
        
        // Pushes without an alert string are only logged and post nothing.
        if(intent.getExtras().getString("alert") != null)
        {
        	Log.e("@@ Noti message is : " , "Noti alert : " + intent.getExtras().getString("alert"));
        	Log.e("@@ Noti message is : " , "Noti friendId : " + intent.getExtras().getString("friendId"));
        	Log.e("@@ Noti message is : " , "Noti friendName : " + intent.getExtras().getString("friendName"));
        	Log.e("@@ Noti message is : " , "Noti imageURL : " + intent.getExtras().getString("imageURL"));
        	
        	generateNotification(intent.getExtras().getString("alert"), getString(R.string.app_name), intent.getExtras().getString("friendId"),
    				intent.getExtras().getString("friendName"), intent.getExtras().getString("imageURL"));
        	
        	
        }
        
     
	}
    
    /**
     * Next notification id and request code; starts at 10 and rises by one per post, so the first
     * push gets id 10 and the next 11, and earlier notifications are not replaced.
     */
    public static int NOTIFICATION_COUNT=10;
    
    public static int NOTIFY_VISIBLE_COUNT = 1;
    private void generateNotification(String msg, String title, String friendId, String friendName, String imageUrl) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         
		
		Intent intent = new Intent(context, ZalleVoPartyVideo.class);
		 intent.putExtra("isUserBday", "1");//ZalleVoPartyVideo
		 intent.putExtra("isDownload", "0");//ZalleVoPartyVideo
		 intent.putExtra("friendId", friendId);
		 intent.putExtra("friendName", friendName);
		 intent.putExtra("imageURL", imageUrl);
		
		Log.e("-----------","--------------");
		
		Log.e("------friendId-------","-------friendId-------" + friendId);
		Log.e("------friendName-----","--------friendName-----" + friendName);
		Log.e("-----imageURL------","-----imageURL------" + imageUrl);

		Log.e("-----------","--------------");
		
		// NEW_TASK lets an activity start from a service context; CLEAR_TASK, which needs
		// NEW_TASK, clears any existing task so the activity opens as its root.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK );


		// The request code is the notification id, so each notification keeps its own
		// PendingIntent with its own push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_COUNT,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        
        
        
        Notification notification = new Notification(icon, msg, when);
        notification.setLatestEventInfo(context, title, msg, contentIntent);

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        
        notification.flags |= Notification.FLAG_INSISTENT;
        
        // AUTO_CANCEL removes the notification once tapped; INSISTENT repeats its alert until it
        // is cancelled.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds

        long[] pattern = {0, 100, 1500};

        // The pattern waits 0 ms, vibrates 100 ms, then pauses 1500 ms; repeat index -1 plays it
        // once.
        v.vibrate(pattern, -1);
        

        // Posting before the increment keeps this id equal to the request code given to the
        // PendingIntent above.
        notificationManager.notify(NOTIFICATION_COUNT, notification);
        NOTIFICATION_COUNT++;
    }

	
	
    

	@Override
    public void onDestroy() {
		System.gc();
		super.onDestroy();
    }   
    

}
