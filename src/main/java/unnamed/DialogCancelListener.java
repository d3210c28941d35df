package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActLocalizationBottom;

/**
 * Cancel button that closes the dialog and finishes the activity.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	private ActLocalizationBottom activity;
	
	public DialogCancelListener(ActLocalizationBottom activity) {
		this.activity = activity;
	}
	
	/**
	 * Cancels the dialog before finishing, so the dialog is not left attached to a finishing
	 * activity.
	 */
	@Override public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		this.activity.finish();
	}
}
