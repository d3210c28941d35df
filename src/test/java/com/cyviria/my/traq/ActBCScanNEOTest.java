/*
 * Checks under Robolectric both ways the barcode scanner screen can end. With a code already given
 * to ViewfinderView, it finishes with RESULT_OK and those bytes. After a failure, it finishes
 * cancelled with the reason, which the licence screen then takes without any dialog.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.norsalin.neoreadersdk.ViewfinderView;

@RunWith(RobolectricTestRunner.class)
public class ActBCScanNEOTest {

	@Test
	public void returnsTheScannedCodeOrTheReasonTheScanGaveUp() {
		byte[] code = {0x78, 0x01, 0x7f, 0x00};
		// The code is given before the activity is built, so building and setting it up is enough
		// for it to finish with the result.
		ViewfinderView.show(code);
		ActBCScanNEO scanned = Robolectric.buildActivity(ActBCScanNEO.class).setup().get();
		assertTrue(scanned.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanned).getResultCode());
		assertArrayEquals(code, shadowOf(scanned).getResultIntent().getByteArrayExtra(ActBCScanNEO.EXTRA_CODE));

		// A scanner already looking when it gives up; the licence screen keeps its state.
		ActBCScanNEO cancelled = Robolectric.buildActivity(ActBCScanNEO.class).setup().get();
		assertTrue(!cancelled.isFinishing());
		ViewfinderView.fail("camera unavailable");
		// The failure's effect is only checked after the main looper has run its posted work.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		Intent reason = shadowOf(cancelled).getResultIntent();
		assertEquals("camera unavailable", reason.getStringExtra(ActBCScanNEO.EXTRA_REASON));

		ActLicense licence = Robolectric.buildActivity(ActLicense.class).setup().get();
		// The cancelled result and its reason intent go straight to the licence screen's handler.
		licence.onActivityResult(6821, Activity.RESULT_CANCELED, reason);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, licence.findViewById(R.id.lblLicenseNoLicenseFound).getVisibility());
	}
}
