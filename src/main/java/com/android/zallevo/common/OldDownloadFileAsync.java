/*
 * Downloads the URL passed as the first execute argument into a "Winkle Meet Party Video" folder
 * on external storage under the name given to the constructor, behind a dialog that cannot be
 * dismissed. onPreExecute shows the dialog, doInBackground streams the bytes and publishes a
 * percentage, onProgressUpdate moves the dialog, and onPostExecute hides it and reports success or
 * failure. The byte total and expected length are kept in fields so onPostExecute can compare them
 * after doInBackground returns.
 */
package com.android.zallevo.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class OldDownloadFileAsync extends AsyncTask<String, String, String> {

	private Context context;
	private File file;
	private File outputFile;
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private String PATH;
	private long total;
	private String fileName;
	private int lenghtOfFile;

	public OldDownloadFileAsync(Context context, String fileName) {

		this.context = context;
		this.fileName = fileName;
		Log.d("ANDRO_ASYNC11", "title " + fileName);
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Downloading file..");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... aurl) {

		try {

			String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			PATH = root + "/Winkle Meet Party Video/";

			file = new File(PATH);

			// The expected length comes from this connection, while the bytes are read from a
			// separate stream that url.openStream opens below.
			URL url = new URL(aurl[0]);

			URLConnection conexion = url.openConnection();
			conexion.connect();

			file.mkdirs();

			// this will be useful so that you can show a tipical 0-100% progress bar
			lenghtOfFile = conexion.getContentLength();
			System.out.println("lenghtOfFile=" + lenghtOfFile);
			Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			outputFile = new File(file, fileName);

			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(outputFile);

			byte data[] = new byte[1024];

			total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// Progress is the share of bytes read so far: 512000 of 1024000 gives (512000 *
				// 100) / 1024000 = 50; total is a long, so the product does not overflow int.
				total += count;
				// metodo para publicar el progreso
				publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				output.write(data, 0, count);
				System.out.println("yoo=" + total);
			}
			System.out.println("final=" + total);
			output.flush();
			output.close();
			input.close();
			return outputFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any exception ends here with null, which onPostExecute treats as failure.
		return null;

	}

	@Override
	protected void onProgressUpdate(String... progress) {
		Log.d("ANDRO_ASYNC", progress[0]);
		// Runs on the UI thread with the percentage string published from doInBackground.
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String path) {
		mProgressDialog.dismiss();
		// Success means the download ended without an error and the byte count matches the reported
		// length (-1 when the server reports none). A short or failed download is deleted and
		// reported as failed.
		if (path == null || (lenghtOfFile != -1 && lenghtOfFile != total)) {
			if (outputFile != null)
				outputFile.delete();
			Toast.makeText(context, "Download Failed.", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "Download sucessfully.", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
