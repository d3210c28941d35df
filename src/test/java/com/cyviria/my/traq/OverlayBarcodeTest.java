package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayBarcodeTest {

	@Test
	public void showsTheScanFrame() {
		OverlayBarcode overlay = Robolectric.buildActivity(OverlayBarcode.class).setup().get();

		ViewGroup content = overlay.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		assertEquals(R.drawable.scan_frame, org.robolectric.Shadows.shadowOf(layout.getChildAt(0).getBackground()).getCreatedFromResId());
	}
}
