package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

/**
 * The owner that ShowFullVersionTask, ShowProgressTask and CancelTaskListener name: an activity
 * and the handle that runs a request under a progress dialog. Nothing in the app creates one.
 */
public final class LookupTask {
	FragmentActivity activity;

	public LookupTask(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows its progress dialog while it runs; cancelling the dialog cancels the handle
	 * (CancelTaskListener), and ShowProgressTask sets the dialog's message from the worker thread.
	 * What the request string asks for is not in the app's code.
	 */
	final class LookupTaskHandle extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog;

		LookupTaskHandle(FragmentActivity activity) {
			progressDialog = new ProgressDialog(activity);
			// Cancelling the dialog, by the back key or a touch outside it, cancels the task.
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... requests) {
			// doInBackground runs off the UI thread, so the dialog is changed through
			// runOnUiThread.
			activity.runOnUiThread(new ShowProgressTask(this));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread. A cancelled task gets onCancelled instead, so this
			// dismiss does not run then.
			progressDialog.dismiss();
		}
	}
}
