/*
 * Any dialog button cancels the check through the static LicenseVerifier.cancelCheck and then
 * resets the owner; which button was pressed is not examined.
 */
package unnamed;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	private LicenseDialogHandler owner;
	private final LicenseVerifier helper;

	DialogClickListener(final LicenseDialogHandler owner, final LicenseVerifier helper) {
		super();
		this.owner = owner;
		this.helper = helper;
		}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		LicenseVerifier.cancelCheck();
		this.owner.onReset();
		}
	}
