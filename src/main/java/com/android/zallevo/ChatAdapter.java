/*
 * Binds a list of ChatModel messages to chat rows, putting each message on the local user's side
 * or the other party's side. The constructor reads the local user id from shared preferences and
 * builds both avatar URLs. getView inflates or reuses a row, clears it, formats the timestamp,
 * then fills in text, image or video-thumbnail content by message type and attaches tap handlers.
 * Image taps open a full-screen popup, either from a remote URL through Picasso (showPopUp) or
 * from the message's own bytes (showPopUpForMyImage). Video taps send an ACTION_VIEW intent typed
 * video/mp4. Row views carry their list position as a tag, and getView reads it back to index
 * listData.
 */
package com.android.zallevo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.common.ChatModel;
import com.android.zallevo.common.ImageLoader;
import com.android.zallevo.common.MyClass;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zallevo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Round version of the bundled user_img drawable, decoded once in the constructor and set on
	 * every own-message row before ImageLoader fills in the real avatar.
	 */
	Bitmap myBitmap;

	private Bitmap bmThumbnail;

	/**
	 * Shared by all rows and overwritten on each getView call, so it only holds the time of the
	 * row being bound and is read within the same call.
	 */
	private String strDateTime;

	Activity activity;

	/**
	 * Avatar size in pixels, from 40dp times the display density; for example, a density of 2.0
	 * gives 80. It is passed to ImageLoader.DisplayImage for both avatars.
	 */
	int img_width;

	private int imageSize = 50;

	private int imageSizePopUp = 100;

	/**
	 * The same list the caller passed in, not a copy; getCount and getView read it directly.
	 */
	ArrayList<ChatModel> listData;

	String you_img_url;

	String me_img_url;
	Context context;
	MyClass myClass;
	String uid;
	ImageLoader imageLoader;

	/**
	 * Reads "UserId" from the "user_id_share" preferences, defaulting to "0" when absent, and
	 * builds me_img_url as the image_URl resource plus that id plus ".png".
	 */
	ChatAdapter(ArrayList<ChatModel> _data, Context context, Activity act,
			String _you_img_url, String _you_id) {
		listData = _data;
		this.context = context;
		myClass = new MyClass();
		SharedPreferences sp = context.getSharedPreferences(
				"user_id_share", Context.MODE_PRIVATE);
		uid = sp.getString("UserId", "0");
		me_img_url = context.getResources().getString(R.string.image_URl)
				+ uid + ".png";
		activity = act;
		myBitmap = myClass.getRoundBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_img));
		// A null or empty URL for the other party falls back to the same pattern built from
		// _you_id; for example, id 42 gives the base plus "42.png".
		if (_you_img_url == null || _you_img_url.length() == 0) {
			you_img_url = context.getResources().getString(R.string.image_URl)
					+ _you_id + ".png";
		} else {
			you_img_url = _you_img_url;
		}
		imageLoader = new ImageLoader(context);
		img_width = (int) (40 * (context.getResources().getDisplayMetrics().density));
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	/**
	 * Returns the position itself; the message object is read from listData by index elsewhere.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById; it is stored as the row
	 * view's tag.
	 */
	private static class ChatViewHolder {

		public TextView me_msg, you_msg, chat_time_you, chat_time_me;

		public ImageView me_image_attch, you_image_attch, you_img_view,me_img_view,
				ivIsViewed,me_imgPlay,you_imgPlay;

		public ProgressBar you_progress,me_progress;

		public LinearLayout bg_layout;

		public TableRow me_layout, you_layout;

		public TextView tvNotFound;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View child, ViewGroup parent) {
		View v = child;
		ChatViewHolder holder;

		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.style_chating, null);

			holder = new ChatViewHolder();
			holder.me_msg = (TextView) v.findViewById(R.id.me_msg);
			holder.me_image_attch = (ImageView) v
					.findViewById(R.id.me_image_attch);
			holder.tvNotFound = (TextView) v.findViewById(R.id.tvNotFound);
			holder.you_image_attch = (ImageView) v
					.findViewById(R.id.you_image_attch);
			holder.you_msg = (TextView) v.findViewById(R.id.you_msg);
			holder.chat_time_you = (TextView) v
					.findViewById(R.id.textView_chat_time_you);
			holder.chat_time_me = (TextView) v
					.findViewById(R.id.textView_chat_time_me);
			holder.me_img_view = (ImageView) v.findViewById(R.id.me_img_view);
			holder.you_img_view = (ImageView) v.findViewById(R.id.you_img_view);
			holder.ivIsViewed = (ImageView) v.findViewById(R.id.ivIsViewed);
			holder.me_imgPlay=(ImageView)v.findViewById(R.id.me_imgPlay);
			holder.you_imgPlay=(ImageView)v.findViewById(R.id.you_imgPlay);
			holder.me_progress=(ProgressBar)v.findViewById(R.id.me_progress);
			holder.you_progress=(ProgressBar)v.findViewById(R.id.you_progress);
			
			// Progress bars start visible only on freshly inflated rows; the content branches
			// below hide them as each case needs.
			holder.me_progress.setVisibility(View.VISIBLE);
			holder.you_progress.setVisibility(View.VISIBLE);

			holder.bg_layout = (LinearLayout) v.findViewById(R.id.bg_layout);
			holder.me_layout = (TableRow) v.findViewById(R.id.me_layout);
			holder.you_layout = (TableRow) v.findViewById(R.id.you_layout);

			// store the holder with the view.
			v.setTag(holder);

		} else {
			// skip all the expensive inflation/findViewById and just get the
			// holder you already made
			holder = (ChatViewHolder) v.getTag();
		}

		try {

			// Each view is tagged with the position on every bind, and the content branches cast
			// these tags back to Integer to index listData. The re-tagging matters because a
			// previous bind may have replaced you_image_attch's tag with a URL string.
			holder.ivIsViewed.setTag(position);
			holder.bg_layout.setTag(position);
			holder.tvNotFound.setTag(position);
			holder.me_image_attch.setTag(position);
			holder.you_image_attch.setTag(position);
			holder.me_image_attch.setTag(position);
			holder.chat_time_me.setTag(position);
			holder.chat_time_you.setTag(position);
			holder.you_img_view.setTag(position);
			holder.ivIsViewed.setTag(position);
			holder.me_img_view.setTag(position);
			holder.you_msg.setTag(position);
			holder.me_msg.setTag(position);

			// A recycled row still shows the previous message's text and images, so everything is
			// reset before the new content is applied.
			holder.me_msg.setText("");
			holder.me_image_attch.setImageBitmap(BitmapFactory
					.decodeResource(activity.getResources(),
							R.drawable.user_img));
			holder.tvNotFound.setVisibility(View.GONE);
			holder.you_image_attch.setImageBitmap(BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.user_img));
			holder.you_msg.setText("");
			holder.chat_time_you.setText("");
			holder.chat_time_me.setText("");
			holder.me_img_view.setImageBitmap(null);
			holder.you_img_view.setImageBitmap(null);
			holder.ivIsViewed.setImageBitmap(null);
			// ===============================DATE LOGIC===================================
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			DateFormat outputformat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");

			Date date = df.parse(listData.get(position).getDatetime());
			strDateTime = outputformat.format(date);

			// A sender id equal to the stored uid marks the message as the local user's own, shown
			// in me_layout.
			if (listData.get(position).getUserId().equals(uid)) {
				// Me layout

				holder.me_layout.setVisibility(View.VISIBLE);
				holder.you_layout.setVisibility(View.GONE);

				holder.me_img_view.setImageBitmap(myBitmap);

				// Delivery marker: isViewed "0" gives a single tick, "1" a double tick, and any
				// other value the blue tick.
				if (listData.get(position).getIsViewed()
						.equalsIgnoreCase("0")) {
					holder.ivIsViewed.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.single_tick));
				} else if (listData.get(position).getIsViewed()
						.equalsIgnoreCase("1")) {
					holder.ivIsViewed.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.dubble_tick));
				} else {
					holder.ivIsViewed.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.bubble_blue_tick));
				}

				// Message type "1" is an image, "2" a video, and any other value is shown as text.
				if (listData.get(position).getMessageType().equals("1")) {

					holder.me_msg.setVisibility(View.GONE);
					holder.me_image_attch.setVisibility(View.VISIBLE);
					// A thumbnail load pending from the video row this view showed before must not
					// replace this row's picture.
					Picasso.with(context).cancelRequest(holder.me_image_attch);

					// Own images come from bytes held in the model rather than a URL; with no
					// bytes, the tvNotFound label is shown instead.
					if (listData.get(
							(Integer) holder.me_image_attch.getTag())
							.getImage() != null) {

						holder.tvNotFound.setVisibility(View.GONE);
						holder.me_progress.setVisibility(View.GONE);
						holder.me_imgPlay.setVisibility(View.GONE);
					
						byte[] imageArr = listData.get((Integer) holder.me_image_attch.getTag()).getImage();
						// decodeByteArray returns null for bytes it cannot decode, which leaves
						// the attachment view blank.
						Bitmap bitmapI = BitmapFactory.decodeByteArray(imageArr, 0, imageArr.length);
						holder.me_image_attch.setImageBitmap(bitmapI);

					} else {
						holder.tvNotFound.setVisibility(View.VISIBLE);
						holder.me_progress.setVisibility(View.GONE);
						holder.me_imgPlay.setVisibility(View.GONE);

					}
				} else if (listData.get((Integer) holder.me_image_attch.getTag()).getMessageType().equals("2")) { 

					holder.me_msg.setVisibility(View.GONE);
					holder.me_image_attch.setVisibility(View.VISIBLE);
					
					// Thumbnail URL is media_url plus the message id plus "_thumb.png"; for
					// example, id 7 gives the base plus "7_thumb.png".
					String strMyVideoThumb=activity.getResources().getString(R.string.media_url)+listData.get((Integer)holder.me_image_attch.getTag()).getMessageId() + "_thumb"+".png"; 
					if (strMyVideoThumb.length()!= 0){
						holder.me_progress.setVisibility(View.GONE);
						holder.me_imgPlay.setVisibility(View.VISIBLE);
					Picasso.with(context).load(strMyVideoThumb).into(holder.me_image_attch);
					}else{	  
						holder.me_imgPlay.setVisibility(View.VISIBLE);
						holder.me_image_attch.setImageBitmap(BitmapFactory.decodeResource(
								activity.getResources(), R.drawable.user_img));
					}

					
				} else { 

					holder.me_msg.setVisibility(View.VISIBLE);
					holder.me_image_attch.setVisibility(View.GONE);
					holder.me_progress.setVisibility(View.GONE);
					holder.me_imgPlay.setVisibility(View.GONE);
					holder.me_msg.setText(listData.get((Integer) holder.me_msg
							.getTag()).getMessage());
				}
				
				holder.chat_time_me.setText(strDateTime);

				// Replaces the avatar view's position tag with the avatar URL before handing the
				// view to ImageLoader.
				holder.me_img_view.setTag(me_img_url);
				imageLoader.DisplayImage(me_img_url, activity, holder.me_img_view,
						img_width, false);
			} else {

				// You layout

				holder.me_layout.setVisibility(View.GONE);
				holder.you_layout.setVisibility(View.VISIBLE);

				// for message attachment
				if (listData.get((Integer) holder.you_image_attch.getTag())
						.getMessageType().equals("1")) {

					holder.you_msg.setVisibility(View.GONE);
					holder.you_image_attch.setVisibility(View.VISIBLE);
					holder.you_imgPlay.setVisibility(View.GONE);

					// Images from the other party are fetched from media_url plus the message id
					// plus ".png", not from model bytes.
					String strMyImg = activity.getResources().getString(
							R.string.media_url)
							+ listData.get(
									(Integer) holder.you_image_attch.getTag())
									.getMessageId() + ".png";
					Log.v("strMyImg URL", "strMyImg URL:::>>" + strMyImg);
					// Overwriting the position tag with a URL works here because no further
					// Integer cast of this tag follows in this branch, and the next bind re-tags
					// it first.
					holder.you_image_attch.setTag(strMyImg);
					
					final ChatViewHolder holder1=holder;
					
					// The spinner is hidden only when loading succeeds; on error it keeps whatever
					// visibility it already had.
					Picasso.with(activity).load(strMyImg)
							.into(holder.you_image_attch, new Callback() {
								@Override
								public void onSuccess() {
									holder1.you_progress.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									
								}
							});
				// for video
				} else if (listData.get((Integer) holder.you_image_attch.getTag()).getMessageType().equals("2")) {

					holder.you_msg.setVisibility(View.GONE);
					holder.you_image_attch.setVisibility(View.VISIBLE);
					
					String strYouVideo = activity.getResources().getString(R.string.media_url) + listData.get((Integer)holder.you_image_attch.getTag()).getMessageId() + ".mp4";

					String strYouVideoThumb = activity.getResources().getString(R.string.media_url)+ listData.get((Integer)holder.you_image_attch.getTag()).getMessageId() + "_thumb"+ ".png"; 

					if (strYouVideoThumb.length() != 0){ 
						holder.you_progress.setVisibility(View.GONE);
						holder.you_imgPlay.setVisibility(View.VISIBLE);
						Picasso.with(context).load(strYouVideoThumb).into(holder.you_image_attch);
		
					} else {
						holder.you_imgPlay.setVisibility(View.VISIBLE);
						holder.you_image_attch.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_img));
					}
				} else {

					holder.you_msg.setVisibility(View.VISIBLE);
					holder.you_image_attch.setVisibility(View.GONE);
					holder.you_progress.setVisibility(View.GONE);
					holder.you_imgPlay.setVisibility(View.GONE);
					// Text comes from the model's message field; the position is read through
					// you_image_attch's tag, which still holds the Integer on this branch.
					holder.you_msg.setText(listData
							.get((Integer) holder.you_image_attch.getTag())
							.getMessage());
					Log.e(":::::you_msg", "you_msg:::::"
							+ listData.get(
									(Integer) holder.you_image_attch.getTag())
									.getMessage());
				}

				holder.chat_time_you.setText(strDateTime);

				holder.you_img_view.setTag(you_img_url);
				imageLoader.DisplayImage(you_img_url, activity, holder.you_img_view,
						img_width, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Final copy so the anonymous listener below can read the holder's tag.
		final ChatViewHolder holder1=holder;

		// Listeners are attached on every bind and capture the final position, so a recycled row
		// always acts on the message it currently shows.
		holder.me_image_attch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					Log.v("getMessageType()",">>>>>111"+listData.get(position).getMessageType());

					
					// The popup decodes the model's bytes again; when they are null, the decode
					// throws and the catch below swallows it, so nothing opens.
					if (listData.get(position).getMessageType().equalsIgnoreCase("1")) {
						
						byte[] imageArr = listData.get(position).getImage();
						Bitmap bitmapI = BitmapFactory.decodeByteArray(imageArr, 0, imageArr.length);
								
						showPopUpForMyImage(bitmapI);

					} else if (listData.get(position).getMessageType().equalsIgnoreCase("2")) {

						Log.v("getMessage()",">>>>>222"+listData.get(position).getVideo());

						String strMyVideoThumb = activity.getResources()
								.getString(R.string.media_url)
								+ listData.get(
										(Integer) holder1.me_image_attch
												.getTag()).getMessageId()
								+ "_thumb" + ".png"; 
						
						// Own videos use the model's video string as the URI; a null or empty
						// value shows a toast instead of launching anything.
						if (listData.get(position).getVideo() != null) {

							String strMyVideo=listData.get(position).getVideo();
							Log.v("getMessage()",">>>>>333"+strMyVideo);
							
							if(!strMyVideo.equalsIgnoreCase("")){
								
								// setDataAndType keeps the same URI but adds the video/mp4 type so
								// the view intent resolves to a video player. If no app can handle
								// it, startActivity throws and the catch below logs it.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMyVideo));
							    intent.setDataAndType(Uri.parse(strMyVideo),"video/mp4");
							    activity.startActivity(intent);
							}else{
								
								Toast.makeText(activity,"Sorry, No video uploaded", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(activity,
									"Sorry, No video uploaded",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		// Taps on the other party's attachments build URLs from the message id instead of reading
		// model fields: ".png" for images and ".mp4" for videos.
		holder.you_image_attch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 
				try {

					if (listData.get(position).getMessageType().equalsIgnoreCase("1")) {

						String strMyImg = activity.getResources().getString(R.string.media_url)
								+ listData.get(position).getMessageId()+".png";

						Log.e("video strMyImg:","video strMyImg:::"+strMyImg);

						showPopUp(strMyImg);

					} else if (listData.get(position).getMessageType().equalsIgnoreCase("2")) {

						String strMyVideo = activity.getResources().getString(R.string.media_url)
								+ listData.get(position).getMessageId()+".mp4";

						Log.e("video strMyVideo:","video strMyVideo:::"+strMyVideo);
						
						if((strMyVideo != null)){

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMyVideo));
					    intent.setDataAndType(Uri.parse(strMyVideo),"video/mp4");
					    activity.startActivity(intent);
						}else{
							Toast.makeText(activity, "No video available", Toast.LENGTH_LONG).show();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return v;
	}

	/**
	 * Shows a full-screen, focusable popup over the activity, lets Picasso load the image
	 * asynchronously from the given URL into it, and dismisses the popup when the close button is
	 * pressed.
	 */
	private void showPopUp(String str) {
		try {
			Log.e("SIZE IN POP Up ", "" + str);

			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View layout = layoutInflater.inflate(R.layout.image_preview, null);

			final PopupWindow pwindo = new PopupWindow(layout,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			pwindo.setOutsideTouchable(true);
			pwindo.setFocusable(true);
			pwindo.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);

			ImageView imagePreview = (ImageView) layout.findViewById(R.id.Image_preview);

			Button btntipCan = (Button) layout.findViewById(R.id.btn_close_preview);

		
			Picasso.with(context).load(str).into(imagePreview);

			btntipCan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pwindo.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same preview layout and close behaviour as showPopUp, but sets an already-decoded
	 * bitmap directly, so nothing is fetched over the network.
	 */
	private void showPopUpForMyImage(Bitmap bitmap) {
		try {

			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View layout = layoutInflater.inflate(R.layout.image_preview,null);

			final PopupWindow pwindo = new PopupWindow(layout,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			pwindo.setOutsideTouchable(true);
			pwindo.setFocusable(true);
			pwindo.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);

			ImageView imagePreview = (ImageView) layout.findViewById(R.id.Image_preview);

			Button btntipCan = (Button) layout.findViewById(R.id.btn_close_preview);

			imagePreview.setImageBitmap(bitmap);

			btntipCan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pwindo.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
