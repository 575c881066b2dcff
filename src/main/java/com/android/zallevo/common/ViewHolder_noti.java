package com.android.zallevo.common;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Field holder for one notification row's views, with no behavior of its own.
 */
class ViewHolder_noti {

	TextView name;
	ImageView profile_img;
	RelativeLayout bg_layout;

}
