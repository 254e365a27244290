/*
 * Shared Context whose class loader Pacco's parcel constructor uses.
 */
package com.andreabaccega.postetracking;

import android.content.Context;

public class StaticFields {
	public static Context ctx=null;
}
