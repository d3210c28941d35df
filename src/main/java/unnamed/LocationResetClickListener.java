/*
 * On a button press, looks up the host's current check state by startTime in recordsById. If a
 * record is found, it becomes the check state and its flags are zeroed. The host is then switched
 * to CHECK_OUT with a scan pending, startTransaction is called, and the dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActCiCoNFCLoc;
import com.cyviria.my.traq.ActLocalizationBottom;

/**
 * Dialog button handler that restores the stored record for the current check state and switches
 * to the check-out mode.
 */
public final class LocationResetClickListener implements DialogInterface.OnClickListener {

    private ActCiCoNFCLoc host;

    public LocationResetClickListener(ActCiCoNFCLoc context) {
        this.host = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int type) {
        // recordsById must not be null here. When no record matches startTime, the current check
        // state is kept.
        if (host.recordsById.containsKey(ActCiCoNFCLoc.getCheckState(host).startTime)) {
            ActCiCoNFCLoc.setCheckState(host, host.recordsById.get(ActCiCoNFCLoc.getCheckState(host).startTime));
            // getCheckState now returns the restored record, so the flags are reset on that
            // record.
            ActCiCoNFCLoc.getCheckState(host).flags = 0;
        }
        host.mode = ActLocalizationBottom.LocationMode.CHECK_OUT;
        host.scanPending = true;
        host.recordsById = host.recordsById;
        host.startTransaction();
        dialog.dismiss();
    }
}
