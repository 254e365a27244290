/*
 * Main screen that reads a tracking code and a shipment type, passes them to
 * NetModel.getTrackingInfo and, on success, opens ShowTracking with the parcel. On start it
 * restores the last saved parcel from preferences into the form and may show the rating prompt. A
 * tap on send uppercases the code and builds a new Pacco, and the request callbacks show and
 * dismiss a progress dialog. When ShowTracking returns, the screen fades back in and asks whether
 * to save the parcel for next time.
 */
package com.andreabaccega.postetracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.notifiche.RateOnMarket;
import com.andreabaccega.postetracking.Pacco.MetodiDiSpedizione;
import com.andreabaccega.postetracking.model.NetModel;
import com.andreabaccega.postetracking.model.PreferencesModel;

public class Init extends Activity {
	private static final String TAG = "Init";
	private EditText trackingCode;
	private Spinner tipoSpedizione;
	private Pacco myPacco;
	private static boolean onPaused = false;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must be set before any Pacco is unparcelled, since its parcel constructor takes its
		// class loader from this context.
		StaticFields.ctx= Init.this;
		RateOnMarket.notifyAlert(this,"com.andreabaccega.postetracking","Vota Poste Tracking","Vota questo programma sull'android market. " +
				"Facendolo aiuterai lo sviluppatore a percepire i problemi e la funzionalità del programma stesso. Per " +
				"votarlo ti basta cliccare su ok",R.drawable.icon);
		Button send = (Button)findViewById(R.id.send);
		trackingCode = (EditText)findViewById(R.id.codice);
		tipoSpedizione = (Spinner)findViewById(R.id.spedizioni);
		myPacco = PreferencesModel.get(this);
		// hash maps the saved type to the same spinner position that getFromSpinner reads back.
		tipoSpedizione.setSelection(MetodiDiSpedizione.hash(myPacco.tipoSpedizione));
		trackingCode.setText(myPacco.codiceTracking);
		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				//mi assicuro che il text sia tutto in maiuscolo
				trackingCode.setText(trackingCode.getText().toString().toUpperCase());
				myPacco = new Pacco(trackingCode.getText().toString(), MetodiDiSpedizione.getFromSpinner(tipoSpedizione.getSelectedItemPosition()));

				NetModel.getTrackingInfo(myPacco, new NetModel.TrackingCallbacks() {

					public void onStart() {
						// pd is shared with onEnd, which relies on onStart having run first.
						pd= ProgressDialog.show(Init.this, "Getting Tracking", "Loading");

					}
					public void onEnd(boolean success, Pacco pacco) {
						pd.dismiss();
						
						if(success){
							Intent toSend =new Intent(Init.this, ShowTracking.class); 
							toSend.putExtra(ShowTracking.EXTRA_PACCO, myPacco);
							startActivityForResult(toSend, 0);
							View view = findViewById(R.id.initll);
							// Fill-after keeps this screen dimmed at 30% while ShowTracking is on
							// top; onActivityResult fades it back.
							Animation fade = new AlphaAnimation(1f, 0.3f);
							fade.setFillAfter(true);
							fade.setDuration(1000);
							view.startAnimation(fade);
						} else{
							Toast.makeText(Init.this, "Problemi nella ricezione", Toast.LENGTH_LONG).show();
						}
							

					}
				});

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		View view = findViewById(R.id.initll);
		Animation fade = new AlphaAnimation(0.3f, 1f);
		fade.setFillAfter(true);
		fade.setDuration(400);
		view.startAnimation(fade);
		new AlertDialog.Builder(this).setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("LOL", "no");
				
			}

		}).setPositiveButton("Si", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Log.d("LOL", "si");
				// Saves the Pacco built by the last tap on send.
				PreferencesModel.save(Init.this, myPacco);
			}
		}).setTitle("Salvataggio Dati").setMessage("Vuoi salvare questi dati in modo da non doverli reimpostare la prossima volta che apri questo programma?")
				.show();
	}



}
