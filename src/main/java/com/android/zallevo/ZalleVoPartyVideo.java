/*
 * Birthday video screen with two modes, chosen once in onCreate by the isUserBday extra. In list
 * mode it loads the wish videos for friendId on a worker thread and fills alPartyVideo on the UI
 * thread. Each row can then play its video, from a saved copy when one exists, or download it. In
 * wish mode it shows the friend and starts the camera to record up to 30 s into one fixed file. It
 * keeps that file's path across recreation and uploads it as a multipart request. Both network
 * paths show pd while running and close it through dismissProgress.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.common.FileHandeling;
import com.android.zallevo.common.ImageLoader;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.OldDownloadFileAsync;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Birthday videos. With isUserBday "0" it lists the wish videos sent to friendId (the user
 * himself), plays them and, where isDownload is "1", downloads them. With isUserBday "1" it shows
 * the friend, records a wish video and sends it to that friend.
 */
public class ZalleVoPartyVideo extends Activity {

	/**
	 * Request code that onActivityResult matches for the camera's reply.
	 */
	static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 300;
	private static final String VIDEO_DIRECTORY_NAME = "ZalleVo";

	TextView header, FriendName_txt;
	ImageView Friend_img;
	ListView PartyVideo_list;
	LinearLayout Friend_layout;
	Button Record_btn, Send_btn;
	MyClass myclass;
	ImageLoader imageLoader;
	ProgressDialog pd;
	String UserId, isUserBday, friendId, friendName, imageURL, isDownload;
	ArrayList<ZalleVoPartyVideoModel> alPartyVideo;
	PartyVideoAdapter partyVideoAdapter;
	/**
	 * Where the camera is told to write. It is set before the camera starts and kept across
	 * recreation by onSaveInstanceState.
	 */
	Uri fileUri;
	/**
	 * Path of a finished recording. It stays null until the camera returns RESULT_OK, and
	 * sendPartyVideo refuses to send without it.
	 */
	String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_video);
		myclass = new MyClass();
		imageLoader = new ImageLoader(ZalleVoPartyVideo.this);
		alPartyVideo = new ArrayList<ZalleVoPartyVideoModel>();

		Intent intent = getIntent();
		isUserBday = myclass.checkNull(intent.getStringExtra("isUserBday"));
		friendId = myclass.checkNull(intent.getStringExtra("friendId"));
		friendName = myclass.checkNull(intent.getStringExtra("friendName"));
		imageURL = myclass.checkNull(intent.getStringExtra("imageURL"));
		isDownload = myclass.checkNull(intent.getStringExtra("isDownload"));
		SharedPreferences share = getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
		// Only wish mode uses UserId, as the sender of the upload.
		UserId = share.getString("UserId", "");

		header = (TextView) findViewById(R.id.textView_title_profile);
		PartyVideo_list = (ListView) findViewById(R.id.listView_party_video);
		Friend_layout = (LinearLayout) findViewById(R.id.layout_party_friend);
		Friend_img = (ImageView) findViewById(R.id.imageView_party_friend);
		FriendName_txt = (TextView) findViewById(R.id.textView_party_friend_name);
		Record_btn = (Button) findViewById(R.id.button_record_video);
		Send_btn = (Button) findViewById(R.id.button_send_video);
		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));

		if (isUserBday.equals("1")) {
			header.setText("Birthday Wish");
			PartyVideo_list.setVisibility(View.GONE);
			Friend_layout.setVisibility(View.VISIBLE);
			FriendName_txt.setText(friendName);
			// The round placeholder shows until ImageLoader replaces it with the friend's picture.
			Friend_img.setImageBitmap(myclass.getRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_img)));
			Friend_img.setTag(imageURL);
			imageLoader.DisplayImage(imageURL, ZalleVoPartyVideo.this, Friend_img, 200, true);
			Record_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordVideo();
				}
			});
			Send_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPartyVideo();
				}
			});
		} else {
			header.setText("Birthday Videos");
			Friend_layout.setVisibility(View.GONE);
			PartyVideo_list.setDivider(null);
			// The adapter exists only in list mode; wish mode never touches it.
			partyVideoAdapter = new PartyVideoAdapter();
			PartyVideo_list.setAdapter(partyVideoAdapter);
			Find_PartyVideoList();
		}
	}

	/** Loads the wish videos sent to friendId (mode PartyVideoList). */
	void Find_PartyVideoList() {
		// Called once from onCreate in list mode. Without a connection it shows the notice and
		// leaves the list empty.
		if (!myclass.isConnected(getApplicationContext())) {
			errordialog(getResources().getString(R.string.no_internet));
			return;
		}
		pd = ProgressDialog.show(ZalleVoPartyVideo.this, "", "Please Wait...", true, false);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "PartyVideoList"));
		// friendId, not UserId, is sent as user_id, so the list holds the wishes sent to that id.
		params.add(new BasicNameValuePair("user_id", friendId));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject json = new UserFunctions(getApplicationContext()).CommonObject(params);
				final ArrayList<ZalleVoPartyVideoModel> rows = new ArrayList<ZalleVoPartyVideoModel>();
				String msg = null;
				try {
					// The outcome picks one message. No reply gives server_error. A reply without
					// "results", or with an empty array, gives its "message" or "No video found.".
					// Any parse error empties rows and gives time_out.
					if (json == null) {
						msg = getResources().getString(R.string.server_error);
					} else if (json.has("results")) {
						JSONArray results = json.getJSONArray("results");
						for (int i = 0; i < results.length(); i++) {
							JSONObject j = results.getJSONObject(i);
							ZalleVoPartyVideoModel model = new ZalleVoPartyVideoModel();
							// getString throws for a missing key, so one bad entry drops the whole
							// list through the catch below.
							model.setFriendId(j.getString("friendId"));
							model.setFriendName(j.getString("friendName"));
							model.setFriendProPic(j.getString("imageURL"));
							model.setWishTime(j.getString("wishTime"));
							model.setVideoURL(j.getString("videoURL"));
							// Every row copies the screen's isDownload extra, and the adapter
							// shows Download only where it is "1".
							model.setIsDownloaded(isDownload);
							rows.add(model);
						}
					}
					if (msg == null && rows.isEmpty()) {
						msg = json.optString("message", "No video found.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					rows.clear();
					msg = getResources().getString(R.string.time_out);
				}
				final String message = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						// Rows are added even when a message is shown; after an error, rows is
						// empty.
						alPartyVideo.addAll(rows);
						partyVideoAdapter.notifyDataSetChanged();
						if (message != null) {
							new MyDialog(ZalleVoPartyVideo.this).getMyDialoag(message).show();
						}
					}
				});
			}
		}).start();
	}

	void playVideo(ZalleVoPartyVideoModel model) {
		// getSdcardFilePath answers "NO" when no saved copy matches, and then the remote URL is
		// streamed; otherwise the local file is played.
		String path = FileHandeling.getSdcardFilePath(model.getVideoURL());
		Intent i = new Intent(ZalleVoPartyVideo.this, VideoViewActivity.class);
		i.putExtra("videopath", path.equals("NO") ? model.getVideoURL() : path);
		startActivity(i);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	/** Saved as "<sender>_<URL's last segment>", the last "_" part that FileHandeling.getSdcardFilePath compares. */
	void downloadVideo(ZalleVoPartyVideoModel model) {
		// Trimmed before splitting, so trailing spaces don't end up in the name. For friendId "7"
		// and a URL ending in "/v/abc.mp4", the file is named "7_abc.mp4".
		String[] parts = model.getVideoURL().trim().split("/");
		new OldDownloadFileAsync(ZalleVoPartyVideo.this, model.getFriendId() + "_" + parts[parts.length - 1]).execute(model.getVideoURL());
	}

	void recordVideo() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			fileUri = Uri.fromFile(getOutputMediaFile());
			// Quality 1 asks for high quality, and the limit caps the recording at 30 seconds.
			// EXTRA_OUTPUT makes the camera write to fileUri.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// Given ClipData, startActivity keeps the file Uri as it is instead of asking the media
			// store for a content Uri (which fails where no media provider runs).
			intent.setClipData(ClipData.newRawUri("", fileUri));
			// Grants the camera app read and write access to the output Uri carried in the
			// ClipData.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// Thrown by startActivityForResult when no app handles video capture.
			Toast.makeText(ZalleVoPartyVideo.this, "Sorry! Your device can't record video", Toast.LENGTH_SHORT).show();
		}
	}

	private static File getOutputMediaFile() {
		// Every recording goes to Pictures/ZalleVo/Winkle_Meet_Party_Video.mp4 in shared storage,
		// so a new recording replaces the last one. mkdirs does nothing when the folder already
		// exists.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), VIDEO_DIRECTORY_NAME);
		dir.mkdirs();
		return new File(dir, "Winkle_Meet_Party_Video.mp4");
	}

	/** Uploads the recorded video for friendId (mode sendPartyVideo). */
	void sendPartyVideo() {
		// The file is checked again here because the saved path can outlive the file.
		if (videoPath == null || !new File(videoPath).exists()) {
			errordialog("Please record a video first");
			return;
		}
		if (!myclass.isConnected(getApplicationContext())) {
			errordialog(getResources().getString(R.string.no_internet));
			return;
		}
		pd = ProgressDialog.show(ZalleVoPartyVideo.this, "", "Please Wait...", true, false);
		final File video = new File(videoPath);
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				JSONObject json = null;
				try {
					// Browser-compatible multipart with three text fields plus the video as the
					// "videoupload" file part, sent through SetProfile.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("mode", new StringBody("sendPartyVideo"));
					entity.addPart("user_id", new StringBody(UserId));
					entity.addPart("friend_id", new StringBody(friendId));
					entity.addPart("videoupload", new FileBody(video));
					json = new UserFunctions(getApplicationContext()).SetProfile(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject reply = json;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						// Only a status of "ok" (any case) closes the screen, after a toast with
						// the backend's message. Otherwise its "message" is shown if present.
						if (reply != null && reply.optString("status").equalsIgnoreCase("ok")) {
							Toast.makeText(ZalleVoPartyVideo.this, reply.optString("message"), Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
						} else {
							errordialog(reply != null && reply.has("message") ? reply.optString("message") : getResources().getString(R.string.server_error));
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// fileUri, not data, supplies the result: the camera was told where to write, and fileUri
		// survives recreation through the saved state.
		if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
			if (resultCode == RESULT_OK && fileUri != null) {
				videoPath = fileUri.getPath();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "User cancelled video recording", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This activity may be recreated while the camera is open, and both values are needed
		// afterwards to pick up and send the recording.
		outState.putParcelable("file_uri", fileUri);
		outState.putString("video_path", videoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("file_uri");
		videoPath = savedInstanceState.getString("video_path");
	}

	protected void errordialog(final String errormsg) {
		// Posts to the UI thread and closes the progress dialog before showing the message, so an
		// error always ends the wait.
		runOnUiThread(new Runnable() {
			public void run() {
				dismissProgress();
				new MyDialog(ZalleVoPartyVideo.this).getMyDialoag(errormsg).show();
			}
		});
	}

	void dismissProgress() {
		try {
			// pd is null until the first request, and dismissing may throw once the dialog or
			// screen is gone; all such errors are ignored.
			pd.dismiss();
		} catch (Exception e) {}
	}

	static class PartyVideoHolder {
		ImageView picture;
		TextView name, time;
		Button play, download;
	}

	/** One row per wish video: sender's picture, name, time, Play and (isDownload "1") Download. */
	class PartyVideoAdapter extends BaseAdapter {
		public int getCount() { return alPartyVideo.size(); }

		public Object getItem(int pos) { return alPartyVideo.get(pos); }

		public long getItemId(int pos) { return pos; }

		public View getView(int position, View convertView, ViewGroup parent) {
			PartyVideoHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ZalleVoPartyVideo.this).inflate(R.layout.style_party_video, parent, false);
				holder = new PartyVideoHolder();
				holder.picture = (ImageView) convertView.findViewById(R.id.imageView_party_pic);
				holder.name = (TextView) convertView.findViewById(R.id.textView_party_name);
				holder.time = (TextView) convertView.findViewById(R.id.textView_party_time);
				holder.play = (Button) convertView.findViewById(R.id.button_party_play);
				holder.download = (Button) convertView.findViewById(R.id.button_party_download);
				convertView.setTag(holder);
			} else {
				holder = (PartyVideoHolder) convertView.getTag();
			}
			// Listeners are set again on every call because a recycled row may have shown another
			// entry.
			final ZalleVoPartyVideoModel model = alPartyVideo.get(position);
			holder.name.setText(model.getFriendName());
			holder.time.setText(model.getWishTime());
			// Reset to the placeholder first, so a recycled row doesn't keep the previous sender's
			// picture while the new one loads.
			holder.picture.setImageResource(R.drawable.user_img);
			holder.picture.setTag(model.getFriendProPic());
			imageLoader.DisplayImage(model.getFriendProPic(), ZalleVoPartyVideo.this, holder.picture, 100, true);
			holder.play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playVideo(model);
				}
			});
			// Visibility is set both ways because recycled rows carry the previous row's state.
			holder.download.setVisibility("1".equals(model.getIsDownloaded()) ? View.VISIBLE : View.GONE);
			holder.download.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					downloadVideo(model);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	protected void onPause() {
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Utils.isAppSentToBackground(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(ZalleVoPartyVideo.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Locks portrait and, on return from the background, calls the online service once.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (Utils.isInBackGround(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(ZalleVoPartyVideo.this);
		}
		myclass.Notification_receive(this, ZalleVoPartyVideo.this);
	}
}
