/*
 * Makes the control module's content view visible again once its fragment back stack is empty,
 * reversing the hiding that ShowCsvFragmentAction does after it pushes a fragment.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cyviria.my.traq.ActKontrollModul;

public final class BackStackVisibilityListener implements FragmentManager.OnBackStackChangedListener {

    private ActKontrollModul kontrollModul;

    public BackStackVisibilityListener(ActKontrollModul am) {
        super();
        kontrollModul = am;
    }

    @Override
    public final void onBackStackChanged() {
        // Only the empty-stack case acts, so popping to a stack that still has entries leaves the
        // view hidden.
        if (kontrollModul.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            ActKontrollModul.getContentView(kontrollModul).setVisibility(View.VISIBLE);
        }
    }
}
