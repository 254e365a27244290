/*
 * Reports an uncaught crash as JSON holding device and app fields, the exception name and message,
 * and the stack frames of the exception and of its direct cause. The JSON text is XORed with the
 * key from Initialize, Base64-encoded and posted together with the email as form fields. The crash
 * then goes on to the handler that was installed before this one. The JSON fields and the upload
 * come from Initialize's static fields, so Initialize.init must have run first.
 */
package ab.andreabaccega.alogcollector;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.andreabaccega.weblib.Base64;
import com.andreabaccega.weblib.requests.SimplePostRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UncaughtHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * Always called at the end of uncaughtException, so the usual crash behavior still happens
		 * after the report.
		 */
		private Thread.UncaughtExceptionHandler defaultExceptionHandler;

		// constructor
		public UncaughtHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
			defaultExceptionHandler = pDefaultExceptionHandler;
		}

		// default method executed when an uncaught exception occurs
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			JSONObject root = new JSONObject();
			JSONObject exception = new JSONObject();
			JSONArray stack;
			JSONObject traceElem;
			Throwable cause;
			StackTraceElement[] sTrace;
			try {
				root.put("Sdk", Build.VERSION.SDK);
				root.put("Model", Build.MODEL);
				root.put("Package", Initialize.pInfo.packageName);
				root.put("VersionName", Initialize.pInfo.versionName);
				root.put("VersionCode", Initialize.pInfo.versionCode);

				exception.put("Name", ex.getClass().getCanonicalName());
				exception.put("Message", ex.getMessage());


				Log.d("LOL","doing2");
				// Only the first cause in the chain is written, under CausedBy; deeper causes are
				// dropped.
				if(ex.getCause()!=null){
					cause=ex.getCause();
					sTrace = cause.getStackTrace();
					stack = new JSONArray();

					for (int i = 0; sTrace!=null && i < sTrace.length; i++) {
						traceElem = new JSONObject();
						traceElem.put("ClassName", sTrace[i].getClassName());
						traceElem.put("FileName", sTrace[i].getFileName());
						traceElem.put("MethodName", sTrace[i].getMethodName());
						traceElem.put("LineNumber", sTrace[i].getLineNumber());
						stack.put(traceElem);
					}
					exception.put("CausedBy", stack);
				}
				// An exception with an empty trace gets no Stack key at all.
				if(ex.getStackTrace().length>0){
					sTrace = ex.getStackTrace();
					stack = new JSONArray();

					for (int i = 0; sTrace!=null && i < sTrace.length; i++) {
						traceElem = new JSONObject();
						traceElem.put("ClassName", sTrace[i].getClassName());
						traceElem.put("FileName", sTrace[i].getFileName());
						traceElem.put("MethodName", sTrace[i].getMethodName());
						traceElem.put("LineNumber", sTrace[i].getLineNumber());
						stack.put(traceElem);
					}
					exception.put("Stack", stack);
				}

				root.put("Exception", exception);
				Log.d("LOL",root.toString());
				// The key is applied to the whole JSON text before Base64, so the receiver must
				// undo Base64 first and then XOR with the same key.
				String toSend = getEncodedString(root.toString(),Initialize.apiKey);

				SimplePostRequest httpRequest = new SimplePostRequest();
				Log.d("LOL",Base64.encodeBytes(toSend.getBytes()));
				httpRequest.addData("data", Base64.encodeBytes(toSend.getBytes()));
				httpRequest.addData("email", Initialize.email);
				httpRequest.setUrl("http://logcollector.example/ci/api/submit");
				httpRequest.setHandler(new Handler(Looper.getMainLooper()) {
				});
				httpRequest.doRequest();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			defaultExceptionHandler.uncaughtException(thread, ex);
		}


	/**
	 * XORs each character of json with the key character at the same index modulo the key length,
	 * so the key repeats. For example, with a 3-character key the fourth character uses key index
	 * 3 % 3 = 0. The output has the same length as json, and applying the method again with the
	 * same key gives back the input.
	 */
	private static String getEncodedString(String json, String apiKey) {
		int length = json.length();
		StringBuffer sbuf = new StringBuffer();
		char x;
		char k;
		char t;

		for(int i=0; i<length; i++)
		{
			// get the current character
			x = json.charAt(i);

			// get the current key character
			k = apiKey.charAt(i % apiKey.length());

			// xor the character with the current key character
			t = (char) (x ^ k);

			// append the character to the stringbuffer
			sbuf.append(t);
		}

		return new String(sbuf);
	}

	}
