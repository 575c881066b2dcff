package com.android.zallevo.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands each push (com.google.android.c2dm.intent.RECEIVE) with its extras to GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent.getAction());
		service.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName()));
		// Always gives the service a Bundle: it reads getExtras() without a null check.
		Bundle extras = intent.getExtras();
		service.putExtras(extras != null ? extras : new Bundle());
		context.startService(service);
	}
}
