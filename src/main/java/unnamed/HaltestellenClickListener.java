/*
 * Passes the adapter item at the tapped position, unchanged, to
 * ActHaltestellenAuswahl.finishWithResult together with the stored activity.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.cyviria.my.traq.ActHaltestellenAuswahl;

public final class HaltestellenClickListener implements AdapterView.OnItemClickListener {

  private ActHaltestellenAuswahl activity;

  /**
   * Ref. to activity
   *
   * @param aha reference to activity
   */
  public HaltestellenClickListener(final ActHaltestellenAuswahl aha) {
    activity = aha;
  }

  @Override
  public final void onItemClick(
      final AdapterView<?> parent, final View v, final int position, final long itemId) {
    final Object obj = parent.getItemAtPosition(position);

    // The item goes on as a plain Object, so its type is whatever the list adapter holds.
    ActHaltestellenAuswahl.finishWithResult(activity, obj);
  }
}
