/*
 * Builds tracking request parameters in the urchin format and hands them to RequestManager.
 * Visitor and visit counters are kept in the analyticsBridge SharedPreferences. getInstance must
 * run first: it fills the static context, domain, client ID, locale and the UTMA counters that
 * every tracking call reads. A new visit starts when getInstance finds more than 30 minutes since
 * the last hit that updateLastHit saved. Page views and events share the same cookie string built
 * from the UTMA fields.
 */
package com.andreabaccega.analyticsbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Builds Google Analytics (urchin) style tracking requests and
 * mantains the state of the sessions.
 * 
 */
public class AnalyticsBridge {
	/**
	 * Keys in the analyticsBridge preferences file; changing any of these strings loses the values
	 * saved under the old name.
	 */
	private static final String LAST_ANALYTICS_HIT_KEY = "last_analytics_hit";
	private static final String NUMBER_OF_VISITS_KEY = "number_of_visits";
	private static final String TIMESTAMP_LAST_VISIT_KEY = "timestamp_last_visit";
	private static final String TIMESTAMP_FIRST_VISIT_KEY = "timestamp_first_visit_session";
	private static final String UNIQUE_VISITOR_ID_KEY = "unique_visitor_id";
	private static final String TIMESTAMP_CURRENT_VISIT_KEY = "timestamp_current_visit";
	private static Context _ctx;
	private static String _domain;
	private static String ua;
	private static Locale locale;
	/**
	 * Counters for the __utma cookie, loaded and possibly advanced once in getInstance, then only
	 * read.
	 */
	private static UTMA _utma = null;
	
	public static Thread _thread;

	/**
	 * Initializes the bridge once and restores the session state
	 * 
	 * @param clientID
	 *            Our Client/Account ID in google (UA-XXXXXX-X)
	 * @param domain
	 *            The domain of the app. Can be a dummy Domain Name.
	 */
	public static void getInstance(Context ctx,String clientID, String domain) {
		// Only the first call has any effect; later calls with another client ID or domain change
		// nothing.
		if(_ctx==null){
			_ctx=ctx;
			_utma = new UTMA();
			_domain = domain;
			ua = clientID;
			locale = Locale.getDefault();
			SharedPreferences sp = ctx.getSharedPreferences("analyticsBridge",
					Context.MODE_PRIVATE);
			
			// Missing values default to now, so on a first run the 30-minute check below is false
			// and the visit count stays at 1.
			int lastHitAnalytics=sp.getInt(LAST_ANALYTICS_HIT_KEY, (int)(System.currentTimeMillis() / 1000));
			
			
			_utma.timestamp_current_visit = sp.getInt(TIMESTAMP_CURRENT_VISIT_KEY, (int)(System.currentTimeMillis()/1000));
			_utma.timestamp_first_visit   = sp.getInt(TIMESTAMP_FIRST_VISIT_KEY, (int)(System.currentTimeMillis() / 1000));
			_utma.timestamp_last_visit    = sp.getInt(TIMESTAMP_LAST_VISIT_KEY, (int)(System.currentTimeMillis() / 1000));
			// The random visitor id is saved on the first run and read back afterwards, so it
			// stays the same across launches.
			_utma.unique_visitor_id       = sp.getInt(UNIQUE_VISITOR_ID_KEY, (int)Utils.generate32bitRandom());
			_utma.visit_count             = sp.getInt(NUMBER_OF_VISITS_KEY, 1);
			
			//Increment the number of vists after 30 minutes without hits
			if((lastHitAnalytics + 30*60) < (int)(System.currentTimeMillis() / 1000)){
				_utma.timestamp_last_visit = _utma.timestamp_current_visit;
				_utma.timestamp_current_visit = (int)(System.currentTimeMillis() / 1000);
				_utma.visit_count++;
			}
			
			//Save all values
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(NUMBER_OF_VISITS_KEY, _utma.visit_count);
			editor.putInt(TIMESTAMP_LAST_VISIT_KEY, _utma.timestamp_last_visit);
			editor.putInt(TIMESTAMP_FIRST_VISIT_KEY, _utma.timestamp_first_visit);
			editor.putInt(UNIQUE_VISITOR_ID_KEY, _utma.unique_visitor_id);
			editor.putInt(TIMESTAMP_CURRENT_VISIT_KEY, _utma.timestamp_current_visit);
			editor.commit();
			
		}
	}
	
