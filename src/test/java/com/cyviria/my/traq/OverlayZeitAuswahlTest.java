/*
 * Robolectric tests of the OverlayZeitAuswahl time picker and its three WheelViews for day, hour
 * and minutes. Each test builds the activity from an empty Intent, turns wheels directly, and
 * checks that the window title follows getSelectedDate, formatted as the title helper builds it.
 * The first test presses OK and reads the result extras without knowing their keys. The second
 * presses the now button and advances the clock so that the wheels finish scrolling before
 * anything is checked.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayZeitAuswahlTest {

	/**
	 * Builds the expected title: the selected date through the activity's static dateFormat,
	 * followed by the OClock string; comparing it with getTitle after each change shows the title
	 * is refreshed from the wheels.
	 */
	private static String title(OverlayZeitAuswahl overlay) {
		return OverlayZeitAuswahl.dateFormat.format(overlay.getSelectedDate()) + overlay.getString(R.string.OClock);
	}

	@Test
	public void turnedWheelsAreReturnedAsTextAndMillisOnOk() {
		OverlayZeitAuswahl overlay = Robolectric.buildActivity(OverlayZeitAuswahl.class, new Intent()).setup().get();
		WheelView day = overlay.findViewById(R.id.day);
		WheelView hour = overlay.findViewById(R.id.hour);
		WheelView mins = overlay.findViewById(R.id.mins);
		// A height above zero shows that setup() has laid out the wheels, so the setCurrentItem
		// calls below act on measured views.
		assertTrue(day.getHeight() > 0);
		assertEquals(title(overlay), overlay.getTitle().toString());

		// Moves three items past today's position; the check against a calendar three days ahead
		// shows that each day item is one calendar day.
		day.setCurrentItem(day.getCurrentItem() + 3);
		hour.setCurrentItem(7);
		// Item 9 is expected to come back as minute 45, so the minutes wheel steps by five: 9 × 5
		// = 45; hour item 7 comes back as hour 7.
		mins.setCurrentItem(9);
		assertEquals(title(overlay), overlay.getTitle().toString());

		overlay.findViewById(R.id.btnOK).performClick();
		assertTrue(overlay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
		Bundle extras = shadowOf(overlay).getResultIntent().getExtras();
		String text = null;
		Long millis = null;
		// The keys are not known here, so the String extra is taken as the text and the Long extra
		// as the millis; with several of one type, the last one seen wins.
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String) {
				text = (String) value;
			} else if (value instanceof Long) {
				millis = (Long) value;
			}
		}
		assertNotNull(millis);
		// Both extras must describe the same moment: the text is the millis run through
		// dateFormat.
		assertEquals(OverlayZeitAuswahl.dateFormat.format(new Date(millis)), text);
		Calendar chosen = Calendar.getInstance(Locale.GERMANY);
		chosen.setTimeInMillis(millis);
		Calendar inThreeDays = Calendar.getInstance(Locale.GERMANY);
		inThreeDays.add(Calendar.DAY_OF_YEAR, 3);
		assertEquals(inThreeDays.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
		assertEquals(7, chosen.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, chosen.get(Calendar.MINUTE));
	}

	@Test
	public void nowScrollsTheWheelsBackToTheCurrentFiveMinutes() {
		OverlayZeitAuswahl overlay = Robolectric.buildActivity(OverlayZeitAuswahl.class, new Intent()).setup().get();
		WheelView day = overlay.findViewById(R.id.day);
		WheelView hour = overlay.findViewById(R.id.hour);
		day.setCurrentItem(day.getCurrentItem() - 2);
		// Adding 12 modulo 24 keeps the item in 0..23 and moves it half a day away, e.g. 20
		// becomes 8, so a reset to now is visible.
		hour.setCurrentItem((hour.getCurrentItem() + 12) % 24);

		overlay.findViewById(R.id.btnJetzt).performClick();
		// the wheels scroll there: let the scroll animation's time pass
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		// Runs the queued scroll callbacks at the advanced clock, so the wheels settle on their
		// targets.
		shadowOf(Looper.getMainLooper()).idle();

		// How far the selection trails the clock. Rounding down to a five-minute mark, 10:34:50
		// gives 10:30, which is 4 minutes 50 behind; the bounds allow up to 6 minutes behind and 1
		// minute ahead.
		long behind = System.currentTimeMillis() - overlay.getSelectedDate().getTime();
		assertTrue(String.valueOf(behind), behind > -60000 && behind < 6 * 60000);
		assertEquals(title(overlay), overlay.getTitle().toString());
	}
}
