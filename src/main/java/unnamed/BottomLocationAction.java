/*
 * Handles a license check failure for the bottom localization screen by choosing which location
 * becomes that screen's last location. When the failure entity has the SET_FIXED_LOCATION entry, a
 * Location with fixed coordinates and a provider name built by decodeString is stored. Otherwise
 * the location given to the constructor is stored.
 */
package unnamed;

import android.location.Location;

import com.cyviria.my.traq.ActLocalizationBottom;

public final class BottomLocationAction extends LicenseDialogHandler {
	
	private static final byte[] encodedBytes = {74, -1, 63, 42, 1, 5, -17, 16};
	private ActLocalizationBottom bottom;
	private final Location location;
	
	public BottomLocationAction(ActLocalizationBottom bottom, ActLocalizationBottom activity, Location location) {
		super(activity);
		this.bottom = bottom;
		this.location = location;
	}	

	@Override public final void onLicenseError(JsonEntity fail) {	
		if (fail.hasEntry(ActionType.SET_FIXED_LOCATION)) {
			// The same table-derived value is passed as all three decodeString arguments.
			Location fixed = new Location(decodeString(encodedBytes[4] - 1, encodedBytes[4] - 1, encodedBytes[4] - 1).intern());
			fixed.setLatitude(49.14278);
			fixed.setLongitude(9.210423);
			ActLocalizationBottom.setLastLocation(this.bottom, fixed);
		} else {
			ActLocalizationBottom.setLastLocation(this.bottom, this.location);
		}
	}
	
	/**
	 * Result length is 5 - 2*error and the first byte is 100 + 4*value. Each later byte adds 2
	 * minus the next encodedBytes entry, starting at index 4 - 3*index. Callers must pick
	 * arguments that keep the length non-negative and every read inside the eight-entry table.
	 */
	private static String decodeString(int index, int value, int error) {
		byte[] result = new byte[5 - 2*error];
		int old = 100 + 4*value;
		int i = 4 - 3*index;
		for(int r = 0; r < result.length; r++) {
			result[r] = (byte) old;
			// the table is only read between two characters
			if (r + 1 < result.length)
				old += 2 - encodedBytes[i];
			i++;
		}
		return new String(result, 0);
	}
}
