/*
 * Covers the ticket check screen as the start screen's bottom bar opens it. A scanned barcode is
 * forwarded to its details screen, and a card goes to the app directory and from there to
 * check-in/check-out. Cancelled scans report their reason, and the control module stays behind a
 * licence. Each next screen is built by hand from the intent the previous one queued, and activity
 * results are passed back by calling onActivityResult directly.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.norsalin.neoreadersdk.ViewfinderView;
import unnamed.StandInCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.class)
public class ActKontrolleTest {

	/** The ticket check as the bottom bar opens it from the start. */
	private static ActivityController<ActKontrolle> fromTheStart() {
		Activity start = ActSearchTest.launch();
		start.findViewById(R.id.btnBottomKontrolle).performClick();
		return Robolectric.buildActivity(ActKontrolle.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	@Test
	public void sendsAScannedCodeToItsDetailsAndACardToTheDirectory() {
		ActivityController<ActKontrolle> controller = fromTheStart();
		ActKontrolle check = controller.get();
		// The barcode button starts the scanner for a result; its intent and request code are
		// reused below.
		check.findViewById(R.id.btnKontrolleBarcode).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(check).getNextStartedActivityForResult();
		byte[] code = {0x23, 0x55, 0x54};
		// ViewfinderView.show receives the bytes before the scanner screen is built. The scanner's
		// result code and intent are then fed to onActivityResult by hand.
		ViewfinderView.show(code);
		ActBCScanNEO scanner = Robolectric.buildActivity(ActBCScanNEO.class, scan.intent).setup().get();
		check.onActivityResult(scan.requestCode, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Intent details = shadowOf(check).getNextStartedActivity();
		assertEquals(ActBarcodeDetails.class.getName(), details.getComponent().getClassName());
		// The details screen must carry the scanned bytes unchanged under "data".
		assertArrayEquals(code, details.getByteArrayExtra("data"));

		// A card held to the device (action as the running screen names it): its directory.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StandInCard.takeAway();
		Calendar now = Calendar.getInstance();
		StandInCard.holdTwoEntitlements(((now.get(Calendar.YEAR) - 1991) << 9) | ((now.get(Calendar.MONTH) + 1) << 5) | now.get(Calendar.DATE));
		Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
		controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		Intent directoryIntent = shadowOf(check).getNextStartedActivity();
		ActNFCAppVerz directory = Robolectric.buildActivity(ActNFCAppVerz.class, directoryIntent).setup().get();
		ShadowLooper.idleMainLooper();
		ExpandableListAdapter list = ((ExpandableListView) directory.findViewById(R.id.lvNFCAppVerz)).getExpandableListAdapter();
		// The directory must show three groups, with groups 0 and 2 marked valid and group 2
		// headed Tageskarte.
		assertEquals(3, list.getGroupCount());
		assertEquals(directory.getString(R.string.gueltig), ((Map<?, ?>) list.getGroup(0)).get("VALUE_RIGHT"));
		assertEquals("Tageskarte", ((Map<?, ?>) list.getGroup(2)).get("HEADLINE"));
		assertEquals(directory.getString(R.string.gueltig), ((Map<?, ?>) list.getGroup(2)).get("VALUE_RIGHT"));

		// Check-in/check-out: unlicensed it asks to register; the granted permission (43) opens it.
		directory.findViewById(R.id.btnAppVerzCico).performClick();
		assertEquals(directory.getString(R.string.do_register), ShadowToast.getTextOfLatestToast());
		// The queue is cleared so the next assertion sees only the activity that the permission
		// result starts.
		shadowOf(directory.getApplication()).clearNextStartedActivities();
		directory.onRequestPermissionsResult(43, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(ActCico.class.getName(), shadowOf(directory).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aScanCancelledForWantOfInternetSaysSo() {
		ActKontrolle check = fromTheStart().get();
		// the reason extra and its value as the running screen compares them
		check.onActivityResult(7844, Activity.RESULT_CANCELED, new Intent().putExtra("ERROR", "camera unavailable"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(check.getString(R.string.scan_nicht_erfolgreich_), ((TextView) check.findViewById(R.id.lblNFCHinweisText)).getText().toString());
		// NOINTERNET opens a dialog titled with the no-internet text.
		check.onActivityResult(7844, Activity.RESULT_CANCELED, new Intent().putExtra("ERROR", "NOINTERNET"));
		assertEquals(check.getString(R.string.keine_internetverbindung), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theControlModuleNeedsALicence() {
		Activity start = ActSearchTest.launch();
		// Without a licence the control module button starts nothing and shows the register toast.
		start.findViewById(R.id.btnBottomKontrollmodul).performClick();
		assertEquals(start.getString(R.string.do_register), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
