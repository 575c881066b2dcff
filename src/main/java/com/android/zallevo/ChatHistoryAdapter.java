/*
 * Renders each chat-history row from the shared list of string maps: the name, a message preview,
 * a reformatted time and the other person's profile image. Incoming unread messages are shown in
 * yellow. The other person is whichever of user_id and receiverId differs from the stored user id,
 * and that same rule picks the image and the Chat target. Tapping a row starts Chat for that
 * person with request code 99. Row views are recycled through a holder kept in the view's tag.
 */
package com.android.zallevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.zallevo.common.ImageLoader;
import com.android.zallevo.common.MyClass;
import com.zallevo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChatHistoryAdapter extends BaseAdapter {
	Context context;
	/**
	 * This is the caller's list, stored by reference. Rows change whenever the caller refills it
	 * and calls notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> listData;
	MyClass myClass;
	ImageLoader imageLoader;
	Activity activity;
	/**
	 * Target image size in pixels, passed to the image loader for every row.
	 */
	int img_width;
	/**
	 * strDateTime is shared across calls and overwritten for each row before it is used.
	 */
	private String strDateTime,strUserId;

	

	ChatHistoryAdapter(ArrayList<HashMap<String, String>> data, Context context_, Activity activity_)  {

		this.listData = data;
		this.context = context_;
		myClass=new MyClass();
		this.activity = activity_;
		imageLoader = new ImageLoader(context);
		float dpi = context.getResources().getDisplayMetrics().density;
		// Converts 40 dp to pixels. At a density of 2.0 this gives 80.
		img_width = (int) (40 * dpi);
		
		SharedPreferences share=context.getSharedPreferences("user_id_share", Context.MODE_PRIVATE);
		// Read once at construction, with "0" if absent. It is compared with every row's ids.
		strUserId=share.getString("UserId", "0");
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		MsgViewHolder holder;
		// Inflates a row only when there is no recycled view to reuse. Otherwise the holder comes
		// back from the tag.
		if (myView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			myView = inflater.inflate(
					R.layout.style_chat_history, null);
			holder = new MsgViewHolder();
			holder.name = (TextView) myView.findViewById(R.id.textView_name);
			holder.message = (TextView) myView
					.findViewById(R.id.textView_message);
			holder.time_stamp = (TextView) myView
					.findViewById(R.id.textView_date_time);
			
			holder.profile_img = (ImageView) myView
					.findViewById(R.id.imageView_user);
			holder.profile_img.setScaleType(ScaleType.FIT_CENTER);
			holder.bg_layout = (RelativeLayout) myView
					.findViewById(R.id.bg_layout);

			myView.setTag(holder);
		} else {
			holder = (MsgViewHolder) myView.getTag();
		}

		// Stores the current position as a string. The click listener parses it back, so a
		// recycled view opens the row it now shows.
		holder.bg_layout.setTag("" + position);
		// Clears the old row's image tag and texts so a recycled view shows nothing stale.
		holder.profile_img.setTag("");
		holder.message.setText("");
		holder.name.setText("");
		holder.time_stamp.setText("");
		
		/* if message not read by the receiver then change color */
		if ( (!listData.get(position).get("isViewed").equals("2")) && strUserId.equals(listData.get(position).get("receiverId"))) 
		{
			holder.message.setTextColor(Color.YELLOW);
			holder.time_stamp.setTextColor(Color.YELLOW);
			
		} else {
			holder.message.setTextColor(Color.WHITE);
			holder.time_stamp.setTextColor(Color.WHITE);
		}
				
		/* display image based on condition */
		if (strUserId.equals(listData.get(position).get("user_id"))) {
			// The tag holds the URL requested for this view.
			holder.profile_img.setTag(context.getResources().getString(R.string.image_URl)+ listData.get(position).get("receiverId") + ".png");
			imageLoader.DisplayImage(context.getResources().getString(R.string.image_URl) + listData.get(position).get("receiverId") + ".png", activity,holder.profile_img, img_width, false);
			
			Log.v("IFF IMG", "IF IMG:::::::"+context.getResources().getString(R.string.image_URl)+ listData.get(position).get("receiverId") + ".png");
			
		} else {
			
			holder.profile_img.setTag(context.getResources().getString(R.string.image_URl)+ listData.get(position).get("user_id") + ".png");
			imageLoader.DisplayImage(context.getResources().getString(R.string.image_URl)+ listData.get(position).get("user_id") + ".png", activity,holder.profile_img, img_width, false);
			
			Log.v("ELSE IMG", "ELSE IMG:::::::"+context.getResources().getString(R.string.image_URl)+ listData.get(position).get("receiverId") + ".png");
		}

		holder.bg_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the position stored in the tag when the view was last bound.
				int pos = Integer.parseInt(v.getTag().toString());
				// Resets the static Home.intMsgNext to 0 before opening Chat.
				Home.intMsgNext = 0;
				Intent i = new Intent(context,Chat.class);
				
				// Picks the friend with the same rule as the image: the id that is not the
				// signed-in user's.
				if(strUserId.equals(listData.get(pos).get("user_id"))){
					i.putExtra("friend_id", listData.get(pos).get("receiverId"));
					i.putExtra("friend_image",context.getResources().getString(R.string.image_URl) + listData.get(pos).get("receiverId")+ ".png");
					Log.e("Chat History", "---------------------------");
					Log.e("Chat History", "friend_id:::" + listData.get(pos).get("receiverId"));
					Log.e("Chat History", "friend_name:::" + listData.get(pos).get("name"));
					Log.e("Chat History", "friend_image:::" + context.getResources().getString(R.string.image_URl) + listData.get(pos).get("receiverId")+ ".png");
					Log.e("Chat History", "---------------------------");
				}
				else
				{
					i.putExtra("friend_id", listData.get(pos).get("user_id"));
					i.putExtra("friend_image",context.getResources().getString(R.string.image_URl) + listData.get(pos).get("user_id")+ ".png");
					Log.e("Chat History", "---------------------------");
					Log.e("Chat History", "friend_id:::" + listData.get(pos).get("user_id"));
					Log.e("Chat History", "friend_name:::" + listData.get(pos).get("name"));
					Log.e("Chat History", "friend_image:::" + context.getResources().getString(R.string.image_URl) + listData.get(pos).get("user_id")+ ".png");
					Log.e("Chat History", "---------------------------");
				}
				
				i.putExtra("friend_name", listData.get(pos).get("name"));
				i.putExtra("user_index", pos);
				i.putExtra("isBlock", listData.get(pos).get("isBlock"));
				// Started for a result with request code 99 from the activity passed in.
				activity.startActivityForResult(i, 99);
			}
		});

		// Both formats use the default locale. Input is 24-hour and output is 12-hour with a
		// marker, so "13:05:00" becomes "01:05" followed by the PM marker.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat outputformat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
		try {
			Date date = df.parse(listData.get(position).get("datetime"));
			strDateTime = outputformat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			// No time rather than the previous row's.
			strDateTime = "";
		}
		holder.name.setText((listData.get(position).get("name")));
	
		// Type "0" shows the message text, "1" shows "image" and any other value shows "video".
		if (listData.get(position).get("messageType").equals("0")) {
			holder.message.setText(listData.get(position).get("message"));
		} else if (listData.get(position).get("messageType").equals("1")) {
			holder.message.setText("image");
		} else {
			holder.message.setText("video");
		}

		holder.time_stamp.setText(strDateTime);

		return myView;
	}

}
