/*
 * Static helper that asks the input method service to hide the soft keyboard of a given field's
 * window.
 */
package com.android.zallevo.common;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtility {

	/**
	 * Hides the soft keyboard shown for the given field.
	 */
	public static void HideKeyboard(Activity activity, EditText editText) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception e) {
			// Any failure, such as a null activity or field, is only logged.
			e.printStackTrace();
		}
	}
}
