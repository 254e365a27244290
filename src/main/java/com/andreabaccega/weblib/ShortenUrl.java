/*
 * Asks a public URL-shortening service for a short form of a URL and reports the outcome through a
 * listener. The URL is percent-encoded into the query string and fetched with an asynchronous GET.
 * The Handler parses the reply as JSON and passes on its "short_url" field. A failed request,
 * unparsable JSON or a missing field each end in onError.
 */
package com.andreabaccega.weblib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.andreabaccega.weblib.requests.SimpleGetRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortenUrl {
	public interface ShortenUrlListener{
		public void onError();
		public void onUrlShortened(String urlShortened);
	}
	
	
	public static void shortenUrl(final String url,final ShortenUrlListener listener)
	{
		SimpleGetRequest http = new SimpleGetRequest();
		try {
			http.setUrl("http://ggl-shortener.appspot.com/?url="+URLEncoder.encode(url,"UTF-8"));
			http.setAsynchronous(true);
			// A no-argument Handler binds to the calling thread's Looper, so shortenUrl must be
			// called from a thread that has one, such as the main thread.
			http.setHandler(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==-1)
						listener.onError();
					else{
						try {
							Log.e("LOL",msg.obj.toString());
							JSONObject jo= new JSONObject(msg.obj.toString());
							if(jo.has("short_url"))
								listener.onUrlShortened(jo.getString("short_url"));
							else
								listener.onError();
						} catch (JSONException e) {
							listener.onError();
							e.printStackTrace();
						}
					}
				}
			});
			http.doRequest();
		} catch (UnsupportedEncodingException e) {
			listener.onError();
			e.printStackTrace();
		}
	}
}
