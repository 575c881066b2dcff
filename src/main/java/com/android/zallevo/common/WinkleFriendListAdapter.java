/*
 * Backs a friend list. Each row's name, status, picture url, id and birthday flag are read from
 * the same index of the lists given to the constructor. getView reuses a recycled row through its
 * FriendViewHolder and rebinds the text, the birthday mark and the click listeners for the current
 * position. It then resets the picture to the placeholder and lets ImageLoader replace it in the
 * background. Row taps open WinkleFriendDetail only when MyClass reports a connection, else a
 * MyDialog alert shows; birthday taps have no such check.
 */
package com.android.zallevo.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zallevo.WinkleFriendDetail;
import com.android.zallevo.ZalleVoPartyVideo;
import com.zallevo.R;

import java.util.ArrayList;

/**
 * One row per friend from parallel lists indexed by position. A tap on the row opens the friend's
 * details; a friend whose birthday flag is "1" shows a mark that opens the birthday-video screen
 * as a push does.
 */
public class WinkleFriendListAdapter extends BaseAdapter {

	String UserId;
	/**
	 * listData sets the row count. statusData, uidData and user_image must be at least as long or
	 * getView throws, while bdayData may be shorter because its size is checked.
	 */
	ArrayList<String> listData, statusData, uidData, user_image, bdayData;
	Context context;
	MyClass myClass;
	MyDialog myDialog;
	Activity activity;
	ImageLoader imageLoader;

	static class FriendViewHolder {
		TextView name, status;
		ImageView profile_img, bday_img;
	}

	public WinkleFriendListAdapter(String user_id, ArrayList<String> name_data, ArrayList<String> status_data, ArrayList<String> uid_data, ArrayList<String> profile_image_array, ArrayList<String> bday_data, Context context_, Activity activity_) {
		super();
		// The lists are kept as passed, not copied, so changes the caller makes appear on the next
		// getView.
		this.UserId = user_id;this.listData = name_data;this.statusData = status_data;this.uidData = uid_data;
		this.user_image = profile_image_array;this.bdayData = bday_data;
		context = context_;
		myClass = new MyClass();
		myDialog = new MyDialog(context);
		activity = activity_;
		// Each adapter has its own loader, but decoded pictures live in ImageLoader's shared
		// static cache.
		imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return listData.size();
	}

	/**
	 * Returns the position itself; the row data is read from the lists, not from here.
	 */
	public Object getItem(int pos) {
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		FriendViewHolder holder = null;

		if (myView == null) {
			// Inflated without a parent, so the layout root's layout parameters are not applied.
			myView = LayoutInflater.from(context).inflate(R.layout.style_winkle_friends, null);

			holder = new FriendViewHolder();
			holder.name = (TextView)myView.findViewById(R.id.textView_name);
			holder.status = (TextView)myView.findViewById(R.id.textView_status);
			holder.profile_img = (ImageView)myView.findViewById(R.id.imageView_user);
			holder.profile_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.bday_img = (ImageView)myView.findViewById(R.id.bday_img);

			myView.setTag(holder);
		}
		else{
			holder = (FriendViewHolder)myView.getTag();
		}

		// Listeners are replaced on every bind, so they capture this row's position even when the
		// row is recycled.
		myView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int pos = position;
				// Checked on every tap, so a tap while offline shows the no-internet alert instead
				// of opening details.
				if (!myClass.isConnected(context)) {
					Dialog d = myDialog.getMyDialoag(context.getResources().getString(R.string.no_internet));
					d.show();
				}
				else{
					Intent i = new Intent(context, WinkleFriendDetail.class);
					i.putExtra("friend_id", uidData.get(pos).toString());
					// The position goes along as list_pos together with the friend's id.
					i.putExtra("list_pos", pos);
					context.startActivity(i);
					activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			}
		});

		holder.name.setTypeface(myClass.helvetica_neue_light(context));
		holder.name.setText("");
		holder.name.setText(listData.get(position));

		holder.status.setTypeface(myClass.helvetica_neue_light(context));
		holder.status.setText("");
		holder.status.setText(statusData.get(position));

		// Birthday flag "1": the mark is shown and opens the wish-video screen for this friend.
		if (position < bdayData.size() && "1".equals(bdayData.get(position).trim())) {
			holder.bday_img.setVisibility(View.VISIBLE);
			holder.bday_img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int pos = position;
					Intent intent = new Intent(context, ZalleVoPartyVideo.class);
					intent.putExtra("isUserBday", "1");
					intent.putExtra("isDownload", "0");
					intent.putExtra("friendId", uidData.get(pos).toString());
					intent.putExtra("friendName", listData.get(pos).toString());
					intent.putExtra("imageURL", user_image.get(pos).toString().trim());
					context.startActivity(intent);
					activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			});
		}
		else{
			holder.bday_img.setVisibility(View.GONE);
			// The listener is cleared, not just hidden, so a recycled row cannot open the previous
			// friend's video.
			holder.bday_img.setOnClickListener(null);
		}

		String url = user_image.get(position).toString().trim();

		// The tag must equal the exact trimmed url passed to DisplayImage. ImageLoader sets the
		// bitmap only while they match, so a row reused for another friend ignores the late
		// result.
		holder.profile_img.setTag(url);
		// Reset so a recycled row does not keep the previous friend's picture.
		holder.profile_img.setImageResource(R.drawable.user_img);

		// Sampled for a width of 100 px: an 800 px picture halves while the result stays at least
		// 100 wide (400, 200, 100), giving sample size 8 and a 100 px bitmap. The picture is not
		// rounded.
		imageLoader.DisplayImage(url, activity, holder.profile_img, 100, false);

		return myView;
	}
}
