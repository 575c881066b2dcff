/*
 * Plays one video full screen with standard playback controls. Like the other screens, it stops
 * the notification receiver in onPause, restarts it in onResume and reports online state.
 */
package com.android.zallevo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.io.File;

/**
 * Plays the "videopath" extra full screen: a URL (http/https, file or content Uri) or a file path.
 */
public class VideoViewActivity extends Activity {

	VideoView videoView;
	MyClass myclass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		myclass = new MyClass();
		videoView = (VideoView) findViewById(R.id.videoView);
		String path = myclass.checkNull(getIntent().getStringExtra("videopath")).trim();
		MediaController mediaController = new MediaController(VideoViewActivity.this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// A case-insensitive http, https, file or content scheme is parsed as a Uri. Anything
		// else, such as "/sdcard/ZalleVo/7_abc.mp4", is wrapped as a file Uri.
		videoView.setVideoURI(path.matches("(?i)^(https?|file|content)://.*") ? Uri.parse(path) : Uri.fromFile(new File(path)));
		videoView.requestFocus();
		// Starts playing at once; the controller anchored to the view appears on touch.
		videoView.start();
	}

	@Override
	protected void onPause() {
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Utils.isAppSentToBackground(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(VideoViewActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Utils.isInBackGround(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(VideoViewActivity.this);
		}
		myclass.Notification_receive(this, VideoViewActivity.this);
	}
}
