/*
 * Passes the tapped list position to OverlayNaheHst.returnItem for the overlay given at
 * construction; the row view and id are ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.cyviria.my.traq.OverlayNaheHst;

public final class NaheHstItemClickListener implements AdapterView.OnItemClickListener {

    private OverlayNaheHst naheHst;

    public NaheHstItemClickListener(OverlayNaheHst nhst) {
        super();
        naheHst = nhst;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        OverlayNaheHst.returnItem(naheHst, position);
    }

}
