/*
 * Activity that only displays the overlay_barcode layout and keeps no state of its own.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.os.Bundle;

public class OverlayBarcode extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.overlay_barcode);
	}
}
