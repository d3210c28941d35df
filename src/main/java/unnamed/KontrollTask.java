/*
 * Card handler created by ModuleToastTask. It sends progress and results to that task's module,
 * and after each result it also hands one element of the result's extras to the module as a node.
 */
package unnamed;

import com.cyviria.my.traq.ActKontrollModul;

import java.io.Serializable;

final class KontrollTask extends NfcCardHandler {
    private ModuleToastTask parent;
    private final int nodeParcelableIndex;

    KontrollTask(ModuleToastTask parent, ActKontrollModul modul, int nodeParcelableIndex) {
        super(modul);
        this.parent = parent;
        this.nodeParcelableIndex = nodeParcelableIndex;
    }

    @Override
    public final void onProgress(Card card, Integer integer) {
        // The module is read through the parent on every call rather than copied, so this handler
        // follows whatever the parent's modul field holds.
        ActKontrollModul.handleProgress(parent.modul);
        super.onProgress(card, integer);
    }

    @Override
    public final void onResult(ParcelablePayload b) {
        ActKontrollModul.handleResult(parent.modul, b);
        // nodeParcelableIndex picks the element. That element must be Serializable or the cast
        // throws ClassCastException.
        parent.modul.handleNode((Serializable) b.extras.get(nodeParcelableIndex));
    }
}
