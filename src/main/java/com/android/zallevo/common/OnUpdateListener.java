/*
 * Callback receiving a JSON result, a boolean status and an error string.
 */
package com.android.zallevo.common;

import org.json.JSONObject;

public interface OnUpdateListener {
	void onUpdateComplete(JSONObject json, boolean status, String error);
}
