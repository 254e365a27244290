package com.andreabaccega.glowfoto;

import android.app.Activity;
import android.os.Bundle;

public class Test extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 100 is an accepted thumbnail size; any other value returns false immediately.
		// the upload waits on the network, so it runs off the UI thread
		new Thread(new Runnable() {
			public void run() {
				Uploader.upload("lol",100 , Test.this);
			}
		}).start();
	}
}
