/*
 * Drives the launcher activity end to end. Picking a type and code and clicking send makes
 * NetModel.getTrackingInfo post the form to StandInServer's tracking page. A parsed page opens
 * ShowTracking for result, and a failed one shows a toast. When ShowTracking returns, a dialog
 * asks whether to keep the code: yes stores it in upper case with its type, no leaves the field
 * empty.
 */
package com.andreabaccega.postetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.andreabaccega.Await;
import com.andreabaccega.postetracking.Pacco.MetodiDiSpedizione;
import com.andreabaccega.postetracking.model.NetModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Once per class. start() returns at once if the server already runs.
		StandInServer.start();
	}

	private static Activity send(String code, int type) throws Exception {
		Activity init = InitTest.launch();
		((Spinner) init.findViewById(R.id.spedizioni)).setSelection(type);
		((EditText) init.findViewById(R.id.codice)).setText(code);
		// The request runs in the background, so callers must wait for its result.
		init.findViewById(R.id.send).performClick();
		return init;
	}

	private static String cell(TableLayout table, int row, int column) {
		// Reads the text of the TextView at that column of that row.
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	@Test
	public void trackShowsTheStepsAndSavesOnSi() throws Exception {
		// Lower-case code with spinner position 1.
		final Activity init = send("ab123456789it", 1);
		Await.until(() -> shadowOf(init).peekNextStartedActivityForResult() != null);
		Intent sent = shadowOf(init).getNextStartedActivityForResult().intent;
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog shown during the request has been dismissed by the time the next
		// activity starts.
		assertTrue(progress instanceof ProgressDialog && !progress.isShowing());

		// the extras go through a Parcel, as between two activities on a device
		Parcel parcel = Parcel.obtain();
		// Writing the intent through a Parcel checks that the Pacco and its Passaggio steps
		// survive marshalling.
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		TableLayout table = (TableLayout) Robolectric.buildActivity(ShowTracking.class, received).setup().get()
				.findViewById(R.id.tableSpedizioni);
		// Three step rows. Row 0 is already a step, so no header row is added.
		assertEquals(3, table.getChildCount());
		assertEquals("12/03/2011", cell(table, 0, 0));
		assertEquals("accettazione", cell(table, 0, 1));
		assertEquals("ROMA CMP", cell(table, 0, 2));
		assertEquals("in lavorazio", cell(table, 1, 1));

		// Returning from ShowTracking brings up the save dialog.
		shadowOf(init).receiveResult(sent, Activity.RESULT_CANCELED, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// No leaves the code empty on the next launch.
		assertEquals("", ((EditText) InitTest.launch().findViewById(R.id.codice)).getText().toString());

		shadowOf(init).receiveResult(sent, Activity.RESULT_CANCELED, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Activity next = InitTest.launch();
		// Yes saves the code in upper case along with spinner position 1.
		assertEquals("AB123456789IT", ((EditText) next.findViewById(R.id.codice)).getText().toString());
		assertEquals(1, ((Spinner) next.findViewById(R.id.spedizioni)).getSelectedItemPosition());
	}

	@Test
	public void unknownCodeShowsAToast() throws Exception {
		// The server answers an unknown code with a page that has no table, so parsing fails.
		final Activity init = send("ZZ000000000IT", 1);
		Await.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Problemi nella ricezione", ShadowToast.getTextOfLatestToast());
		// On failure no activity is started.
		assertNull(shadowOf(init).getNextStartedActivityForResult());
	}

	/** Tracks the code and gives back the parcel that onEnd got, or null on failure. */
	private static Pacco track(String code, MetodiDiSpedizione type) throws Exception {
		final List<Pacco> ended = new ArrayList<Pacco>();
		NetModel.getTrackingInfo(new Pacco(code, type), new NetModel.TrackingCallbacks() {
			public void onStart() {
			}

			public void onEnd(boolean parsingOk, Pacco pacco) {
				// parsingOk is true exactly when a parcel is passed.
				assertEquals(parsingOk, pacco != null);
				ended.add(pacco);
			}
		});
		// onEnd is called from the request's handler, which Await runs.
		Await.until(() -> !ended.isEmpty());
		return ended.get(0);
	}

	@Test
	public void pageRules() throws Exception {
		// HomeBox sends the code as ldv
		assertEquals("IN CONSEGNA", track("HB0001122334", MetodiDiSpedizione.HomeBox).getPassaggi().get(0).stato);
		// the code, but no table
		assertNull(track("CP987654321IT", MetodiDiSpedizione.Ems));
		// a table with no step row
		assertNull(track("CP987654321IT", MetodiDiSpedizione.PaccoCelereInternazionale));
	}
}
