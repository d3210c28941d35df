/*
 * When run, this sets the task's stop text to the stop-found string, hides the stop progress view
 * and shows the stop result view. Because it changes views, it must run on the UI thread.
 */
package unnamed;

import android.view.View;

import com.cyviria.my.traq.ActLocalizationBottom;
import com.cyviria.my.traq.R;

public final class StopFoundRunnable implements Runnable {

    private ActLocalizationBottom.LocalizationTask worker;

    public StopFoundRunnable(ActLocalizationBottom.LocalizationTask localizationTask) {
        this.worker = localizationTask;
    }

    @Override
    public final void run() {
        ActLocalizationBottom.LocalizationTask.getStopText(this.worker).setText(R.string.haltestelle_gefunden);
        ActLocalizationBottom.LocalizationTask.getStopProgress(this.worker).setVisibility(View.GONE);
        ActLocalizationBottom.LocalizationTask.getStopResult(this.worker).setVisibility(View.VISIBLE);
    }
}
