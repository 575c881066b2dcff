package com.android.zallevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevo.R;

import java.io.File;

public class OpenHelper {

	/**
	 * Opens, read-write, the database that MyClass.copyDataBase installs from the assets (the file
	 * that logout deletes), installing it first when it is missing.
	 */
	@SuppressLint("SdCardPath")
	public static SQLiteDatabase getDataHelper(Context context) {
		String path = "/data/data/" + context.getPackageName() + "/databases/" + context.getResources().getString(R.string.db_name);
		if (!new File(path).exists()) {
			try {
				new MyClass().copyDataBase(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
