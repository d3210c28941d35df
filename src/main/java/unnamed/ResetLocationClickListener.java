/*
 * Undoes a pending transaction setup on ActCiCoNFCLoc. It dismisses and clears the host's dialog,
 * restores the mode from getMode, clears scanPending and recordsById, and resets the prompt state.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActCiCoNFCLoc;

public final class ResetLocationClickListener implements DialogInterface.OnClickListener {

    private ActCiCoNFCLoc host;

    public ResetLocationClickListener(ActCiCoNFCLoc context) {
        this.host = context;
    }

    @Override
    public final void onClick(DialogInterface ignored, int type) {
        ActCiCoNFCLoc.getDialog(host).dismiss();
        ActCiCoNFCLoc.clearDialog(host);
        host.mode = ActCiCoNFCLoc.getMode(host);
        host.scanPending = false;
        // LocationResetClickListener dereferences recordsById, so that listener must not run again
        // until recordsById has been set.
        host.recordsById = null;
        ActCiCoNFCLoc.clearPromptShown(host);
    }
}
