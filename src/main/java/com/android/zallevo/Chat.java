/*
 * Shows and runs the conversation with one friend. onCreate reads the user id from preferences and
 * the friend from the intent extras, wires the buttons, then loads the thread once on a worker
 * thread. onResume starts a Timer that calls fetch again every 3 s, and onPause cancels it.
 * Network calls run off the UI thread, while listData is changed only inside runOnUiThread blocks,
 * so worker threads check knownIds instead of the list. listChanged keeps the rows in id order and
 * moves sinceId, which every fetch reads.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zallevo.common.ChatModel;
import com.android.zallevo.common.FileHandeling;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conversation with one friend: loads it, polls for newer messages while shown, marks the
 * friend's messages as seen and sends text, gallery pictures and gallery videos.
 */
public class Chat extends Activity {

	static final int PICK_IMAGE = 101;
	static final int PICK_VIDEO = 102;
	/**
	 * Delay before the first poll and between polls, in milliseconds. Timer runs its tasks one
	 * after another on one thread, so a slow fetch pushes the next poll back.
	 */
	static final int POLL_MS = 3000;
	static final String BLOCK_MSG = "You can not send message to this user.";

	TextView header;
	ListView chat_list;
	EditText message_edt;
	Button send_btn, photo_btn, video_btn;

	String UserId, friend_id, friend_name, friend_image, isBlock;
	int user_index;
	MyClass myclass;
	ProgressDialog pd;
	Timer timer;
	ChatAdapter chatAdapter;
	ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
	/** Ids already in listData, so the polling thread can tell new rows without touching it. */
	final Set<String> knownIds = Collections.synchronizedSet(new HashSet<String>());
	/** Id the next poll asks after; kept below own messages not yet seen so their ticks update. */
	volatile String sinceId = "0";
	/**
	 * Set once the first load has merged, or at once when there is no connection. The timer skips
	 * polls until then, so a poll can't race the first fetch, which is the one that closes the
	 * progress dialog.
	 */
	volatile boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		myclass = new MyClass();

		SharedPreferences share = getSharedPreferences("user_id_share", MODE_PRIVATE);
		UserId = share.getString("UserId", "0");
		Intent i = getIntent();
		friend_id = myclass.checkNull(i.getStringExtra("friend_id"));
		friend_name = myclass.checkNull(i.getStringExtra("friend_name"));
		friend_image = i.getStringExtra("friend_image");
		// Only the trimmed value "1" counts as blocked.
		isBlock = myclass.checkNull(i.getStringExtra("isBlock")).trim();
		user_index = i.getIntExtra("user_index", -1);

		header = (TextView) findViewById(R.id.textView_title_chat);
		chat_list = (ListView) findViewById(R.id.listView_chat);
		message_edt = (EditText) findViewById(R.id.editText_chat_message);
		send_btn = (Button) findViewById(R.id.button_send);
		photo_btn = (Button) findViewById(R.id.button_photo);
		video_btn = (Button) findViewById(R.id.button_video);

