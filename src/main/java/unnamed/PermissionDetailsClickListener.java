/*
 * Forwards a click to the activity hosting the fragment by casting it to ActKontrollModul and
 * calling btnTransaktionenClick with the clicked view. A detached fragment returns a null
 * activity, and a different host activity fails the cast.
 */
package unnamed;

import android.view.View;

import com.cyviria.my.traq.ActKontrollModul;
import com.cyviria.my.traq.FragKontrolleBerechtigungsdetails;

public final class PermissionDetailsClickListener implements View.OnClickListener {
    private FragKontrolleBerechtigungsdetails fragment;

    public PermissionDetailsClickListener(final FragKontrolleBerechtigungsdetails berechtigungsdetails) {
        this.fragment = berechtigungsdetails;
    }

    @Override
    public final void onClick(final View v) {
        ((ActKontrollModul) this.fragment.getActivity()).btnTransaktionenClick(v);
    }
}
