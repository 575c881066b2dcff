// Stand-in for the outside service Google Play in-app billing (not the real library): one
// purchase, its sku and developer payload.
package com.android.zallevo.utils;

public class Purchase {
	String mSku;
	String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase(sku " + mSku + ", payload " + mDeveloperPayload + ")";
	}
}
