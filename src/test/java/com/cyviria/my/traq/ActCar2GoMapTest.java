/*
 * Runs the vehicle map path end to end under Robolectric, with efasys_list_pref set to "1". A
 * search between two stops picked through ActSearchTest leads to the connections list, and its
 * last row opens the map screen. The test checks that the three vehicle markers lie within 2 km of
 * the start stop and that tapping one opens a popup with its title. Navigation gives a toast while
 * no app handles the scheme and starts a view intent once one does. A tap elsewhere then removes
 * the popup.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;
import org.robolectric.shadows.ShadowToast;

import unnamed.JsonStringReader;
import unnamed.TapRemoveOverlay;
import unnamed.ValueRecord;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActCar2GoMapTest.ZoomButtons.class)
public class ActCar2GoMapTest extends WithServerStandIn {

	/**
	 * Robolectric's zoom buttons make no buttons, so the map's every zoom change (which enables
	 * or disables them) would fail; here that is a no-op.
	 */
	@Implements(ZoomButtonsController.class)
	public static class ZoomButtons extends ShadowZoomButtonsController {
		@Implementation
		protected void setZoomInEnabled(boolean enabled) {
		}

		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}
	}

	/** A finger's tap at the point: down, up, and the wait that tells it from a double tap. */
	private static void tap(View view, float x, float y) {
		// Both events share the down time, and the up comes 50 ms later. Idling for a second lets
		// the double-tap timeout pass, so the single tap is delivered.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void carRowShowsTheVehiclesNearTheStartAndATappedOneCanBeNavigatedTo() throws Exception {
		// The preference is written before the search screen launches, so the screen reads it from
		// the start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("efasys_list_pref", "1").commit();
		ActSearch search = (ActSearch) ActSearchTest.launch();
		ActSearchTest.pickStop(search, R.id.edtStarthaltestelle, "Haupt");
		ActSearchTest.pickStop(search, R.id.edtZielhaltestelle, "Zool");
		search.findViewById(R.id.btnSearchEinzeln).performClick();
		Intent searchIntent = shadowOf(search).getNextStartedActivity();
		// The start stop is taken from the JSON that the search intent carries, to serve as the
		// reference point for the distance check.
		JsonStringReader startStop = new ValueRecord(new JSONObject(searchIntent.getStringExtra("param_EFASearchObject")))
				.getFirstRecord();
		ActConnections connections = Robolectric.buildActivity(ActConnections.class, searchIntent).setup().get();
		ListView list = connections.findViewById(R.id.lvVerbindungen);
		// Connections arrive asynchronously, so the test polls until the list has an adapter.
		ActSearchTest.waitFor(() -> list.getAdapter() != null);

		// Clicking the last row starts the map screen. Its intent is built but only created, so
		// the data connection can be turned off before start.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ActivityController<ActCar2GoMap> controller = Robolectric.buildActivity(ActCar2GoMap.class,
				shadowOf(connections).getNextStartedActivity()).create();
		ActCar2GoMap map = controller.get();
		MapView mapView = map.findViewById(R.id.map);
		// map tiles are a renderer's server: none is fetched
		mapView.setUseDataConnection(false);
		// After visible() the map has a size, which the pixel projection and the bitmap below
		// need.
		controller.start().resume().visible();
		TapRemoveOverlay cars = (TapRemoveOverlay) mapView.getOverlays().get(0);
		assertEquals(3, cars.size());
		GeoPoint start = new GeoPoint(startStop.json.getDouble("lat"), startStop.json.getDouble("lon"));
		for (int i = 0; i < cars.size(); i++) {
			// GeoPoint.distanceTo gives meters, so each vehicle must be under 2000 m from the
			// start stop.
			assertTrue(((GeoPoint) cars.getItem(i).getPoint()).distanceTo(start) < 2000);
		}

		OverlayItem car = cars.getItem(1);
		Point at = mapView.getProjection().toPixels(car.getPoint(), null);
		// the map as the screen shows it, then a tap just above the vehicle's point, on its marker
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		tap(mapView, at.x, at.y - 10);
		View popup = ActCar2GoMap.getPopupView(map);
		// The popup is added as a child of the map view itself.
		assertSame(mapView, popup.getParent());
		assertEquals(car.getTitle(), ((TextView) popup.findViewById(R.id.tvC2gAdresse)).getText().toString());

		popup.findViewById(R.id.btnC2gNavigieren).performClick();
		assertEquals(map.getString(R.string.nonavdev), ShadowToast.getTextOfLatestToast());
		// With no app to handle the navigation intent, only a toast appears and nothing is
		// started.
		assertNull(shadowOf(map).getNextStartedActivity());
		// with a navigation app (scheme as the app's intent showed it) the button starts it
		ComponentName navigation = new ComponentName("org.example.navigation", "org.example.navigation.Navigate");
		// An activity registered with an ACTION_VIEW filter on the navigation scheme lets the
		// package manager resolve the button's intent.
		shadowOf(map.getPackageManager()).addActivityIfNotPresent(navigation);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("google.navigation");
		shadowOf(map.getPackageManager()).addIntentFilterForActivity(navigation, filter);
		popup.findViewById(R.id.btnC2gNavigieren).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The data must hold latitude, a comma and longitude in degrees, each E6 value divided by
		// 1,000,000; for example, 53550000 gives 53.55.
		assertTrue(started.getDataString(), started.getDataString().contains(
				car.getPoint().getLatitudeE6() / 1000000.0 + "," + car.getPoint().getLongitudeE6() / 1000000.0));

		// a tap beside the markers closes the popup
		tap(mapView, 5, 5);
		// A detached popup has no parent, so null shows that the tap closed it.
		assertNull(popup.getParent());
	}
}
