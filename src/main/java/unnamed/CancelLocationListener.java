/*
 * When its dialog is cancelled, this listener calls ActCiCoNFCLoc.clearPromptShown on the host
 * activity it was given.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActCiCoNFCLoc;

public final class CancelLocationListener implements DialogInterface.OnCancelListener {

    private ActCiCoNFCLoc host;

    public CancelLocationListener(ActCiCoNFCLoc host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ActCiCoNFCLoc.clearPromptShown(host);
    }
}
