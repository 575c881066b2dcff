/*
 * Sends one request built from the given name/value pairs off the main thread and hands the parsed
 * JSON back to an OnUpdateListener. onPreExecute shows a blocking progress dialog unless
 * hideProgress is 1. doInBackground stores the parser's result in the json field, since its own
 * return value is always null. onPostExecute then checks the status on the UI thread, calls
 * onUpdateComplete and dismisses the dialog.
 */
package com.android.zallevo.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class GetJsonWithCallBack extends AsyncTask<String, String, String>{
	private JSONObject json;
	private OnUpdateListener onUpdateListener;
	private Context context;
	private  String strStatus;
	private ProgressDialog pd;
	private String message;
	List<NameValuePair> params;
	/**
	 * Only the value 1 hides the progress dialog; any other value shows it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	int hideProgress;
	
	public GetJsonWithCallBack(Context context,List<NameValuePair> params,int hideProgress,OnUpdateListener listener) {
		this.onUpdateListener = listener; 
		this.context = context;
		this.params = params;
		this.hideProgress = hideProgress;
	}
		protected void onPreExecute() {
			
			if (ConnectivityDetector.isConnectingToInternet(context)) {
				super.onPreExecute();
				if(hideProgress != 1)
				{
					pd = ProgressDialog.show(context, "", "Please Wait...", true,false);
				}
			}
		}
		
		@Override
		protected String doInBackground(String... param) {
			try {    
					JSONParser jsonParser = new JSONParser();
					json = jsonParser.getJSONFromUrl("https://app-server.example/admin/webservice1.php", params);
					Log.i("responce", ""+json);
				}catch (Exception e) {
					e.printStackTrace();}
	        return null;}
		 
		protected void onPostExecute(String result) {
			Log.i("onPostExecute", "called");
	        super.onPostExecute(result);
	        try {
	        	if(json!=null){
	    			if(json.has("status")){		
	    				strStatus=json.getString("status");
	    			}
	    		}else{
	    			message="Please try again...";
	    		}
	    		Log.i("at onPostexecute ------- ", ""+json);
	    		// The listener fires when the request failed (json null, passed with false and the
	    		// retry message) or when the status is exactly "Ok", "1" or "2", or "Error" in any
	    		// case; any other status skips the callback but still dismisses the dialog.
	    		if(json == null || strStatus.equals("Ok") || strStatus.equals("1") || strStatus.equals("2") || strStatus.equalsIgnoreCase("Error"))
	    		{
	    			Log.i("at onPostexecute", ""+json);
					onUpdateListener.onUpdateComplete(json,json != null,message);
	    		}
	    		if(hideProgress != 1 )
	    		{
	    			pd.dismiss();
	    		}
			} catch (Exception e) {
				Log.i("exc at callback", ""+e);
				e.printStackTrace();
				try{
					if (hideProgress != 1 && pd!=null) {
						pd.dismiss();
					}
				}catch (Exception ex) {
				e.printStackTrace();
				}
			}
	    }
	 
	}
