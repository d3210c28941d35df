package unnamed;

import android.app.Dialog;
import android.view.View;

import com.cyviria.my.traq.ActSearch;

/**
 * OK button of the search screen's hint dialog: the hint is not shown again.
 */
public final class SkipDialogClickListener implements View.OnClickListener {

	private final ActSearch activity;
	private final Dialog dialog;

	public SkipDialogClickListener(ActSearch activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Stores the choice first, then closes the dialog; the clicked view is not used.
		ActSearch.skipHintDialog(activity);
		dialog.dismiss();
	}
}
