package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActCiCoNFCLoc;
import com.cyviria.my.traq.ActLocalizationBottom;

/**
 * Dialog button handler that chooses the check-in mode and then shows the transaction
 * prompt.
 */
public final class ModeSelectClickListener implements DialogInterface.OnClickListener {

    private ActCiCoNFCLoc host;

    public ModeSelectClickListener(ActCiCoNFCLoc context) {
        this.host = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int type) {
        // Sets the mode and the pending flag before the prompt is shown, so the prompt sees the
        // chosen state.
        host.mode = ActLocalizationBottom.LocationMode.CHECK_IN;
        host.scanPending = true;
        host.recordsById = host.recordsById;
        host.startTransaction();
        dialog.dismiss();
    }
}
