/*
 * Calls cancel(true) on the held lookup task handle whenever the dialog it is attached to is
 * cancelled.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    private LookupTask.LookupTaskHandle task;

    CancelTaskListener(LookupTask.LookupTaskHandle task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
