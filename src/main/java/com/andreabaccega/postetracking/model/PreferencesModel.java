/*
 * Keeps one shipment in the app's private SharedPreferences: save writes its tracking code and
 * shipping type, replacing any earlier one, and get rebuilds a Pacco from them, or from the
 * getString and getInt defaults if nothing was saved.
 */
package com.andreabaccega.postetracking.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.andreabaccega.postetracking.Pacco;

public class PreferencesModel {
	private static final String sharedPrefName="postetracking";
	
	
	public static void save(Context ctx,Pacco p)
	{
		SharedPreferences sp = ctx.getSharedPreferences(sharedPrefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor e= sp.edit();
		e.putString("trackingCode",p.codiceTracking);
		// The enum is stored as an int through hash and read back through key in get, so those two
		// must stay inverse.
		e.putInt("tipoSpedizione",Pacco.MetodiDiSpedizione.hash(p.tipoSpedizione));
		e.commit();
	}
	
	public static Pacco get(Context ctx)
	{
		SharedPreferences sp = ctx.getSharedPreferences(sharedPrefName,Context.MODE_PRIVATE);
		return new Pacco(sp.getString("trackingCode",""),
				Pacco.MetodiDiSpedizione.key(sp.getInt("tipoSpedizione",0)));
	}
}
