package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.cyviria.my.traq.R;

/**
 * Cancels the given FileImportTask, interrupting it, when its progress dialog is cancelled, and
 * shows a long toast with the abort text on the task's activity.
 */
final class ImportCancelListener implements DialogInterface.OnCancelListener {
	private FileImportTask task;

	ImportCancelListener(FileImportTask t) {
		task = t;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		task.cancel(true);
		Toast.makeText(task.activity,
				task.activity.getResources().getString(R.string.abort), Toast.LENGTH_LONG)
				.show();
	}
}
