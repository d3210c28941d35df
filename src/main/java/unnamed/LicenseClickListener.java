package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActLicense;

/**
 * The de-register dialog's yes button: sends the stored licence to the licence server to be
 * released (mode 2). Without a stored licence it ends like a check that found none.
 */
public final class LicenseClickListener implements DialogInterface.OnClickListener {
	private ActLicense license;

	public LicenseClickListener(ActLicense license) {
		this.license = license;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		LicenseViewCallback listener = ActLicense.getLicenseListener(license);
		LicenseVerifier verifier = LicenseVerifier.create();
		try {
			JsonModel stored = LicenseVerifier.loadLicense(license);
			if (stored != null) {
				// From here on the check task reports to the listener.
				verifier.startCheckTask(stored.getCode(), stored.getLabel(), stored.getTag(), license, listener, 2);
				return;
			}
			// No stored licence: it is reported as rejected and then, below, as verified.
			listener.onRejected(verifier);
		} catch (LicenseRuntimeException e) {
			// A failed load is reported and still falls through to onVerified.
			listener.onFailure(e);
		}
		listener.onVerified(verifier);
	}
}
