/*
 * launch() opens the activity the launcher would, through Robolectric's full setup. The tests
 * check the first screen: seven shipment types with position 0 and an empty code by default, a
 * parcel saved with PreferencesModel restored on the next launch, and a rating dialog on the third
 * launch only, whose positive button opens the market page.
 */
package com.andreabaccega.postetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.andreabaccega.postetracking.Pacco.MetodiDiSpedizione;
import com.andreabaccega.postetracking.model.PreferencesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	/** Starts the activity that the manifest's launcher intent names, as the launcher does. */
	static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's MAIN/LAUNCHER entry for this package.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Robolectric.buildActivity needs the class, so it is loaded from the name in the intent.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void startShowsTheTypesAndTheSavedParcel() throws Exception {
		Activity init = launch();
		Spinner types = (Spinner) init.findViewById(R.id.spedizioni);
		assertEquals(7, types.getCount());
		assertEquals("Posta Celere 1 Plus", types.getItemAtPosition(0));
		assertEquals("HomeBox", types.getItemAtPosition(6));
		assertEquals(0, types.getSelectedItemPosition());
		assertEquals("", ((EditText) init.findViewById(R.id.codice)).getText().toString());

		// Saved with the first activity as context, and read back by the next launch.
		PreferencesModel.save(init, new Pacco("HB0001122334", MetodiDiSpedizione.HomeBox));
		init = launch();
		// Position 6 is HomeBox, the type of the saved parcel.
		assertEquals(6, ((Spinner) init.findViewById(R.id.spedizioni)).getSelectedItemPosition());
		assertEquals("HB0001122334", ((EditText) init.findViewById(R.id.codice)).getText().toString());
	}

	@Test
	public void thirdStartAsksForARatingOnce() throws Exception {
		launch();
		launch();
		// No dialog after the first two launches.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Activity third = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vota Poste Tracking", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Vota questo programma sull'android market."));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, so the market intent is started.
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(third).getNextStartedActivity();
		assertEquals("http://market.android.com/search?q=pname:com.andreabaccega.postetracking", market.getDataString());

		launch();
		// Counts every dialog shown in this test. It is still 1, so the fourth launch showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