	/**
	 * Needs _ctx from getInstance. The second-resolution time saved here is what the next
	 * getInstance compares against for the 30-minute rule.
	 */
	public static void updateLastHit(){
		SharedPreferences sp = _ctx.getSharedPreferences("analyticsBridge",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		//Save all values
		editor.putInt(LAST_ANALYTICS_HIT_KEY, (int)(System.currentTimeMillis() / 1000));
		editor.commit();
	}
	/**
	 * Gives the default display's width and height joined by x, e.g. 480x800.
	 */
	public static String getScreenResolution(){
		WindowManager wm = (WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth()+"x"+display.getHeight();
	}
	public static void _trackPageview(String pageTitle) {
		String pageUri=Utils.generateUrlFromTitle(pageTitle);
		ArrayList<BasicNameValuePair> getParameters=new ArrayList<BasicNameValuePair>();
		try {
			getParameters.add(new BasicNameValuePair("utmwv", "4.3.1"));
			getParameters.add(new BasicNameValuePair("utmn", ""+ Utils.generate32bitRandom()));
			getParameters.add(new BasicNameValuePair("utmhn", _domain));
			getParameters.add(new BasicNameValuePair("utmcs","UTF-8"));
			getParameters.add(new BasicNameValuePair("utmsr", getScreenResolution()));
			getParameters.add(new BasicNameValuePair("utmsc", "32-bit"));
			getParameters.add(new BasicNameValuePair("utmul", "".equals(locale.getLanguage()) ? "en" : locale.getLanguage()));
			getParameters.add(new BasicNameValuePair("utmje", "1"));
			getParameters.add(new BasicNameValuePair("utmfl", "10%20r22"));
			getParameters.add(new BasicNameValuePair("utmdt", URLEncoder.encode(pageTitle, "UTF-8")));
			getParameters.add(new BasicNameValuePair("utmr", "-" ));
			StringBuffer page = new StringBuffer();
			// Each segment is URL-encoded on its own so the slashes stay as separators; a title
			// path without a slash is encoded whole. A leading slash yields an empty first segment
			// and a double slash, which the replace folds: /a splits into an empty segment and a,
			// builds //a, and ends as /a.
			String[] folders= pageUri.split("/");
			if(folders!=null && folders.length>1)
				for (String f : folders) {
					page.append("/"+URLEncoder.encode(f, "UTF-8"));
				}
			else
				page.append("/"+URLEncoder.encode(pageUri, "UTF-8"));
			
			pageUri=new String(page);
			pageUri=pageUri.replace("//", "/");
			getParameters.add(new BasicNameValuePair("utmp", pageUri));
			getParameters.add(new BasicNameValuePair("utmac", ua));
			// utmcc carries __utma (domain hash, visitor id, first, last and current visit times,
			// visit count) and __utmz, whose source is the device model and campaign the SDK
			// level. Everything after __utma is URL-encoded as one piece.
			getParameters.add(new BasicNameValuePair(
						"utmcc",
						"__utma" + URLEncoder.encode("="
										+ Utils.generateHash(_domain) + "."
										+ _utma.unique_visitor_id + "."
										+ _utma.timestamp_first_visit + "."
										+ _utma.timestamp_last_visit + "."
										+ _utma.timestamp_current_visit + "."
										+ _utma.visit_count
										+ ";+__utmz=" + Utils.generateHash(_domain)
										+ "." + _utma.timestamp_first_visit + "."
										+ _utma.visit_count + ".1."
										+ "utmcsr=(" + URLEncoder.encode(Build.MODEL,"UTF-8") + ")" + "|"
										+ "utmccn=("+ URLEncoder.encode("SDK: " + Build.VERSION.SDK, "UTF-8") + ")"+ "|"
										+ "utmcmd=(none)" + ";", "UTF-8")));
			// Sending is left to RequestManager; this method only builds and queues the
			// parameters.
			RequestManager.enqueueRequest(getParameters);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The flag is committed before the event is queued, so the event is tracked at most once while
	 * the preferences keep the flag.
	 */
	public static void _trackFirstInstallation(){
		SharedPreferences sp = _ctx.getSharedPreferences("analyticsBridge",
				Context.MODE_PRIVATE);
		if(!sp.contains("firstInstallation")){
			final SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("firstInstallation", true);
			edit.commit();
			_trackEvent("Installation", "First");
		}
	}

	/**
	 * Tracks an event, like the real GA Analytics.
	 * @param category category associated to the event in GA
	 * @param action action associated to the event in GA
	 */
	public static void _trackEvent(String category, String action) {
		ArrayList<BasicNameValuePair> getParameters=new ArrayList<BasicNameValuePair>();
		try {
			// Category and action are each URL-encoded; for example, Installation and First give
			// 5(Installation*First).
			final String eventString = "5(" + URLEncoder.encode(category, "UTF-8")
					+ "*" + URLEncoder.encode(action, "UTF-8") + ")";

			getParameters.add(new BasicNameValuePair("utmwv", "4.3.1"));
			getParameters.add(new BasicNameValuePair("utmn", ""+ Utils.generate32bitRandom()));
			getParameters.add(new BasicNameValuePair("utmhn", _domain));
			getParameters.add(new BasicNameValuePair("utmt", "event"));
			getParameters.add(new BasicNameValuePair("utme", eventString));
			getParameters.add(new BasicNameValuePair("utmcs","UTF-8"));
			getParameters.add(new BasicNameValuePair("utmsr", getScreenResolution()));
			getParameters.add(new BasicNameValuePair("utmsc", "32-bit"));
			getParameters.add(new BasicNameValuePair("utmul", "".equals(locale.getLanguage()) ? "en" : locale.getLanguage()));
			getParameters.add(new BasicNameValuePair("utmje", "1"));
			getParameters.add(new BasicNameValuePair("utmfl", "10%20r22"));
			getParameters.add(new BasicNameValuePair("utmr", "-" ));
			getParameters.add(new BasicNameValuePair("utmac", ua));
			// Same cookie layout as page views, except that source and campaign are both (direct).
			getParameters.add(new BasicNameValuePair(
						"utmcc",
						"__utma" + URLEncoder.encode("="
										+ Utils.generateHash(_domain) + "."
										+ _utma.unique_visitor_id + "."
										+ _utma.timestamp_first_visit + "."
										+ _utma.timestamp_last_visit + "."
										+ _utma.timestamp_current_visit + "."
										+ _utma.visit_count
										+ ";+__utmz=" + Utils.generateHash(_domain)
										+ "." + _utma.timestamp_first_visit + "."
										+ _utma.visit_count + ".1."
										+ "utmcsr=(direct)"
										+ "|"
										+ "utmccn=(direct)"
										+ "|" + "utmcmd=(none)" + ";", "UTF-8")));
			RequestManager.enqueueRequest(getParameters);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Times are seconds since the epoch stored as int; visit_count starts at 1 and each field
	 * mirrors one preference key.
	 */
	static final class UTMA {
		int unique_visitor_id;
		int timestamp_last_visit;
		int timestamp_first_visit;
		int timestamp_current_visit;
		int visit_count;
	}
}
