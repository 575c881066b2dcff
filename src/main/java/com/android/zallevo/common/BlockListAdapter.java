/*
 * Backs a list of blocked users with four parallel lists (names, statuses, user ids and profile
 * image URLs) that share one index per row, and lets the user unblock a row. A row's button opens
 * a confirm dialog whose OK calls UnBlockUser. UnBlockUser sends a Blockuser request with
 * block_status 0 on a worker thread. When the server answers ok, the row is removed from all four
 * lists on the UI thread and the adapter held in BlockUser.blocklist_Adapter is refreshed.
 * Removing the last row shows a dialog whose OK closes the hosting activity.
 */
package com.android.zallevo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.BlockUser;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BlockListAdapter extends BaseAdapter{
	
	String UserId,user_image_url;
	/**
	 * Every removal must hit all four lists at the same index, or a name would be paired with
	 * another user's id or image; getCount reads only listData's size.
	 */
	ArrayList<String> 	listData,statusData,uidData,user_image;
	Context context;
	MyClass myClass;
	MyDialog myDialog;
	ProgressDialog pd;
	Activity activity;
	ImageLoader imageLoader ;
	
	public BlockListAdapter(String user_id,ArrayList<String> name_data,ArrayList<String> status_data,ArrayList<String> uid_data,ArrayList<String> profile_image_array,Context context_,Activity activity_) {
		super();
		this.UserId = user_id;this.listData = name_data;this.statusData = status_data;this.uidData = uid_data;
		this.user_image = profile_image_array;
		context = context_;
		myClass = new MyClass();
		myDialog = new MyDialog(context);
		activity = activity_;
		imageLoader = new ImageLoader(context);
	}
	
	public int getCount() {
		return listData.size();
	}
	
	/**
	 * Returns the position itself rather than a row object.
	 */
	public Object getItem(int pos) {
		return pos;
	}
	
	public long getItemId(int pos) {
		return pos;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		ViewHolder holder = null; 

		// A ViewHolder is built only for a freshly inflated row; recycled rows reuse the holder
		// stored in the view's tag, so everything below must be rebound for the new position.
		if (myView == null) {
			// Create a LayoutInflator
			LayoutInflater myInflator = LayoutInflater.from(context);
			// Inflate the layout
			myView = myInflator.inflate(R.layout.style_block_user, null);
			
			holder = new ViewHolder();
			holder.name = (TextView)myView.findViewById(R.id.textView_name);
			holder.status = (TextView)myView.findViewById(R.id.textView_status);
			holder.profile_img = (ImageView)myView.findViewById(R.id.imageView_user);
			holder.profile_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.unblock_btn = (Button)myView.findViewById(R.id.button_unblock);
			
			myView.setTag(holder);
		}
		else{
			holder = (ViewHolder)myView.getTag();
		}
		
		holder.unblock_btn.setTypeface(myClass.helvetica_neue_light(context));
		// The position is stored as a string on the button and parsed back in onClick, because a
		// recycled button is rebound here to whichever row it now shows.
		holder.unblock_btn.setTag(""+position);
		holder.unblock_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				int pos = Integer.parseInt(v.getTag().toString());
				
				getDialoag("Are you sure you want to Unblock "+listData.get(pos)+" ?", pos).show();
			}
		});
		
		
		holder.name.setTypeface(myClass.helvetica_neue_light(context));
		holder.name.setText("");
		holder.name.setText(listData.get(position));
		
		holder.status.setTypeface(myClass.helvetica_neue_light(context));
		holder.status.setText("");
		holder.status.setText(statusData.get(position));
		
		String url = user_image.get(position).toString().trim();
		 
		holder.profile_img.setTag(url);
		
		imageLoader.DisplayImage(url, activity, holder.profile_img, 100, false);
		
		return myView;
	}
	
	void UnBlockUser(final String friend_id ,final int position){
		// The dialog is kept in the pd field so the worker thread's UI callbacks can dismiss it;
		// it is shown before the connectivity check and dismissed at once when offline.
		pd = ProgressDialog.show(activity, "", "Please Wait...", true,false);
		
		if (!myClass.isConnected(context)) {
			pd.dismiss();
			Dialog d = myDialog.getMyDialoag(context.getResources().getString(R.string.no_internet));
			d.show();
		}
		else{
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mode", "Blockuser"));
			params.add(new BasicNameValuePair("user_id", UserId));
			params.add(new BasicNameValuePair("friend_id", friend_id));
			params.add(new BasicNameValuePair("block_status", "0"));
			
			new Thread(new Runnable() {
				
				public void run() {
					
					UserFunctions userFunction = new UserFunctions(context);
					JSONObject json = userFunction.CommonObject(params);
					
					// A null response, or any status other than ok (trimmed, any case), leaves the
					// lists untouched and only shows a retry toast.
					if(json == null || !json.optString("status").trim().equalsIgnoreCase("ok")){
						
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									pd.dismiss();
								} 
								catch (Exception e) {}
								Toast.makeText(context, "Please try again later...", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
					else{
						
						try {
							
							String status = json.getString("status");
							if(status.trim().equalsIgnoreCase("ok")){
								
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										try {
											pd.dismiss();
										} 
										catch (Exception e) {}
										// This runs on the UI thread, so the lists change on the
										// same thread the adapter reads them from; position is the
										// index captured when the confirm dialog was built.
										listData.remove(position);
										statusData.remove(position);
										uidData.remove(position);
										user_image.remove(position);
										
										BlockUser.blocklist_Adapter.notifyDataSetChanged();
										if(listData.size() == 0){
											
											getMyDialoag("No Blocked friend available").show();
										}
									}
								});
								
								
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							pd.dismiss();
						}
					}
				}
			}).start();
			
		}
		
	}
   
	public Dialog getDialoag(String msg,final int pos){
		AlertDialog dialog = new AlertDialog.Builder(context)
		   .setTitle("Winkle Meet")
		   .setMessage(msg)
		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	  // pos is the row index parsed from the button's tag, and the uidData entry at
		    	  // that index supplies friend_id.
		    	  UnBlockUser(uidData.get(pos).toString(),pos);
		      }
		   })
		   .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		         dialog.cancel();
		      }
		   })
		   .create();
		return dialog;
	   }
	
	
	  /**
	   * The OK button casts context to Activity, finishes it and plays the right-slide transition,
	   * so this adapter must be built with an Activity context.
	   */
	  public Dialog getMyDialoag(String msg){
			AlertDialog dialog = new AlertDialog.Builder(context)
			   .setTitle("Winkle Meet")
			   .setMessage(msg)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  ((Activity)context).finish();
			    	  ((Activity) context).overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			      }
			   })
			   .create();
			return dialog;
		   }
	
}
