package com.android.zallevo.common;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Posts the parameters as a url-encoded form and parses the reply. Nothing is kept between calls:
 * any failure (no connection, time out, an error status, a reply that is not a JSON object)
 * returns null.
 */
public class JSONParser {

	public JSONParser() {

	}

	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Same timeouts as JSONParserFileUpload: 10 s to connect, 60 s waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);

			httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			ResponseHandler<String> responsehandler = new BasicResponseHandler();
			String json = httpClient.execute(httppost, responsehandler);

			JSONObject jObj = new JSONObject(json);
			Log.e("JSON ", "Response " + jObj);
			return jObj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {}
		}
	}
}
