/*
 * Runnable that shows the stop-not-found state for a LocalizationTask. It sets the stop text to
 * R.string.keine_g_ltige_haltestelle_im_umkreis_gefunden_, hides the progress view, and shows the
 * stop result image with R.drawable.ungueltig.
 */
package unnamed;

import android.view.View;

import com.cyviria.my.traq.ActLocalizationBottom.LocalizationTask;
import com.cyviria.my.traq.R;

public final class NoStationFoundRunnable implements Runnable {
	private LocalizationTask task;
	
	public NoStationFoundRunnable(LocalizationTask task)
	{
		this.task = task;
	}
	
	public void run()
	{
		// Every view is reached through LocalizationTask's static accessors. Android views must be
		// changed on the UI thread, so this runnable belongs there.
		LocalizationTask.getStopText(task).setText(LocalizationTask.getContext(task).getResources().getString(R.string.keine_g_ltige_haltestelle_im_umkreis_gefunden_));
		LocalizationTask.getProgressView(task).setVisibility(View.GONE);
		LocalizationTask.getStopResult(task).setImageDrawable(LocalizationTask.getContext(task).getResources().getDrawable(R.drawable.ungueltig));
		LocalizationTask.getStopResult(task).setVisibility(View.VISIBLE);
	}
}
