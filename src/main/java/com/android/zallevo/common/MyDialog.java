package com.android.zallevo.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The plain "Winkle Meet" alert shared by the screens. Unlike the screens' own getMyDialoag, its
 * OK button only closes the dialog, so the screen stays open.
 */
public class MyDialog {
	Context context;

	public MyDialog(Context context) {
		this.context = context;
	}

	public Dialog getMyDialoag(String msg) {
		return new AlertDialog.Builder(context).setTitle("Winkle Meet").setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	}
}
