// Stand-in for the outside service Google Play in-app billing (not the real library): what the
// user owns. Nothing in the app or the stand-ins adds to it; only a test can, by reflection.
package com.android.zallevo.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	// Used by IabHelper.consumeAsync: true when the purchase's sku was owned and is now gone.
	boolean remove(Purchase purchase) {
		return mPurchaseMap.remove(purchase.getSku()) != null;
	}
}
