/*
 * Callback reporting a purchase's outcome as a success flag plus message.
 */
package com.android.zallevo.utils;

public interface OnPurchaseFinish {
	void onCompletePurchase(boolean success, String message);
}
