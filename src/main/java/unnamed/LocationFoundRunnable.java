/*
 * Runnable that updates a LocalizationTask's views once a position is known. It picks the status
 * text from the context's gpsFound flag, then hides the progress view and shows the result view.
 * Every access goes through LocalizationTask's static accessors. Because it changes views, it has
 * to run on the UI thread.
 */
package unnamed;

import android.view.View;

import com.cyviria.my.traq.ActLocalizationBottom;
import com.cyviria.my.traq.R;

public final class LocationFoundRunnable implements Runnable {

    private ActLocalizationBottom.LocalizationTask worker;

    public LocationFoundRunnable(ActLocalizationBottom.LocalizationTask localizationTask) {
        this.worker = localizationTask;
    }

    @Override
    public final void run() {
        // True selects the GPS-position string. False selects the last-known-position string.
        if (ActLocalizationBottom.LocalizationTask.getContext(this.worker).gpsFound) {
            ActLocalizationBottom.LocalizationTask.getStatusText(this.worker).setText(ActLocalizationBottom.LocalizationTask.getContext(this.worker).getResources().getString(R.string.position_gefunden_gps_));
        } else {
            ActLocalizationBottom.LocalizationTask.getStatusText(this.worker).setText(ActLocalizationBottom.LocalizationTask.getContext(this.worker).getResources().getString(R.string.position_gefunden_letzte_position_));
        }
        // The progress view is hidden and the result view shown regardless of which text was
        // chosen.
        ActLocalizationBottom.LocalizationTask.getProgressView(this.worker).setVisibility(View.GONE);
        ActLocalizationBottom.LocalizationTask.getResultView(this.worker).setVisibility(View.VISIBLE);
    }
}
