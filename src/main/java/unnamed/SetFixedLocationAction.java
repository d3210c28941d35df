/*
 * Handles a license check failure for the localization screen by choosing which location becomes
 * its last location. When the failure entity has the SET_FIXED_LOCATION entry, a Location with
 * fixed coordinates and a provider name built by decodeString is stored. Otherwise the location
 * given to the constructor is stored.
 */
package unnamed;

import android.location.Location;

import com.cyviria.my.traq.ActLocalization;

public final class SetFixedLocationAction extends LicenseDialogHandler {
	
	private static final byte[] encodedBytes = {51, 44, 88, -116, -1, -5, 17, -16};
	private ActLocalization localization;
	private final Location location;
	
	public SetFixedLocationAction(ActLocalization localization, ActLocalization activity, Location location) {
		super(activity);
		this.localization = localization;
		this.location = location;
	}
	
	@Override public final void onLicenseError(JsonEntity fail) {	
		if (fail.hasEntry(ActionType.SET_FIXED_LOCATION)) {
			// encodedBytes[4] + 1 supplies the same value to all three decodeString arguments.
			Location fixed = new Location(decodeString(encodedBytes[4] + 1, encodedBytes[4] + 1, encodedBytes[4] + 1).intern());
			fixed.setLatitude(49.14278);
			fixed.setLongitude(9.210423);
			ActLocalization.setLastLocation(this.localization, fixed);
		} else {
			ActLocalization.setLastLocation(this.localization, this.location);
		}
	}
	
	/**
	 * Produces 5 - 3*limit bytes, starting at 100 + 3*xored. Each later byte adds 2 plus the next
	 * encodedBytes entry, reading from index 4 - 3*size onward. Arguments must keep the length
	 * non-negative and the reads inside the table.
	 */
	private static String decodeString(int xored, int limit, int size) {
		byte[] result = new byte[5 - 3 * limit];
		int value = 100 + 3 * xored;
		int t = 3 - 3 * size;
		for(int i = 0; i < result.length; i++) {
			result[i] = (byte) value;
			// the table is only read between two characters
			if (i + 1 < result.length)
				value += 2 + encodedBytes[++t];
		}
		return new String(result, 0);
	}
}
