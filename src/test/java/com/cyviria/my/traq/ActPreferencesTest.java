/*
 * Opens the settings from the launcher's bottom bar and checks two settings: the taxi service list
 * and a checkbox that depends on a licence. It then picks a taxi entry and confirms that the
 * choice is stored in the default shared preferences and shown again by a newly built settings
 * screen.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class ActPreferencesTest {

	@Test
	public void keepsTheChosenTaxiServiceAndLeavesCicoOffWithoutLicence() {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// from the start, through the bottom bar
		android.app.Activity start = ActSearchTest.launch();
		start.findViewById(R.id.btnBottomEinstellungen).performClick();
		ActPreferences settings = Robolectric.buildActivity(ActPreferences.class, org.robolectric.Shadows.shadowOf(start).getNextStartedActivity()).setup().get();

		ListAdapter rows = settings.getListView().getAdapter();
		int taxiRow = -1;
		CheckBoxPreference cico = null;
		// Scans the preference rows and keeps the index of the last ListPreference and the last
		// CheckBoxPreference it meets; the test expects one of each.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof ListPreference) {
				taxiRow = i;
			} else if (rows.getItem(i) instanceof CheckBoxPreference) {
				cico = (CheckBoxPreference) rows.getItem(i);
			}
		}
		// With no stored licence, the checkbox is disabled.
		assertFalse(cico.isEnabled());
		ListPreference taxi = (ListPreference) rows.getItem(taxiRow);
		assertArrayEquals(new CharSequence[] {"Region 1", "Region 17", "Region 34", "Region 6"}, taxi.getEntries());

		// Clicking the list preference's row opens its choice dialog.
		settings.getListView().performItemClick(null, taxiRow, 0);
		// The second entry is tapped; the dialog closes itself through its window, which the test
		// host does not attach, so the test closes it.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 is "Region 17", and the assertion below expects its stored value to be "17".
		choice.getListView().performItemClick(null, 1, 1);
		choice.dismiss();
		// Idling the main looper runs the work that the click and the dismissal posted, so the
		// value is written before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("17", PreferenceManager.getDefaultSharedPreferences(settings).getString(taxi.getKey(), null));

		ActPreferences reopened = Robolectric.buildActivity(ActPreferences.class).setup().get();
		ListPreference kept = (ListPreference) reopened.findPreference(taxi.getKey());
		// A fresh screen, built without an intent, reads the stored "17" and maps it back to its
		// entry.
		assertEquals("Region 17", kept.getEntry());
	}
}
