/*
 * Shows a one-time prompt to rate an app on the market, either as a dialog or as a status-bar
 * notification. Both entry points share one counter in private preferences, so the third call of
 * either one across app runs shows the prompt and every later call does nothing. Accepting opens
 * the market search for the given package name.
 */
package com.andreabaccega.notifiche;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateOnMarket {
	/**
	 * Key of the call counter, stored in the "notification" preferences file.
	 */
	private final static String KEY="RATEONMARKET";
	
	private static Intent buildMarketIntent(String pname){
		Intent i = new Intent();  
		//URI con cui posso mandare sul market !
		Uri u = Uri.parse("http://market.android.com/search?q=pname:"+pname);
		// ctx may be any Context, and starting an activity from one that is not an Activity
		// requires a new task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(u); 
		return i;
	}
	
	/**
	 * Counts calls from 0. Values 0 and 1 are bumped and return false, and value 2 is bumped to 3
	 * and returns true. At 3 nothing changes, so true comes back exactly once for a given
	 * preferences file.
	 */
	private static boolean isTime(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences("notification",Context.MODE_PRIVATE);
		if( sp.getInt(KEY, 0)==2){
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(KEY, sp.getInt(KEY, 0)+1);
			editor.commit();
			return true;
		} else {
			if(sp.getInt(KEY, 0) < 2){
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(KEY, sp.getInt(KEY, 0)+1);
				editor.commit();
			}
			return false;
		}
	}
	
	public static void notifyAlert(Context ctx,String pname,String titolo,String msg){
		notifyAlert(ctx,pname,titolo,msg,0);
	}
	
	public static void notifyAlert(final Context ctx,final String pname,String titolo,String msg,int icona){
		if(isTime(ctx)){
			DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ctx.startActivity(buildMarketIntent(pname));
				}
			};
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(ctx);
			myBuilder.setCancelable(true);
			myBuilder.setPositiveButton("Ok", OkListener);
			myBuilder.setNegativeButton("No", null);
			myBuilder.setTitle(titolo);
			myBuilder.setMessage(msg);
			if(icona != 0)
				myBuilder.setIcon(icona);
			myBuilder.create().show();
		}
	}
	public static void notifyStatus(Context ctx,int icon,String pname,String title,String msg){
		if(isTime(ctx)){
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

			Notification notification = new Notification(icon,msg,System.currentTimeMillis());

			Intent i = buildMarketIntent(pname);
			//ti apre il market 
			PendingIntent cIntent = PendingIntent.getActivity(ctx, 1, i,PendingIntent.FLAG_UPDATE_CURRENT);           
			notification.setLatestEventInfo(ctx,title,msg, cIntent);
			notification.flags=Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(2, notification);
		}
	}
}
