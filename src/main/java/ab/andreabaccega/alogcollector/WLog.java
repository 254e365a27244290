/*
 * Wraps android.util.Log: each logging call first appends a timestamped record to an in-memory
 * list, then forwards to Log and returns its result. sendLogToDeveloper turns the list into
 * semicolon-separated lines, empties it, and starts an email-send activity addressed to
 * Initialize.email through Initialize.ctx, so Initialize.init must have run. Appending and sending
 * are both synchronized on the class, so a record added from another thread is not lost while the
 * list is read and swapped.
 */
package ab.andreabaccega.alogcollector;

import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WLog {
   /**
    * Aliases of the Log priorities; the switch in sendLogToDeveloper matches on them to label
    * records.
    */
   public static final int  ERROR   = Log.ERROR;
   public static final int  WARN    = Log.WARN;
   public static final int  INFO    = Log.INFO;
   public static final int  DEBUG   = Log.DEBUG;
   public static final int  VERBOSE = Log.VERBOSE;
   
   /**
    * SimpleDateFormat keeps internal state and must not be used by several threads at once;
    * sendLogToDeveloper formats under the class lock.
    */
   protected static final SimpleDateFormat myDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ENGLISH) ; 
 
   
   /**
    * Grows without limit until sendLogToDeveloper replaces it; records stay in call order.
    */
   private static ArrayList<LogRecord> logRecords = new ArrayList<LogRecord>();
 
   /**
    * Each record becomes one line date;LEVEL;tag;msg, so an error logged with tag Net and message
    * timeout becomes the formatted date followed by ;ERROR;Net;timeout. A priority with no name
    * here is written as its number. With no records, nothing is sent.
    */
   public static synchronized void sendLogToDeveloper(){
	   if(logRecords.size()>0){
		   StringBuffer tmp = new StringBuffer();
		   for (LogRecord x : logRecords) {
			   switch(x.level){
				   case VERBOSE:
					   tmp.append(myDateFormat.format(x.data)+";"+"VERBOSE"+";"+x.tag+";"+x.msg+"\n");
				   break;
				   case DEBUG:
					   tmp.append(myDateFormat.format(x.data)+";"+"DEBUG"+";"+x.tag+";"+x.msg+"\n");
				   break;
				   case WARN:
					   tmp.append(myDateFormat.format(x.data)+";"+"WARN"+";"+x.tag+";"+x.msg+"\n");
				   break;
				   case INFO:
					   tmp.append(myDateFormat.format(x.data)+";"+"INFO"+";"+x.tag+";"+x.msg+"\n");
				   break;
				   case ERROR:
					   tmp.append(myDateFormat.format(x.data)+";"+"ERROR"+";"+x.tag+";"+x.msg+"\n");
				   break;
				   case Log.ASSERT:
					   tmp.append(myDateFormat.format(x.data)+";"+"ASSERT"+";"+x.tag+";"+x.msg+"\n");
				   break;
				   default:
					   tmp.append(myDateFormat.format(x.data)+";"+x.level+";"+x.tag+";"+x.msg+"\n");
				   break;
			   }
		   }
		   // The list is replaced before the activity starts, so the records are gone even if no
		   // app handles the intent.
		   logRecords = new ArrayList<LogRecord>();
		   String[] toSend={Initialize.email}; 
		   Intent toGmail = new Intent(Intent.ACTION_SEND); 
					
		    toGmail.putExtra(Intent.EXTRA_SUBJECT,"Error Log"); 
		    toGmail.putExtra(Intent.EXTRA_TEXT, tmp.toString()); 
		   	toGmail.putExtra(Intent.EXTRA_EMAIL, toSend);
		   	toGmail.setType("message/rfc822"); 
		   	// NEW_TASK is needed because the stored context may not be an Activity.
		   	toGmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   	Initialize.ctx.startActivity(toGmail);  
	   }
   }
   
   /**
    * Holds the same class lock as sendLogToDeveloper, so an append cannot interleave with the list
    * being read and replaced.
    */
   private static synchronized void insertOnDb(LogRecord x){
	   logRecords.add(x);
   }
   
	/**
	 * The Throwable goes only to Log; the stored record keeps just the message, as in the other
	 * overloads that take one.
	 */
	public static int d(String tag, String msg, Throwable tr) {
		WLog.insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),DEBUG,tag,msg));
		return Log.d(tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),DEBUG,tag,msg));
		return Log.d(tag, msg);
	}

	public static int e(String tag, String msg) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),ERROR,tag,msg));
		return Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),ERROR,tag,msg));
		return Log.e(tag, msg, tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	public static int i(String tag, String msg, Throwable tr) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),INFO,tag,msg));
		return Log.i(tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),INFO,tag,msg));
		return Log.i(tag, msg);
	}

	public static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level);
	}

	/**
	 * The priority is stored as given; values outside the known levels appear as numbers in the
	 * mailed text.
	 */
	public static int println(int priority, String tag, String msg) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),priority,tag,msg));
		return Log.println(priority, tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),VERBOSE,tag,msg));
		return Log.v(tag, msg, tr);
	}

	public static int v(String tag, String msg) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),VERBOSE,tag,msg));
		return Log.v(tag, msg);
	}

	public static int w(String tag, String msg) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),WARN,tag,msg));
		return Log.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),WARN,tag,msg));
		return Log.w(tag, msg, tr);
	}

	/**
	 * The stored message is String.valueOf(tr), so a null throwable is stored as the text null.
	 */
	public static int w(String tag, Throwable tr) {
		insertOnDb(new LogRecord(new Date(System.currentTimeMillis()),WARN,tag,String.valueOf(tr)));
		return Log.w(tag, tr);
	}
	
	/**
	 * One captured log call: when it happened, its priority, tag and message.
	 */
	protected static final class LogRecord{
		protected Date data;
		protected int level;
		protected String tag;
		protected String msg;
		
		protected LogRecord(Date data,int level,String tag,String msg){
			this.data=data;
			this.level=level;
			this.tag=tag;
			this.msg=msg;
		}
	}
}
