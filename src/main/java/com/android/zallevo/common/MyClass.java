/*
 * Groups helpers used across the app: a connectivity check, circular bitmap cropping, font loading
 * from assets, a ZalleVoCache folder on external storage, a one-time copy of the bundled database,
 * and distance and timestamp formatting. The static holder class is the only shared state:
 * Notification_receive fills it and its timer task reads it until Notification_receive_cancle
 * stops it. repDis fetches a distance through UserFunctions on a worker thread and hands it to
 * convDis on the UI thread.
 */
package com.android.zallevo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.format.Time;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.Home;
import com.android.zallevo.WinkleFriendDetail;
import com.zallevo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyClass {
	/**
	 * Refreshes NetworkReceiver's static flags from the active network before reading them, so the
	 * result reflects this moment rather than the last broadcast.
	 */
	public boolean isConnected(Context mainactivity) {
		NetworkReceiver nr = new NetworkReceiver();
		nr.updateConnection(mainactivity);

		// Check if Network is Connected
		if (NetworkReceiver.mobileConnected || NetworkReceiver.wifiConnected) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws the source through a clamped shader onto a new transparent bitmap of the same size, so
	 * only pixels inside the circle are kept. The radius is half the width: a 200x100 bitmap gets
	 * a circle of radius 100 centred at (100, 50), cut off at the top and bottom.
	 */
	public Bitmap getRoundBitmap(Bitmap myBitmap) {
		Bitmap circleBitmap = Bitmap.createBitmap(myBitmap.getWidth(),
				myBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(myBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		paint.setShader(shader);

		Canvas c = new Canvas(circleBitmap);
		c.drawCircle(myBitmap.getWidth() / 2, myBitmap.getHeight() / 2,
				myBitmap.getWidth() / 2, paint);

		return circleBitmap;
	}

	/**
	 * Deletes the files directly inside the folder makeDir creates; if the folder is missing,
	 * listFiles returns null and the resulting exception is only printed.
	 */
	public void clearCache(Context context) {
		try {
			File cacheDir = new File(
					Environment.getExternalStorageDirectory(), "ZalleVoCache");

			for (File file : cacheDir.listFiles()) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Typeface helvetica_neue_bold(Context con) {
		Typeface tf = Typeface.createFromAsset(con.getAssets(),
				"helvetica_neue_bold.ttf");
		return tf;
	}

	public Typeface helvetica_neue_light(Context con) {
		Typeface tf = Typeface.createFromAsset(con.getAssets(),
				"helvetica_neue_light.ttf");
		return tf;
	}

	public Typeface helvetica_neue(Context con) {
		Typeface tf = Typeface.createFromAsset(con.getAssets(),
				"helvetica_neue.ttf");
		return tf;
	}

	public Typeface helvetica_neue_ultralight(Context con) {
		Typeface tf = Typeface.createFromAsset(con.getAssets(),
				"helvetica_neue_ultralight.ttf");
		return tf;
	}

	public Typeface museosans_100(Context con) {
		Typeface tf = Typeface
				.createFromAsset(con.getAssets(), "museosans_100.otf");
		return tf;
	}

	public File makeDir(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"ZalleVoCache");
		// if directory does not exist, create it
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public File makeDir() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"ZalleVoCache");
		// if directory does not exist, create it
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Static state shared by all MyClass instances and the timer task: the value seen when polling
	 * began, the last value that produced a toast, and the running timer.
	 */
	static class holder {
		static String same_count;
		static String notification_count;
		static Timer timer;
	}

	/**
	 * Checks Home.notification every 10000 ms from now and toasts only when it differs from the
	 * starting snapshot, is not "0", and is numerically above the last toasted count. Example:
	 * starting at "2", a change to "3" shows the toast and records "3", so later ticks stay silent
	 * until the value rises again.
	 */
	public void Notification_receive(final Context context, final Activity activity) {

		holder.same_count = Home.notification;
		holder.notification_count = "0";
		holder.timer = new Timer();
		holder.timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {

				if (holder.same_count != null) {
					if (!holder.same_count.equals(Home.notification)) {

						if (!Home.notification.equals(null)
								&& !Home.notification.equals("0")
								&& !Home.notification
										.equals(holder.notification_count)) {

							if (Integer.parseInt(holder.notification_count) < Integer
									.parseInt(Home.notification)) {
								
								// Toasts must be shown on the UI thread, so the activity posts the
								// toast and the count update together.
								activity.runOnUiThread(new Runnable() {	
									public void run() {
									
										Toast.makeText(context, "Some one want to Winkle Meet.",Toast.LENGTH_SHORT).show();
								        
										holder.notification_count = Home.notification;
									}
								});
							}
						}
					}
				}
			}
		}, 0, 10000);
	}

	/**
	 * Stops the timer stored by the latest Notification_receive call; the null check covers
	 * calling this before any polling started.
	 */
	public void Notification_receive_cancle() {
		if (holder.timer != null) {
			holder.timer.cancel();
		}
	}

	@SuppressLint("SdCardPath")
	public void copyDataBase(Context context) throws IOException {
		try {
			File databaseFile = new File("/data/data/" + context.getPackageName()
					+ "/databases/"
					+ context.getResources().getString(R.string.db_name));
			if (databaseFile.exists()) {
				// do nothing database already exist
			} else {
					File file = new File("/data/data/" + context.getPackageName()
							+ "/databases/");
					// FileOutputStream does not create missing parent folders, so the directory
					// must exist first.
					if (!file.exists())
						file.mkdirs();

					// Open your local db as the input stream
					InputStream myInput = context.getAssets().open(
							context.getResources().getString(R.string.db_name));

					// Path to the just created empty db
					String outFileName = "/data/data/" + context.getPackageName()
							+ "/databases/"
							+ context.getResources()
									.getString(R.string.db_name);

					// Open the empty db as the output stream
					OutputStream myOutput = new FileOutputStream(outFileName);

					// transfer bytes from the input file to the
					// output file
					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}

					// Close the streams
					myOutput.flush();
					myOutput.close();
					myInput.close();
				}
		} catch (Exception e) {
			// A failed copy leaves no partial database, so the next call copies it again.
			new File("/data/data/" + context.getPackageName() + "/databases/"
					+ context.getResources().getString(R.string.db_name)).delete();
			throw e;
		}
	}
	public String checkNull(String v){
		return v == null ? "" : v;
	}
	public byte[] checkBlobNull(byte[] v){
		return v == null ? null : v;
	}
	/**
	 * Month is zero-based in Time, hence the +1; fields are not zero-padded, so 9:05:07 is written
	 * as 9:5:7.
	 */
	public String setMessageTime() {
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		return today.year + "-" + (today.month + 1) + "-" + today.monthDay
				+ " " + today.hour + ":" + today.minute + ":" + today.second;
	}
	/**
	 * Sets disTxt and returns kilometres, or 0 below 1000 or on unparsable input. The int division
	 * happens before the cast, so 2500 shows "2.0 km away"; 350 shows "350 m away" and 0 shows
	 * "100 m away".
	 */
	public double convDis(String strDis,TextView disTxt){
		
		  double finDis = 0; 
		  try{ 
			  int i=Integer.parseInt(strDis); 
			  if(i>=1000){
				  finDis= (double)(i/1000); 
				  disTxt.setText(finDis+" km away"); 
			  }else{ 
				  if(i==0){ 
					  disTxt.setText("100 m away"); 
				  }else{ 
					  disTxt.setText(i+" m away"); 
				  } 
			  } 
		  }catch(Exception ex){ 
			  ex.printStackTrace(); 
		 }		
		 return finDis;
	}
	/**
	 * Requests the distance to friend_id from the latitude and longitude saved in user_id_share
	 * ("0" if absent) on a new thread. An integer reply is stored in
	 * WinkleFriendDetail.distance_int, and the text view is updated on the UI thread: blanked for
	 * an empty value, otherwise formatted by convDis.
	 */
	public void repDis(final String friend_id,final Activity activity, final Context context, final TextView Distance_txt) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences user_id_share = context
				.getSharedPreferences("user_id_share",
						Context.MODE_PRIVATE);
		final String Latitude = user_id_share.getString("latitude", "0");
		final String Longitude = user_id_share.getString("longitude","0");
		params.add(new BasicNameValuePair("mode", "getDistance"));
		params.add(new BasicNameValuePair("friend_id", friend_id));
		params.add(new BasicNameValuePair("latitude", Latitude));
		params.add(new BasicNameValuePair("longitude", Longitude));
		new Thread(new Runnable() {

			public void run() {

				UserFunctions userFunction = new UserFunctions(context);
				JSONObject json = userFunction.CommonObject(params);
				if (json != null) {
					try {
						if (json.has("distance")) {
							final String results = json.getString("distance");
							// A non-integer distance leaves distance_int unchanged but still goes
							// on to the text update below.
							try{
								WinkleFriendDetail.distance_int = Integer
										.parseInt(results);
							}catch(Exception ex){
							}
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										if (results.trim().equals("")) {
											Distance_txt.setText("");
										} else {
											convDis(results, Distance_txt);
										}
									} catch (Exception ex) {
											ex.printStackTrace();
									}
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}).start();
	}	
}
