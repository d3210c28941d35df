/*
 * Timer task that, each time it fires, marks the given OverlayNaheHst as ready through its static
 * setReady.
 */
package unnamed;

import com.cyviria.my.traq.OverlayNaheHst;

import java.util.TimerTask;

public final class NaheHstRefreshTask extends TimerTask {

    private OverlayNaheHst naheHst;

    public NaheHstRefreshTask(OverlayNaheHst nhst) {
        super();

        naheHst = nhst;
    }

    @Override
    public final void run() {
        OverlayNaheHst.setReady(naheHst, true);
    }

}
