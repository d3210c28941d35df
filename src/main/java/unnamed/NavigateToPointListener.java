/*
 * Click handler that hands a map point to another app. It builds an intent whose action and URI
 * come from decoded strings placed around the point's coordinates, starts it only if some activity
 * can handle it, and otherwise shows a toast.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cyviria.my.traq.ActCar2GoMap;
import com.cyviria.my.traq.R;

import org.osmdroid.util.GeoPoint;

public final class NavigateToPointListener implements View.OnClickListener {
	private final GeoPoint point;
	private ActCar2GoMap mapActivity;

	public NavigateToPointListener(ActCar2GoMap activity, GeoPoint destinationPoint) {
		this.mapActivity = activity;
		this.point = destinationPoint;
	}

	@Override
	public final void onClick(View view) {
		// Microdegree coordinates are divided by 1e6, so a latitudeE6 of 52520000 is written as
		// 52.52.
		Intent navigationIntent = new Intent(
				decodeString(25, encodedStrings[11], encodedStrings[36]).intern(), 
				Uri.parse(new StringBuilder(decodeString(encodedStrings[24], encodedStrings[24], encodedStrings[16] + 1)
								.intern()).append(point.getLatitudeE6() / 1000000.0)
						.append(decodeString(encodedStrings[24], 25, encodedStrings[24]).intern())
						.append(point.getLongitudeE6() / 1000000.0)
						.append(decodeString(encodedStrings[11], encodedStrings[22], encodedStrings[11])
								.intern()).toString()));
		// Checking for a handler first avoids startActivity failing when no app resolves the
		// intent.
		if (this.mapActivity.getPackageManager().queryIntentActivities(navigationIntent, 0).size() == 0) {
			Toast.makeText(this.mapActivity, this.mapActivity.getResources().getString(R.string.nonavdev),
					Toast.LENGTH_SHORT).show();
		} else {
			this.mapActivity.startActivity(navigationIntent);
		}
	}

	// Builds a string from the running deltas stored in encodedStrings.
	private static String decodeString(int start, int length, int charVal) {
		byte[] packedBytes = encodedStrings;
		int index = 0;

		// Yields 26 - length characters: the first is charVal + 38, and each next one adds
		// packedBytes[indexPos] starting at start + 4, so a length of 20 gives 6 characters from 5
		// deltas.
		byte[] decodedBytes = new byte[26 - length];
		int indexPos = start + 4;
		charVal = charVal + 38;

		while (true) {
			decodedBytes[index] = (byte) charVal;
			if (index++ == decodedBytes.length - 1) {
				return new String(decodedBytes, 0);
			}

			charVal = charVal + packedBytes[indexPos];
			indexPos = indexPos + 1;
		}
	}

	private static final byte[] encodedStrings = { 55, -44, 37, 55, 71, 2, -11, 1, -40, 58, 8, 0, -8, 5, -7, -55, 64, -13, 21,
			-13, -2, -6, 19, -11, 6, -1, -52, 55, -52, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17,
			-11, 6, -1, -64, 40, -13, -4, 18 };
}