		header.setText(friend_name);
		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));

		chatAdapter = new ChatAdapter(listData, this, this, friend_image, friend_id);
		chat_list.setDivider(null);
		chat_list.setAdapter(chatAdapter);

		if (isBlock.equals("1")) {
			// Nothing can be typed; the buttons stay tappable only to say why nothing is sent.
			message_edt.setEnabled(false);
			message_edt.setHint(BLOCK_MSG);
			send_btn.setAlpha(0.5f);
			photo_btn.setAlpha(0.5f);
			video_btn.setAlpha(0.5f);
		}

		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (blocked())
					return;
				String text = message_edt.getText().toString();
				if (text.trim().length() == 0)
					return;
				// The box is cleared at once. send puts the text back if there is no connection or
				// the send fails, but only if the box is still empty, so nothing typed meanwhile
				// is overwritten.
				message_edt.setText("");
				send("0", text, null);
			}
		});
		photo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!blocked())
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			}
		});
		video_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!blocked())
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
			}
		});

		if (!myclass.isConnected(getApplicationContext())) {
			loaded = true;
			errordialog(getResources().getString(R.string.no_internet));
		} else {
			// Not cancelable; fetch(true) dismisses it on the UI thread after merging its results.
			pd = ProgressDialog.show(this, "", "Please Wait...", true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					fetch(true);
				}
			}).start();
		}
	}

	/**
	 * Shows the block notice and returns true for a blocked friend. Each button checks it before
	 * sending, and so does onActivityResult, because a pick that has already started can still
	 * return.
	 */
	boolean blocked() {
		if (isBlock.equals("1")) {
			errordialog(BLOCK_MSG);
			return true;
		}
		return false;
	}

	/**
	 * Runs off the UI thread: asks for the messages after sinceId, marks the friend's ones as seen
	 * and merges them into the list on the UI thread.
	 */
	void fetch(final boolean first) {
		UserFunctions userFunctions = new UserFunctions(getApplicationContext());
		// sinceId is read once here. A change made on the UI thread during this request affects
		// only the next poll.
		final JSONObject json = userFunctions.getChatMsg(UserId, friend_id, sinceId);
		final ArrayList<ChatModel> rows = new ArrayList<ChatModel>();
		try {
			// A null reply, or one without "results", yields no rows, so the merge below changes
			// nothing; only the first load then reports a timeout.
			JSONArray results = json == null ? null : json.optJSONArray("results");
			for (int n = 0; results != null && n < results.length(); n++) {
				JSONObject r = results.getJSONObject(n);
				ChatModel m = new ChatModel();
				m.setMessageId(r.optString("messageId"));
				m.setUserId(r.optString("senderId"));
				m.setMessage(r.optString("message"));
				m.setMessageType(r.optString("messageType", "0"));
				m.setDatetime(r.optString("datetime"));
				m.setIsViewed(r.optString("isViewed", "0"));
				// Read before anything is merged, so an own message's media is loaded only the
				// first time it arrives. Later polls that bring it back to update its tick skip
				// the download.
				boolean known = knownIds.contains(m.getMessageId());
				// A friend's message to this user that is not yet seen ("2") is marked seen on the
				// backend, and a missing receiverId counts as this user. The local row shows "2"
				// only if the backend answered "ok".
				if (m.getUserId().equals(friend_id) && UserId.equals(r.optString("receiverId", UserId))
						&& !m.getIsViewed().equals("2")) {
					JSONObject st = userFunctions.changeMsgStatus(m.getMessageId(), "2");
					if (st != null && st.optString("status").equalsIgnoreCase("ok"))
						m.setIsViewed("2");
				} else if (m.getUserId().equals(UserId) && !known) {
					// Media is found at the media_url resource plus the message id. For message
					// 57, type "1" is downloaded from <media_url>57.png, and type "2" keeps
					// <media_url>57.mp4 as its video.
					String media = getResources().getString(R.string.media_url) + m.getMessageId();
					if (m.getMessageType().equals("1"))
						m.setImage(download(media + ".png"));
					else if (m.getMessageType().equals("2"))
						m.setVideo(media + ".mp4");
				}
				rows.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				boolean added = false, changed = false;
				// Merges by id. A new id is appended and recorded in knownIds. For a known id only
				// the seen state is copied, so a poll never replaces a row's image or video.
				for (ChatModel m : rows) {
					ChatModel old = findRow(m.getMessageId());
					if (old == null) {
						listData.add(m);
						knownIds.add(m.getMessageId());
						added = true;
					} else if (!m.getIsViewed().equals(old.getIsViewed())) {
						old.setIsViewed(m.getIsViewed());
						changed = true;
					}
				}
				// Only a new row scrolls to the bottom; a tick change refreshes without moving the
				// list.
				if (added || changed)
					listChanged(added);
				loaded = true;
				if (first) {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					// Only the first load reports an empty reply. Polls fail silently and run
					// again after POLL_MS.
					if (json == null)
						errordialog(getResources().getString(R.string.time_out));
				}
			}
		});
	}

	/** Own pictures loaded from the backend: ChatAdapter shows own pictures from their bytes only. */
	byte[] download(String url) {
		// Returns null on any error or timeout (10 s to connect, 20 s per read), which leaves the
		// row without a picture. The id is known by then, so later polls do not fetch it again.
		try {
			URLConnection con = new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			try (InputStream is = con.getInputStream()) {
				return FileHandeling.convertStreamToByteArray(is);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Linear scan by id, and a row with a null id never matches. Call it only on the UI thread, as
	 * with listData.
	 */
	ChatModel findRow(String id) {
		for (ChatModel m : listData)
			if (m.getMessageId() != null && m.getMessageId().equals(id))
				return m;
		return null;
	}

	/**
	 * Refreshes the list and recomputes sinceId: the last message id, or just below the oldest own
	 * message the friend has not seen yet.
	 */
	void listChanged(boolean scroll) {
		// A poll may bring a friend's message older than one just sent: keep the rows in id order.
		Collections.sort(listData, new Comparator<ChatModel>() {
			public int compare(ChatModel a, ChatModel b) {
				// An id that is not a number compares as Long.MAX_VALUE, so it sorts after every
				// numeric id. Collections.sort is stable, so such rows keep their relative order.
				return Long.compare(idOf(a), idOf(b));
			}
		});
		// last is the highest numeric id. from is one below the lowest own unseen id, or -1 if
		// there is none.
		long last = 0, from = -1;
		for (ChatModel m : listData) {
			long id = idOf(m);
			if (id == Long.MAX_VALUE)
				continue;
			last = Math.max(last, id);
			// Example: ids 10 (friend), 11 (own, "0") and 12 (own, "2") give last 12 and from 10.
			// sinceId becomes "10", so the next poll brings back 11 and 12 and can update 11's
			// tick. Once 11 is seen, sinceId moves to "12".
			if (m.getUserId().equals(UserId) && !"2".equals(m.getIsViewed()) && (from < 0 || id - 1 < from))
				from = id - 1;
		}
		// An empty list, or one with only non-numeric ids, gives "0", so the next poll asks from
		// the start.
		sinceId = String.valueOf(from < 0 ? last : from);
		chatAdapter.notifyDataSetChanged();
		if (scroll && listData.size() > 0)
			chat_list.setSelection(listData.size() - 1);
	}

	long idOf(ChatModel m) {
		try {
			// Trims before parsing. A null, empty or non-numeric id falls back to Long.MAX_VALUE,
			// which listChanged skips.
			return Long.parseLong(m.getMessageId().trim());
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	/** Sends one message off the UI thread; media is read and encoded on that thread too. */
	void send(final String type, final String text, final Uri uri) {
		// type is "0" for text, "1" for a picture and "2" for a video; uri is read only for "1"
		// and "2".
		if (!myclass.isConnected(getApplicationContext())) {
			// Puts the cleared text back only if nothing new has been typed.
			if (type.equals("0") && message_edt.getText().length() == 0)
				message_edt.setText(text);
			errordialog(getResources().getString(R.string.no_internet));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String payload = text;
				byte[] image = null;
				String video = null;
				FileHandeling fh = new FileHandeling(Chat.this);
				if (!type.equals("0")) {
					String path = getPath(fh, uri);
					// For media the payload becomes the base64 file content, so any read or
					// encoding failure leaves it null and the send stops below.
					payload = null;
					try {
						if (type.equals("1")) {
							Bitmap bmp = path == null ? null : fh.getCompressBitmapFromPath(path);
							payload = bmp == null ? null : fh.getBase64FromBitmap(bmp);
							// The local row shows the same compressed bytes that were sent,
							// decoded back from the base64 string.
							if (payload != null)
								image = Base64.decode(payload, Base64.DEFAULT);
						} else if (path != null) {
							byte[] bytes = fh.convertFileToByteArray(new File(path));
							if (bytes != null && bytes.length > 0)
								payload = fh.getBase64FromByteArray(bytes);
							// The row plays the picked file from its local path, while a later
							// load through fetch would point at the backend URL.
							video = path;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (payload == null || payload.length() == 0) {
						// errordialog posts to the UI thread, so it can be called from this worker
						// thread.
						errordialog(type.equals("1") ? "Unable to read this picture." : "Unable to read this video.");
						return;
					}
				}
				JSONObject json = new UserFunctions(getApplicationContext()).sendChatMsg(UserId, friend_id, payload, type);
				final String messageId = json == null ? "" : json.optString("messageId");
				// Success needs a reply, a status of "ok" (any case, spaces trimmed) and a
				// non-empty messageId. Only then is a row added, so a failed send leaves no row
				// behind.
				if (json == null || !json.optString("status").trim().equalsIgnoreCase("ok") || messageId.length() == 0) {
					// No reply gives time_out, and a reply without success gives server_error. A
					// non-empty "message" from the backend overrides either one.
					String msg = getResources().getString(json == null ? R.string.time_out : R.string.server_error);
					if (json != null && json.optString("message").length() > 0)
						msg = json.optString("message");
					if (type.equals("0"))
						runOnUiThread(new Runnable() {
							public void run() {
								if (message_edt.getText().length() == 0)
									message_edt.setText(text);
							}
						});
					errordialog(msg);
					return;
				}
				final ChatModel m = new ChatModel();
				m.setMessageId(messageId);
				m.setUserId(UserId);
				m.setMessage(type.equals("0") ? text : "");
				m.setMessageType(type);
				// The backend's own time when it gives one (what a reload shows), else the device's.
				m.setDatetime(json.optString("datetime", myclass.setMessageTime()));
				m.setIsViewed("0");
				m.setImage(image);
				m.setVideo(video);
				runOnUiThread(new Runnable() {
					public void run() {
						// A poll may already have added this id by the time this runs; then the
						// poll's row is kept and only gets the local image or video.
						ChatModel old = findRow(messageId);
						if (old == null) {
							listData.add(m);
							knownIds.add(messageId);
						} else {
							// A poll got there first: keep its tick, add what only this side knows.
							old.setImage(m.getImage());
							old.setVideo(m.getVideo());
						}
						// Always scrolls. It also recomputes sinceId, which drops to just below
						// this message while it is unseen.
						listChanged(true);
					}
				});
			}
		}).start();
	}

	/**
	 * Prefers the path that FileHandeling resolves. It falls back to the Uri's own path only for
	 * file Uris or Uris with no scheme, since a content Uri's path is not a file path. An empty
	 * result becomes null.
	 */
	String getPath(FileHandeling fh, Uri uri) {
		String path = null;
		try {
			path = fh.getRealPathFromURI(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((path == null || path.length() == 0) && (uri.getScheme() == null || uri.getScheme().equals("file")))
			path = uri.getPath();
		return path == null || path.length() == 0 ? null : path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without data, does nothing.
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		if ((requestCode == PICK_IMAGE || requestCode == PICK_VIDEO) && !blocked())
			send(requestCode == PICK_IMAGE ? "1" : "2", "", data.getData());
	}

	protected void errordialog(final String errormsg) {
		// Can be called from any thread; a dialog that can't be shown is logged and dropped.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					new MyDialog(Chat.this).getMyDialoag(errormsg).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void myTimer() {
		// A fresh Timer is made on each resume, since onPause cancels the old one and a cancelled
		// Timer can't schedule again.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (loaded)
					fetch(false);
			}
		}, POLL_MS, POLL_MS);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// On return from the background, calls the online service once and clears the flag that
		// onStop set.
		if (Utils.isInBackGround(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(Chat.this);
		}
		myclass.Notification_receive(this, Chat.this);
		// Polling runs only between onResume and onPause.
		myTimer();
	}

	@Override
	protected void onPause() {
		// Cancelling stops further polls. A fetch already running on the timer thread still
		// finishes and merges.
		if (timer != null)
			timer.cancel();
		timer = null;
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Utils.isAppSentToBackground(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(Chat.this);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
