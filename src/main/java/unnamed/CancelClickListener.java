/*
 * Dialog click listener that cancels the BuyBarcodeTask given to its constructor by calling
 * cancel(true), whatever button index arrives in which.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActOrderBase;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    private ActOrderBase.BuyBarcodeTask buyBarcodeTask;

    public CancelClickListener(ActOrderBase.BuyBarcodeTask buyBarcodeTask) {
        this.buyBarcodeTask = buyBarcodeTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.buyBarcodeTask.cancel(true);
    }
}
