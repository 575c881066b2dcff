/*
 * Groups the text, image and layout views of one message row in a single object.
 */
package com.android.zallevo;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MsgViewHolder {
	
	TextView name, time_stamp, message;
	ImageView profile_img;
	RelativeLayout bg_layout;

}
