/*
 * Cancels the held BuyBarcodeTask, passing true, when the dialog it is registered on gets
 * cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActOrderBase;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
	private ActOrderBase.BuyBarcodeTask task;
	public CancelDialogListener(ActOrderBase.BuyBarcodeTask task)
	{
		this.task = task;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
