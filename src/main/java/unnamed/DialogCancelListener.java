/*
 * Dialog button handler that cancels the dialog and then finishes the activity it was built with,
 * closing that screen.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	private Activity activity;
	
	public DialogCancelListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		this.activity.finish();
	}
}
