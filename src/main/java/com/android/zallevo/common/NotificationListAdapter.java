/*
 * Binds a list of notification senders to rows showing name, age and profile picture, and opens
 * NotificationFriendDetail for the tapped sender when the device is online. Row data comes from
 * four parallel lists indexed by position; the row count follows the name list, so the other three
 * must be at least as long. Rows are recycled through a ViewHolder_noti kept in each view's tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.zallevo.NotificationFriendDetail;
import com.zallevo.R;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
	ArrayList<String> listData;
	ArrayList<String> AgeData;
	ArrayList<String> uidData;
	ArrayList<String> user_image;
	String user_image_url;
	Context context;
	MyClass myClass;
	MyDialog myDialog;

	ImageLoader imageLoader;
	Activity activity;

	public NotificationListAdapter(ArrayList<String> name_data,
			ArrayList<String> age_data, ArrayList<String> uid_data,
			ArrayList<String> profile_image_array, Context context_,
			Activity activity_) {
		listData = name_data;
		AgeData = age_data;
		uidData = uid_data;
		user_image = profile_image_array;
		context = context_;
		myClass = new MyClass();
		myDialog = new MyDialog(context);
		activity = activity_;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {

		return listData.size();
	}

	@Override
	public Object getItem(int location) {

		// Returns the position itself as the item; callers get no row data from it.
		return location;
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder_noti holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.style_notification, null);
			holder = new ViewHolder_noti();
			holder.name = (TextView) view.findViewById(R.id.textView_name);
			holder.profile_img = (ImageView) view
					.findViewById(R.id.imageView_user);
			holder.profile_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.bg_layout = (RelativeLayout) view.findViewById(R.id.layout_bg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder_noti) view.getTag();
		}
		// The current position is stored as a string tag and read back on click, so a recycled row
		// opens the sender it now shows, not the one it was first built for.
		holder.bg_layout.setTag(position + "");
		holder.bg_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				int pos = Integer.parseInt(clickedView.getTag().toString());
				// Without a connection a no-internet dialog is shown instead of opening the detail
				// screen.
				if (!myClass.isConnected(context)) {
					Dialog d = myDialog.getMyDialoag(context.getResources()
							.getString(R.string.no_internet));
					d.show();
				} else {
					Intent i = new Intent(context, NotificationFriendDetail.class);
					i.putExtra("friend_id", uidData.get(pos).toString());
					context.startActivity(i);
					// overridePendingTransition is an Activity method, so the activity is held
					// alongside the context.
					activity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				}
			}
		});
		holder.name.setTypeface(myClass.helvetica_neue_light(context));
		holder.name.setText("");
		holder.name.setText(listData.get(position) + ", " + AgeData.get(position));

		String url = user_image.get(position).toString().trim();
		holder.profile_img.setTag(url);
		imageLoader.DisplayImage(url, activity, holder.profile_img,
				100, false);
		return view;
	}
}
