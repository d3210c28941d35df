/*
 * Shows the outcome of each license callback to the user on the given Activity. The no-license and
 * valid cases get a long Toast, and most other cases get an AlertDialog with an OK or cancel
 * button. Only the communication dialog from onVerifiedMode is kept in a field, so that onReset
 * can dismiss it later; every other dialog is shown and forgotten. Subclasses may fill in
 * onLoading, onVerified and onRejected, which do nothing here; all other callbacks are final.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.cyviria.my.traq.R;

public abstract class LicenseDialogHandler implements LicenseCallback {

    private final Activity activity;
    /**
     * Package-visible and null until onVerifiedMode runs; onReset clears it again.
     */
    AlertDialog dialog = null;

    public LicenseDialogHandler(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNoLicense() {
        Toast.makeText(activity, R.string.licenseManagementInsufficientPermission,
            Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onError(final Exception e) {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.licenseManagementResultTitle)
            .setMessage(activity.getString(R.string.die_eingelesenen_daten_scheinen_nicht_im_g_ltigen_format_vorzuliegen_fehlermeldung_) + e.getMessage())
            .setPositiveButton(R.string.ok, null)
            .create()
            .show();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public final void onVerifiedMode(final LicenseVerifier verifier, final int mode) {
        // Modes 0, 1 and 2 each select their own message resource; any other mode leaves 0, which
        // is still passed to setMessage.
        int msgId = 0;
        switch (mode) {
            case 0:
                msgId = R.string.licenseManagementCommunicationRegisterText;
                break;
            case 1:
                msgId = R.string.licenseManagementCommunicationRenewText;
                break;
            case 2:
                msgId = R.string.licenseManagementCommunicationDeregisterText;
                break;
        }
        // The dialog is kept so onReset can dismiss it; its cancel button passes this handler and
        // the verifier to DialogClickListener, and it has no positive button.
        dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.licenseManagementCommunicationTitle)
            .setMessage(msgId)
            .setNegativeButton(android.R.string.cancel, new DialogClickListener(this, verifier))
            .create();
        dialog.show();
    }

    @Override
    public void onVerified(final LicenseVerifier verifier) {
    }

    @Override
    public void onRejected(final LicenseVerifier verifier) {
    }

    @Override
    public final void onReset() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final void onFinished() {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.licenseManagementResultTitle)
            .setMessage(R.string.licenseManagementNoInternetConnectionAvailable)
            .setPositiveButton(R.string.ok, null)
            .create()
            .show();
    }

    @Override
    public final void onValid() {
        Toast.makeText(activity, R.string.licenseManagementDeRegisterSuccessfull,
            Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onStatus(LicenseStatus status) {
        switch (status) {
            case VALID:
                return;
            case CARD_BLOCKED:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.ihre_registrierungskarte_wurde_gesperrt_wenden_sie_sich_bitte_an_cyviria_)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                return;
            case DEVICE_BLOCKED:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.dieses_ger_t_wurde_gesperrt_wenden_sie_sich_bitte_an_cyviria_)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                return;
            case FAILED_AUTHORIZATION:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.licenseManagementFailedAuthorization)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                return;
            case FAILED_MANDANT_NOT_FOUND:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.licenseManagementFailedMandantNotFound)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                return;
            case FAILED_MISSING_PARAMETER:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.licenseManagementFailedMissingParameter)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                return;
            case FAILED_LICENSE_NOT_FOUND:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.licenseManagementFailedLicenseNotFound)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                return;
            case FAILED_NOT_ENOUGH_LICENSES:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.licenseManagementFailedNotEnoughLicenses)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
                return;
            case NO_LICENSE:
                return;
            case FAILED_UNKNOWN:
            default:
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.licenseManagementResultTitle)
                    .setMessage(R.string.licenseManagementFailedUnknown)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }
    }

    @Override
    public final void onFailure(final Exception e) {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.licenseManagementResultTitle)
            .setMessage(
                activity.getString(R.string.licenseManagementError) +
                    (e instanceof LicenseRuntimeException ? ((LicenseRuntimeException) e).failureCause.toString() : e.getClass().getSimpleName()) +
                    decodeString(encodedBytes[4], encodedBytes[4], encodedBytes[4] - 1).intern() +
                    e.getLocalizedMessage())
            .setPositiveButton(R.string.ok, null)
            .create()
            .show();
    }

    /**
     * Read only by decodeString; onFailure passes its entry at index 4 as every argument.
     */
    private static final byte[] encodedBytes = {77, 2, 110, 18, 0,};

    // Rebuilds a string from the encoded byte table
    private static String decodeString(int j, int k, int m) {
        // The output has 2 - 4k bytes; the first byte is 58 - 2j, and each later byte adds
        // encodedBytes[t] - 26 to the previous one, with t advancing from m + 5.
        int n = 2 - k * 4;
        byte[] buf = new byte[n];
        int i = -1;
        int s = 58 - j * 2;
        int t = m;
        t += 4;
        while (true) {
            buf[++i] = (byte) s;
            if (i == n - 1) {
                break;
            }
            t += 1;
            s += encodedBytes[t] - 26;
        }
        // The two-argument String constructor takes each byte as the low eight bits of a char with
        // a zero high byte, so no charset is involved.
        return new String(buf, 0);
    }
}
