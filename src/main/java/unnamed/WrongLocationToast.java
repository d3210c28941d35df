/*
 * When run, this shows a long toast with the wrong-location error string using the task's context.
 * Toasts need a looper thread, so it is meant to run on the UI thread.
 */
package unnamed;

import android.widget.Toast;

import com.cyviria.my.traq.ActLocalizationBottom;
import com.cyviria.my.traq.R;

public final class WrongLocationToast implements Runnable {

    private ActLocalizationBottom.LocalizationTask worker;

    public WrongLocationToast(ActLocalizationBottom.LocalizationTask localizationTask) {
        worker = localizationTask;
    }

    @Override
    public final void run() {
        Toast.makeText(ActLocalizationBottom.LocalizationTask.getContext(worker), R.string.falscheStandorteFehler, Toast.LENGTH_LONG).show();
    }
}
