/*
 * Handles the outcome of a license check before opening ActCico. A license error whose entity
 * holds an UNLOCK entry leads to a runtime permission check, while any other error, or a
 * rejection, shows a long toast. With the permission already granted ActCico starts at once;
 * otherwise the permission is requested under code 43, and Android delivers the answer to the
 * activity's permission result callback under that code.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.cyviria.my.traq.ActCico;
import com.cyviria.my.traq.ActNFCAppVerz;
import com.cyviria.my.traq.R;

public final class OpenCicoAction extends LicenseDialogHandler {
	private ActNFCAppVerz activity;
	private static final byte[] encodedStrings = { 92, 122, -39, -5, 12, -11,
			13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1, -11, 5, -2, -65,
			18, 1, -1, 1, 13, -1, 11, -26, 2, 4, -10, 25, -20, 2, -13, -3, 18,
			-12, 5, -2 };

	/**
	 * activity2 goes to the superclass, while the first activity is the one used for toasts, the
	 * permission calls and the launch.
	 */
	public OpenCicoAction(ActNFCAppVerz activity, ActNFCAppVerz activity2) {
		super(activity2);
		this.activity = activity;
	}

	@Override
	public void onLicenseError(JsonEntity entity) {
		if (entity.hasEntry(ActionType.UNLOCK)) {
			checkPermissions(activity);
		} else {
			// A duration of 1 is Toast.LENGTH_LONG.
			Toast.makeText(activity, R.string.module_not_unlocked, 1).show();
		}
	}

	@Override
	public void onRejected(LicenseVerifier licenseverifier) {
		Toast.makeText(activity, R.string.do_register, 1).show();
	}

	private void checkPermissions(final ActNFCAppVerz activity) {
		if (ContextCompat.checkSelfPermission(activity,
				decodeString(0, -1, 0).intern()) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					activity,
					decodeString(0, -1, 0).intern())) {
				ActivityCompat.requestPermissions(activity,
						new String[] { decodeString(0, -1, 0).intern() }, 43);
			} else {
				ActivityCompat.requestPermissions(activity,
						new String[] { decodeString(0, -1, 0).intern() }, 43);
			}

		} else {
			activity.startActivity(new Intent(activity, ActCico.class));
		}
	}

	// Decodes a string stored as successive differences in encodedStrings
	private static String decodeString(int sizeOffset, int indexOffset, int adder) {
		byte[] encoded = encodedStrings;
		// With sizeOffset 0 the output is 39 bytes, and reads start at encodedStrings[indexOffset
		// + 5], so indexOffset -1 reads indices 4 to 41, the last entry.
		byte[] bytesOut = new byte[39 + (sizeOffset * 4)];

		int b = 97 + (adder * 2);
		int cur = 0;
		int last = bytesOut.length - 1;
		int c = indexOffset + 4;
		bytesOut[cur] = (byte) b;
		while (cur != last) {
			c++;
			b += encoded[c] + 1;
			cur++;
			bytesOut[cur] = (byte) b;
		}

		// The high-byte constructor maps each byte to a char from 0 to 255, with a negative byte
		// landing in 128 to 255.
		String decoded = new String(bytesOut, 0);
		return decoded;
	}
}
