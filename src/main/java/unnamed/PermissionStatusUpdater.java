/*
 * Runnable that shows the outcome of a permission check. It sets the permission text and icon to a
 * granted or denied state based on the flag, then hides the progress bar and shows the icon. It
 * touches Android views, so it must run on the main thread.
 */
package unnamed;

import android.view.View;

import com.cyviria.my.traq.ActCiCoNFCLoc;
import com.cyviria.my.traq.R;

public final class PermissionStatusUpdater implements Runnable {
    private final boolean isPermitted;
    @SuppressWarnings("FieldCanBeLocal")
    private ActCiCoNFCLoc.NfcCheckInTask outer;

    public PermissionStatusUpdater(ActCiCoNFCLoc.NfcCheckInTask task, boolean permitted) 
    {
        outer = task;
        isPermitted = permitted;
    }

    @Override
    public final void run() {
        if (isPermitted) {
            ActCiCoNFCLoc.NfcCheckInTask.getPermissionText(outer).setText(ActCiCoNFCLoc.NfcCheckInTask.getActivity(outer).getResources().getString(R.string.passende_berechtigung_vorhanden_));
            ActCiCoNFCLoc.NfcCheckInTask.getPermissionIcon(outer).setImageDrawable(ActCiCoNFCLoc.NfcCheckInTask.getOuterActivity(outer).getResources().getDrawable(R.drawable.haken_aktiv));
        } else {
            ActCiCoNFCLoc.NfcCheckInTask.getPermissionText(outer).setText(ActCiCoNFCLoc.NfcCheckInTask.getActivity(outer).getResources().getString(R.string.keine_passende_berechtigung_vorhanden_));
            ActCiCoNFCLoc.NfcCheckInTask.getPermissionIcon(outer).setImageDrawable(ActCiCoNFCLoc.NfcCheckInTask.getOuterActivity(outer).getResources().getDrawable(R.drawable.ungueltig));
        }
        // Done after either branch, so the spinner is replaced by the icon whatever the outcome.
        ActCiCoNFCLoc.NfcCheckInTask.getProgressBar(outer).setVisibility(View.GONE);
        ActCiCoNFCLoc.NfcCheckInTask.getPermissionIcon(outer).setVisibility(View.VISIBLE);
    }
}
