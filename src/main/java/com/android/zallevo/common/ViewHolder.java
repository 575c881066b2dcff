package com.android.zallevo.common;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Field holder for one blocked-user row's views, with no behavior of its own.
 */
class ViewHolder {

	TextView name, status;
	ImageView profile_img;
	Button unblock_btn;

}
