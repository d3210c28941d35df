/*
 * Reports a failed license check in a dialog: onLicenseError builds a message from the error's
 * status code, result text and code. Each value has a decoded label before it and a system
 * property value after it, and the alert is stored on the activity and then shown.
 */
package unnamed;

import android.app.AlertDialog;

import com.cyviria.my.traq.ActLicense;

public final class LicenseDialogTask extends LicenseDialogHandler {
	/**
	 * Activity that owns the dialog; the second constructor argument goes only to the superclass.
	 */
	ActLicense licenseActivity;

	public LicenseDialogTask(ActLicense licenseActivity, ActLicense act) {
		super(act);
		this.licenseActivity = licenseActivity;
	}

	@Override
	public final void onLicenseError(JsonEntity licenseError) {
		byte e = encodedStrings[49];
		byte s = encodedStrings[33];
		// The property key is decoded; if the property is unset, append writes the text null.
		String property = System.getProperty(decodeString(e, s, s - 4));
		String title = new StringBuilder(String.valueOf("")).append(
				decodeString(encodedStrings[23] + 1, (encodedStrings[23] + 1) | 0xb, encodedStrings[4] + 1))
				.append(licenseError.getStatusCode()).append(property).toString();
		title = new StringBuilder(String.valueOf(title)).append(decodeString(45, encodedStrings[35], 41))
				.append(licenseError.getResultText()).append(property).toString();
		title = new StringBuilder(String.valueOf(title)).append(
				decodeString(36, -encodedStrings[24], -encodedStrings[24] | 0x20)).append(licenseError.getCode())
				.append(property).toString();
		// The dialog is stored through ActLicense.setDialog before it is read back and shown, and
		// its OK button uses LicenseDismissListener2.
		ActLicense.setDialog(licenseActivity, new AlertDialog.Builder(licenseActivity).setTitle(decodeString(6, encodedStrings[23] + 1, (encodedStrings[23] + 1) | 0x28))
				.setMessage(title).setPositiveButton(android.R.string.ok, new LicenseDismissListener2(licenseActivity)).create());
		ActLicense.getDialog(licenseActivity).show();
	}

	// Builds a string from the running deltas stored in encodedStrings.
	private static String decodeString(int start, int lengthKey, int charSeed) {
		// Yields 18 - lengthKey characters: the first is 108 - charSeed, and each next one adds
		// encodedStrings[position] + 7, with position starting at start + 4; lengthKey 10 gives 8
		// characters from 7 deltas.
		byte[] decodedBytes = new byte[18 - lengthKey];
		int position = start + 4;
		int index = 0;
		int charCode = 108 - charSeed;
		byte[] encodedBytes = encodedStrings;
		for (;;) {
			decodedBytes[index] = (byte) charCode;
			if (index++ == decodedBytes.length - 1) {
				break;
			}
			byte delta = encodedBytes[position];
			position = position + 1;
			charCode += delta + 7;

		}
		return new String(decodedBytes, 0).intern();
	}

	private static final byte[] encodedStrings = { 61, -71, 99, 49, 28, -18, -37, -12, -17, -33, 26, -10, 12, -21, -5, -2,
			-15, 2, -4, -12, -19, 12, -18, -1, -8, -16, 2, -10, -2, -16, -62, 62, -21, 4, -22, 10, -24, 12, -12, -4, 26,
			10, -20, -13, -5, -35, -12, -17, -33, 23, 10, -21, -34, -12, -17, -33 };
}
