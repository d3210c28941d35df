/*
 * Forwards a click in the permission-selection dialog to that dialog's listener, passing the
 * adapter item at the clicked position.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.DialogKontrolleBerechtigungsauswahl;

public final class PermissionClickListener implements DialogInterface.OnClickListener {
    private final PermissionSelectionAdapter adapter;
    private DialogKontrolleBerechtigungsauswahl dialog;

    public PermissionClickListener(DialogKontrolleBerechtigungsauswahl dialogKontrolleBerechtigungsauswahl,
                                   PermissionSelectionAdapter adapter) {
        dialog = dialogKontrolleBerechtigungsauswahl;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        // The DialogInterface parameter shadows the field, so this.dialog is needed here; which
        // serves directly as the adapter position.
        DialogKontrolleBerechtigungsauswahl.getListener(this.dialog).onSelection(adapter.getItem(which));
    }
}
