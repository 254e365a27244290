/*
 * Shows a parcel's tracking steps as a table, one row per step in list order, after scaling the
 * layout in from its center.
 */
package com.andreabaccega.postetracking;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ShowTracking extends Activity {
	
	protected static final String EXTRA_PACCO = "EXTRA_PACCO";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trackingorari);
		
		//faccio l'animazione del layout
		View rootView = findViewById(R.id.trackingll);

		// Grows from 10% to full size around the view's center over 500 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(500);
		rootView.startAnimation(scaleAnimation);
		// Set before getParcelableExtra, since unparcelling Pacco takes its class loader from this
		// field.
		StaticFields.ctx = this;
		Pacco p = getIntent().getParcelableExtra(EXTRA_PACCO);
		TableLayout myTable = (TableLayout) findViewById(R.id.tableSpedizioni);
		
		for (Passaggio x : p.getPassaggi()) {
			myTable.addView(createTableRow(x));
		}

	}

	public View createTableRow(Passaggio pass){
		TableRow toRet = new TableRow(this);
		TextView data = new TextView(this);
		// Keeps the text before the last '-', e.g. "a-b-c" becomes "a-b".
		data.setText(pass.data.substring(0,pass.data.lastIndexOf('-')));
		data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
		TextView stato = new TextView(this);
		// Over 12 characters shows the first 12; up to 12 is kept whole.
		if(pass.stato.length()>12){
			// Lowercasing comes after the cut, so the 12-character limit counts characters of the
			// original text.
			stato.setText(pass.stato.substring(0, 12).toLowerCase());
		} else{
			stato.setText(pass.stato.toLowerCase());
		}
		// Five pixels on each side separate the status column from its neighbours.
		stato.setPadding(5, 0, 5, 0);
		stato.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
		TextView stazione = new TextView(this);
		stazione.setText(pass.stazione);
		stazione.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
		
		toRet.addView(data);
		toRet.addView(stato);
		toRet.addView(stazione);
		
		return toRet;
	}
}
