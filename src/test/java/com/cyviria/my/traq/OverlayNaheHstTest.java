/*
 * Drives the stop-picking overlay under Robolectric in two tests. The first sets a position on the
 * check-in/check-out screen and waits until it is taken. It then adds an accelerometer and a
 * magnetic-field sensor, opens the overlay through the stop label's click, and feeds it one
 * reading from each sensor. It checks the listed rows and passes the overlay's result back to that
 * screen. The second test follows the overlay's waiting dialog across pause, resume and one
 * location update.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import unnamed.ParcelableRoute;

/**
 * The nearby stops, opened from check-in/check-out at Essen Hauptbahnhof: each with its distance and the
 * compass arrow's turn; the one tapped goes back to the check-in/check-out screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayNaheHstTest {

	/**
	 * Reads the text of one child view of a list row or window; throws if the id is missing or is
	 * not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheStopsNearWithDistanceAndBearingAndReturnsTheChosenOne() throws InterruptedException {
		// NFC hardware and the NFC feature are reported present before the activity is built, so
		// its setup runs as on a device with NFC.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActCico cico = Robolectric.buildActivity(ActCico.class).setup().get();
		ActLocalizationBottom.setLastLocation(cico, ActCicoTest.fix(51.4513, 7.0138));
		// Polls until the screen has taken the position, at most 200 rounds of 50 ms looper time
		// plus 10 ms of real sleep each.
		for (int i = 0; i < 200 && cico.location == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Accepts the latest alert dialog; its positive button must exist, or the call fails with
		// a null pointer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// Both sensors are registered before the overlay is built, so the overlay can find them
		// when it starts.
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowSensors.addSensor(gravity);
		shadowSensors.addSensor(field);

		cico.findViewById(R.id.tvHaltestelle).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(cico).getNextStartedActivityForResult();
		assertEquals(ActCico.REQUEST_STOP, opened.requestCode);
		// Built from the intent the screen started, so the overlay receives the same extras.
		ActivityController<OverlayNaheHst> controller = Robolectric.buildActivity(OverlayNaheHst.class, opened.intent).setup();
		OverlayNaheHst overlay = controller.get();
		// the step the licence check takes with the position handed over (SetFixedLocationAction)
		ActLocalization.setLastLocation(overlay, cico.overlayExtra);
		// held flat: gravity straight down, the magnetic field to one side
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
				.setValues(new float[] {0, 0, 9.81f}).build());
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(field)
				.setValues(new float[] {-15, 15, -40}).build());

		ListView list = overlay.findViewById(R.id.lvNaheHst);
		assertEquals(2, list.getAdapter().getCount());
		View here = list.getAdapter().getView(0, null, list);
		View near = list.getAdapter().getView(1, null, list);
		assertEquals("Essen Hauptbahnhof", text(here, R.id.tvName));
		assertEquals("Essen Hirschlandplatz", text(near, R.id.tvName));
		float[] toNear = new float[3];
		// Element 0 gets the distance in metres and element 2 the final bearing in degrees.
		Location.distanceBetween(51.4513, 7.0138, 51.4540, 7.0115, toNear);
		// The shown distance is the metres truncated to an int with "m" appended, for example
		// 341.7 gives "341m".
		assertEquals((int) toNear[0] + "m", text(near, R.id.tvDist));
		// each arrow turns by the heading less the stop's bearing, so two arrows differ by the
		// difference of the bearings
		ParcelableRoute first = overlay.items.get(0), second = overlay.items.get(1);
		float[] toHere = new float[3];
		// From a point to itself the distance is zero, and element 2 gives the bearing the overlay
		// is compared against.
		Location.distanceBetween(51.4513, 7.0138, 51.4513, 7.0138, toHere);
		// The items' count fields hold each arrow's turn; their difference must match the bearing
		// difference within one degree.
		assertEquals(toNear[2] - toHere[2], first.count - second.count, 1);
		assertTrue(text(overlay.getWindow().getDecorView(), R.id.tvGenauigkeit).contains("8"));

		list.performItemClick(near, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
		// The overlay is taken through pause, stop and destroy before its result is handed back to
		// the screen.
		controller.pause().stop().destroy();
		shadowOf(cico).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(overlay).getResultIntent());
		// After the result comes back, the label reads "name (N m)" with the same truncated
		// distance.
		assertEquals("Essen Hirschlandplatz (" + (int) toNear[0] + " m)", text(cico.getWindow().getDecorView(), R.id.tvHaltestelle));
	}

	/**
	 * Returns true only if the dialog is still showing after up to 100 rounds of advancing the
	 * looper.
	 */
	private static boolean shownAfterAWhile(Dialog dialog) throws InterruptedException {
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return dialog.isShowing();
	}

	@Test
	public void theWaitForAFixEndsWhenTheScreenIsLeftAndWithAFixTheLicenceCheckHoldsBack() throws InterruptedException {
		// Built without an intent, so the overlay starts with no position and shows its waiting
		// dialog.
		ActivityController<OverlayNaheHst> controller = Robolectric.buildActivity(OverlayNaheHst.class).setup();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		controller.pause();
		assertFalse(shownAfterAWhile(waiting));

		controller.resume();
		Dialog again = ShadowDialog.getLatestDialog();
		// Resuming shows a fresh dialog instance, not the one dismissed on pause.
		assertTrue(again != waiting && again.isShowing());
		// no licence: the fix is not taken, but it ends the wait
		controller.get().onLocationChanged(ActCicoTest.fix(51.4513, 7.0138));
		// Without a licence the fix is not stored, yet the wait still ends.
		assertNull(controller.get().lastLocation);
		assertFalse(shownAfterAWhile(again));
	}
}
