/*
 * Drives the Chat and ChatHistory screens under Robolectric against the backend reached through
 * post, and checks what each screen shows against what the backend holds. The static helpers wrap
 * two backend modes, sendChatMessage and getChatMessageNew, and read list rows by asking the
 * ListView's adapter to build the view at a position, so assertions see a row as the adapter
 * renders it. Each test creates fresh users, logs one in, and builds the activity with the extras
 * the app itself passes. It then polls with waitFor until loading, sending or status changes
 * appear. Each controller is paused, stopped and destroyed before its test ends.
 */
package com.android.zallevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zallevo.common.FileHandeling;
import com.zallevo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTest {

	static String send(String from, String to, String msg, String type) {
		// Returns the new message's id, or an empty string when the response has no messageId,
		// since optString does not throw. The history test below expects type "1" to be listed as
		// "image" and type "2" as "video".
		return post("mode", "sendChatMessage", "userId", from, "receiverId", to, "message", msg, "type", type).optString("messageId");
	}

	/** The messages between a and b as the backend holds them (asked as their sender, so nothing changes). */
	static JSONArray held(String a, String b) throws Exception {
		// lastMessageId "0" is passed so the whole conversation comes back; the send test relies
		// on this when it expects exactly three messages.
		return post("mode", "getChatMessageNew", "userId", a, "friendId", b, "lastMessageId", "0").getJSONArray("results");
	}

	static byte[] get(String url) throws Exception {
		// Reads the whole response body into memory so uploaded media can be compared byte for
		// byte with what was sent.
		return FileHandeling.convertStreamToByteArray(new URL(url).openStream());
	}

	static View row(Activity a, int list, int i) {
		ListView l = a.findViewById(list);
		// Passing null as the convertView makes the adapter inflate a fresh row on each call, so
		// every call reflects the adapter's current data rather than a view taken earlier.
		return l.getAdapter().getView(i, null, l);
	}

	static TextView tv(View v, int id) {
		return v.findViewById(id);
	}

	static int tick(Activity a, int i) {
		// Returns the resource id the ivIsViewed drawable was created from, read through its
		// Robolectric shadow. Tests compare it with single_tick, dubble_tick and bubble_blue_tick
		// to follow a message from sent to seen.
		return shadowOf(((ImageView) row(a, R.id.listView_chat, i).findViewById(R.id.ivIsViewed)).getDrawable()).getCreatedFromResId();
	}

	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.listView_chat)).getAdapter().getCount();
	}

	/** Opens Chat as WinkleFriendDetail does, for the user `me`. */
	static ActivityController<Chat> open(String me, String friend, String isBlock) {
		// The empty latitude and longitude are enough here because the chat screens are not
		// checked for distance.
		logIn(me, "", "");
		Intent i = new Intent(app(), Chat.class).putExtra("friend_id", friend).putExtra("friend_name", "Bob")
				.putExtra("friend_image", app().getString(R.string.image_URl) + friend + ".png").putExtra("isBlock", isBlock);
		// setup runs the activity through create, start and resume, so its first load starts
		// before this returns.
		return Robolectric.buildActivity(Chat.class, i).setup();
	}

	@Test
	public void chatHistoryListsTheNewestMessageOfEachConversationAndOpensChat() throws Exception {
		String me = newUser("Me"), ann = newUser("Ann"), bob = newUser("Bob"), cid = newUser("Cid");
		send(me, ann, "old", "0");
		send(ann, me, "Hello me", "0");
		// Only Bob's picture is set to status 2, while Ann's text is left alone; the colour check
		// below relies on that difference.
		post("mode", "changeMessageStatus", "messageId", send(bob, me, Base64.encodeToString(new byte[] { 1, 2 }, 0), "1"), "status", "2");
		send(me, cid, Base64.encodeToString(new byte[] { 3, 4 }, 0), "2");
		// Blocking Cid here is why her row must later open Chat with isBlock "1".
		post("mode", "Blockuser", "user_id", me, "friend_id", cid, "block_status", "1");
		logIn(me, "", "");
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		home.get().findViewById(R.id.button_chat_history).performClick();
		ChatHistory h = next(home.get(), ChatHistory.class);
		// Three rows for four messages shows that each conversation is listed once, so Ann's two
		// messages collapse into one row.
		waitFor(() -> ((ListView) h.findViewById(R.id.listView_Chat_history)).getAdapter().getCount() == 3);
		// Rows come newest first: the message to Cid was sent last and Ann's first. Media messages
		// show a word instead of their Base64 payload.
		String[][] want = { { "Cid", "video" }, { "Bob", "image" }, { "Ann", "Hello me" } };
		// Only Ann's row, whose newest message came from her and was left at its first status, is
		// yellow. The message Me sent and Bob's message at status 2 are white.
		int[] colour = { Color.WHITE, Color.WHITE, Color.YELLOW };
		for (int i = 0; i < 3; i++) {
			View r = row(h, R.id.listView_Chat_history, i);
			assertEquals(want[i][0], tv(r, R.id.textView_name).getText().toString());
			assertEquals(want[i][1], tv(r, R.id.textView_message).getText().toString());
			assertEquals(colour[i], tv(r, R.id.textView_message).getCurrentTextColor());
		}
		// Row 1 is not clicked, so its entry stays null. The third value is the isBlock extra Chat
		// should receive.
		String[][] opens = { { cid, "Cid", "1" }, null, { ann, "Ann", "0" } };
		for (int i : new int[] { 0, 2 }) {
			row(h, R.id.listView_Chat_history, i).findViewById(R.id.bg_layout).performClick();
			// getNextStartedActivity removes the intent it returns, so each click in the loop is
			// checked against its own intent.
			Intent chat = shadowOf(h).getNextStartedActivity();
			assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
			assertEquals(opens[i][0], chat.getStringExtra("friend_id"));
			assertEquals(opens[i][1], chat.getStringExtra("friend_name"));
			assertEquals(opens[i][2], chat.getStringExtra("isBlock"));
		}
		home.pause().stop().destroy();
	}

	@Test
	public void chatSendsTextPicturesAndVideosAndTicksSentDeliveredSeen() throws Exception {
		String a = newUser("Ann"), b = newUser("Bob");
		ActivityController<Chat> ca = open(a, b, "0");
		Chat chat = ca.get();
		assertEquals("Bob", text(chat, R.id.textView_title_chat));
		((EditText) chat.findViewById(R.id.editText_chat_message)).setText("Hi Bob");
		chat.findViewById(R.id.button_send).performClick();
		waitFor(() -> rows(chat) == 1);
		View mine = row(chat, R.id.listView_chat, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.me_layout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.you_layout).getVisibility());
		assertEquals("Hi Bob", tv(mine, R.id.me_msg).getText().toString());
		// Right after sending, and before Bob fetches anything, the message shows a single tick.
		assertEquals(R.drawable.single_tick, tick(chat, 0));
		// Bob's device fetches it: delivered
		JSONArray got = post("mode", "getChatMessageNew", "userId", b, "friendId", a, "lastMessageId", "0").getJSONArray("results");
		assertEquals("Hi Bob", got.getJSONObject(0).getString("message"));
		assertEquals(a, got.getJSONObject(0).getString("senderId"));
		// The screen has to notice the delivery by itself, so the test polls until the double tick
		// appears.
		waitFor(() -> tick(chat, 0) == R.drawable.dubble_tick);

		chat.findViewById(R.id.button_photo).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker result is a file URI; the screen uploads that picture and adds it as the
		// second row.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("send.png"))));
		waitFor(() -> rows(chat) == 2);
		chat.findViewById(R.id.button_video).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		File clip = new File(app().getCacheDir(), "clip.mp4");
		// The bytes only have to survive the round trip, so they need not be a playable video.
		byte[] clipBytes = "not really an mp4 but bytes".getBytes();
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(clipBytes);
		}
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		waitFor(() -> rows(chat) == 3);
		// Asking as the sender leaves the message statuses unchanged.
		JSONArray all = held(a, b);
		assertEquals(3, all.length());
		String media = app().getString(R.string.media_url);
		// Uploaded media is stored under media_url + messageId + extension. The stored PNG, once
		// decoded, must match the bitmap shown in Ann's row.
		byte[] png = get(media + all.getJSONObject(1).getString("messageId") + ".png");
		Bitmap shown = ((BitmapDrawable) ((ImageView) row(chat, R.id.listView_chat, 1).findViewById(R.id.me_image_attch)).getDrawable()).getBitmap();
		assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(shown));
		assertArrayEquals(clipBytes, get(media + all.getJSONObject(2).getString("messageId") + ".mp4"));

		// Bob opens the chat: Ann's messages on his "you" side, and they become seen
		ActivityController<Chat> cb = open(b, a, "0");
		Chat bob = cb.get();
		// Bob's screen loads all three messages, which makes them seen.
		waitFor(() -> rows(bob) == 3);
		View r = row(bob, R.id.listView_chat, 0);
		assertEquals(View.GONE, r.findViewById(R.id.me_layout).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.you_layout).getVisibility());
		assertEquals("Hi Bob", tv(r, R.id.you_msg).getText().toString());
		r = row(bob, R.id.listView_chat, 1);
		assertEquals(View.VISIBLE, r.findViewById(R.id.you_image_attch).getVisibility());
		// A picture row shows the image view and hides the text view.
		assertEquals(View.GONE, r.findViewById(R.id.you_msg).getVisibility());
		// The test waits until the backend marks the last message as seen (isViewed "2") before it
		// checks Ann's ticks.
		waitFor(() -> held(a, b).getJSONObject(2).getString("isViewed").equals("2"));
		// Ann's open screen must pick up the seen status for both the text in row 0 and the video
		// in row 2.
		waitFor(() -> tick(chat, 0) == R.drawable.bubble_blue_tick && tick(chat, 2) == R.drawable.bubble_blue_tick);
		cb.pause().stop().destroy();
		ca.pause().stop().destroy();
	}

	@Test
	public void aBlockedConversationSendsNothing() throws Exception {
		String a = newUser("Ann"), b = newUser("Bob");
		ActivityController<Chat> c = open(a, b, "1");
		((EditText) c.get().findViewById(R.id.editText_chat_message)).setText("Hi");
		c.get().findViewById(R.id.button_send).performClick();
		// The local refusal needs no backend call, so running the main looper's queued work is
		// enough for its dialog to appear.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// This wording ("send message") differs from the backend's ("send a message") below, so
		// each assertion shows which side refused.
		assertEquals("You can not send message to this user.", dialogMessage());
		c.get().findViewById(R.id.button_photo).performClick();
		// A blocked screen does not start the image picker at all.
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		c.pause().stop().destroy();
		// blocked at the backend though the screen was told "0"
		post("mode", "Blockuser", "user_id", b, "friend_id", a, "block_status", "1");
		// The same variable c is reused so that the final destroy closes this second screen.
		Chat chat = (c = open(a, b, "0")).get();
		((EditText) chat.findViewById(R.id.editText_chat_message)).setText("Hi");
		chat.findViewById(R.id.button_send).performClick();
		waitFor(() -> "You can not send a message to this user.".equals(dialogMessage()));
		// After the backend refuses, the typed text stays in the field, no row is added and the
		// backend holds no message.
		assertEquals("Hi", text(chat, R.id.editText_chat_message));
		assertEquals(0, rows(chat));
		assertEquals(0, held(a, b).length());
		c.pause().stop().destroy();
	}
}
