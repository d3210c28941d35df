/*
 * NFC card handler bound to a control module activity. Progress first notifies the module and then
 * runs the inherited handling; results go only to the module.
 */
package unnamed;

import com.cyviria.my.traq.ActKontrollModul;

public final class KontrollModuleTask extends NfcCardHandler {
    private ActKontrollModul modul;

    public KontrollModuleTask(ActKontrollModul aktKontrollModul, ActKontrollModul aktKontrollModul1) {
        // The second activity goes to the base handler and the first is the one notified here, so
        // the two may be different instances.
        super(aktKontrollModul1);
        modul = aktKontrollModul;
    }

    @Override
    public final void onProgress(Card card, Integer integer)
    {
        ActKontrollModul.handleProgress(modul);
        super.onProgress(card, integer);
    }

    @Override
    public final void onResult(ParcelablePayload parcelablePayload)
    {
        ActKontrollModul.handleResult(modul, parcelablePayload);
    }
}
