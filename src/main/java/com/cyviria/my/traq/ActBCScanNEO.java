package com.cyviria.my.traq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.norsalin.neoreadersdk.ViewfinderView;

/**
 * Hosts the NeoReader scanner and returns what it read to the caller (ActLicense, ActKontrolle,
 * ActBarcodeDetails): RESULT_OK with the code's bytes, or RESULT_CANCELED with the reason the
 * scanner gave up (Back cancels without one).
 */
public class ActBCScanNEO extends Activity implements ViewfinderView.Listener {

	/** The byte[] extra of RESULT_OK, the name under which the callers read the code. */
	public static final String EXTRA_CODE = "SCAN_RESULT";
	/** The String extra of RESULT_CANCELED. */
	public static final String EXTRA_REASON = "ERROR";

	private ViewfinderView scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scanner = new ViewfinderView(this);
		scanner.setListener(this);
		setContentView(scanner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scanning runs only between onResume and onPause, so it restarts each time the screen
		// comes back.
		scanner.startScanning();
	}

	@Override
	protected void onPause() {
		// Stopped before super.onPause(), the reverse of the start after super.onResume().
		scanner.stopScanning();
		super.onPause();
	}

	@Override
	public void onCodeScanned(byte[] code) {
		// The result has to be set before finish() to reach the caller.
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, code));
		finish();
	}

	@Override
	public void onScanFailed(String reason) {
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_REASON, reason));
		finish();
	}
}
