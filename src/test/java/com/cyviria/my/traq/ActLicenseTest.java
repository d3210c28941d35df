/*
 * Drives the licence screen through its actions and checks that, with no stored licence, it keeps
 * showing the no-licence state. The first test reaches the screen from the launcher's bottom bar
 * and tries refresh, de-registration and repeated taps. The second feeds the screen a scanned
 * barcode and then an NFC tag, neither holding a licence, and checks the error text each one gets.
 * assertNotRegistered is the shared check after every step.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNfcAdapter;

import de.norsalin.neoreadersdk.ViewfinderView;

@RunWith(RobolectricTestRunner.class)
public class ActLicenseTest {

	@Test
	public void withoutStoredLicenceEveryActionEndsNotRegistered() {
		// from the start, through the bottom bar
		android.app.Activity start = ActSearchTest.launch();
		start.findViewById(R.id.btnBottomLizenz).performClick();
		// The bottom bar's click only queues the licence screen's intent on the start activity;
		// building the activity from that intent runs it through create, start and resume.
		ActLicense licence = Robolectric.buildActivity(ActLicense.class, org.robolectric.Shadows.shadowOf(start).getNextStartedActivity()).setup().get();
		assertNotRegistered(licence);

		licence.findViewById(R.id.btnRefresh).performClick();
		assertNotRegistered(licence);

		licence.findViewById(R.id.btnDeRegister).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the de-registration while nothing is registered must leave the screen as it
		// was.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotRegistered(licence);

		// Five taps on the licence block, which is hidden in this state; the dialog check below
		// shows that they opened no new dialog, since the latest one is still the confirmation.
		for (int tap = 0; tap < 5; tap++) {
			licence.findViewById(R.id.llLicenseFound).performClick();
		}
		assertNotRegistered(licence);
		assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void registeringATokenThatIsNoLicenceGetsTheVerifiersError() {
		// A camera and NFC hardware are registered with Robolectric before the activity is built,
		// so its setup already sees both.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<ActLicense> controller = Robolectric.buildActivity(ActLicense.class).setup();
		ActLicense licence = controller.get();
		assertTrue(licence.findViewById(R.id.btnRegisterBarcode).isEnabled());
		licence.findViewById(R.id.btnRegisterBarcode).performClick();
		// The barcode button starts the scanner for a result; the queued request holds the intent
		// that the result is matched against.
		ShadowActivity.IntentForResult scan = shadowOf(licence).getNextStartedActivityForResult();
		assertEquals(ActBCScanNEO.class.getName(), scan.intent.getComponent().getClassName());

		// These bytes are set before the scanner is built; its result code and intent are then
		// delivered to the licence screen as the scan's outcome.
		ViewfinderView.show("no licence".getBytes());
		ActivityController<ActBCScanNEO> scanner = Robolectric.buildActivity(ActBCScanNEO.class, scan.intent).setup();
		shadowOf(licence).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());

		// The token waits for the permission that the check needs; granted, it is verified.
		ShadowActivity.PermissionsRequest request = shadowOf(licence).getLastRequestedPermission();
		shadowOf(licence.getApplication()).grantPermissions(request.requestedPermissions);
		// Robolectric does not call the permission callback itself, so the grant is made on the
		// application and the callback is called with the request's own code and permissions.
		licence.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		String prefix = licence.getString(R.string.die_eingelesenen_daten_scheinen_nicht_im_g_ltigen_format_vorzuliegen_fehlermeldung_);
		// The message must be the format-error text followed by more text, the verifier's detail;
		// an exact match with the prefix would fail.
		assertTrue(shown, shown.startsWith(prefix) && shown.length() > prefix.length());
		assertNotRegistered(licence);

		// A tag as the system hands it over through NfcHelper's dispatch: its NDEF payload is a
		// well-formed compressed token that lacks the licence's fields.
		Deflater deflater = new Deflater();
		deflater.setInput("{}".getBytes());
		deflater.finish();
		byte[] token = new byte[64];
		// The buffer starts at 64 bytes and is cut to the count that deflate returns, so the
		// record carries only the compressed bytes of the empty JSON object.
		token = Arrays.copyOf(token, deflater.deflate(token));
		Bundle ndef = new Bundle();
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createMime("application/octet-stream", token)));
		// The maximum size, card state and NDEF type are extras that the mock tag's Ndef
		// technology reads back; with the message under EXTRA_NDEF_MSG, the tag acts as a
		// read-only tag that holds this one MIME record.
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 128);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0L);
		licence.findViewById(R.id.btnRegisterNFC).performClick();
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(licence));
		// The tag arrives as a new intent whose action comes from the first filter the shadow
		// adapter recorded after the NFC button was pressed, as foreground dispatch would hand it
		// to the screen.
		controller.newIntent(new Intent(nfc.getFilters()[0].getAction(0)).putExtra(NfcAdapter.EXTRA_TAG, tag));

		String shownForTag = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The prefix is the same, but the whole message differs from the barcode's, so the detail
		// depends on the token's content.
		assertTrue(shownForTag, shownForTag.startsWith(prefix) && !shownForTag.equals(shown));
		assertNotRegistered(licence);
	}

	private static void assertNotRegistered(Activity licence) {
		// Not registered means the no-licence label is shown and the licence block is removed from
		// the layout.
		assertEquals(View.VISIBLE, licence.findViewById(R.id.lblLicenseNoLicenseFound).getVisibility());
		assertEquals(View.GONE, licence.findViewById(R.id.llLicenseFound).getVisibility());
	}
}
