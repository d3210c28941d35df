/*
 * Dialog button listener that calls dismiss() on the dialog ActLicense.getDialog returns for the
 * stored activity, then passes null to ActLicense.setDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActLicense;

public final class LicenseDismissListener2 implements DialogInterface.OnClickListener {
    private ActLicense license;

    public LicenseDismissListener2(ActLicense license) {
        this.license = license;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Dismissing first and then clearing means getDialog must still return the dialog when a
        // button is pressed.
        ActLicense.getDialog(license).dismiss();
        ActLicense.setDialog(license, null);
    }
}
