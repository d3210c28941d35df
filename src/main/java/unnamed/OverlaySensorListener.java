/*
 * Feeds accelerometer and magnetic-field readings into an OverlayNaheHst. Once a location is
 * known, it refreshes the accuracy text, recomputes the bearing of each route item from that
 * location and hands the item list to the global vars. A ready flag, set outside this listener,
 * triggers one adapter refresh, after which it is cleared.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.widget.TextView;

import com.cyviria.my.traq.OverlayNaheHst;

public final class OverlaySensorListener implements SensorEventListener {

  private OverlayNaheHst overlay;

  private static final byte[] encodedKey = {92, 122, -39, -5, -4, -41, -34, -28, -51, -43, 52};

  /**
   * Ref. to the <code>OverlayNaheHst</code> in order to use its members
   * instead of copying
   *
   * @param onh the <code>OverlayNaheHst</code> reference
   */
  public OverlaySensorListener(final OverlayNaheHst onh) {
    overlay = onh;
  }

  @Override
  public final void onSensorChanged(final SensorEvent evt) {

    if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      OverlayNaheHst.setGravity(overlay, evt.values);
    }

    if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
      OverlayNaheHst.setGeomagnetic(overlay, evt.values);
    }

    // This runs on every delivered event, whatever its sensor, so the text and all bearings are
    // recomputed at the sensor rate once a location exists.
    if ((overlay.lastLocation != null)) {
      // update accuracy text view
      final TextView view = OverlayNaheHst.getAccuracyView(overlay);
      view.setText(decode(29, 0, 3).intern() +
                   overlay.locationSource +
                   decode(-encodedKey[8], -encodedKey[8] & 5, -encodedKey[4]).intern() +
                   String.valueOf((int) overlay.lastLocation.getAccuracy()) +
                   decode(0, 0, 0).intern());

      // Every item uses the same lastLocation, so bearings within one pass are consistent.
      for (final ParcelableRoute r : overlay.items) OverlayNaheHst.computeBearing(overlay, overlay.lastLocation, r);

      // hand the items to the global vars
      OverlayNaheHst.getGlobVars(overlay).items = overlay.items;
    }

    // refresh the list once flagged as ready
    if (OverlayNaheHst.isReady(overlay)) {
      if (overlay.adapter != null) overlay.adapter.notifyDataSetChanged();
      // Clearing the flag right after notifying makes each setting of it cause a single list
      // refresh.
      OverlayNaheHst.setReady(overlay, false);
    }
  }

  // Decodes a string from the key table.
  private static String decode(final int key0, final int key1, final int keyMsg) {
    // Builds keyMsg + 1 bytes, so keyMsg 0 yields one character. The first byte is 109 - key0;
    // each next byte subtracts a table entry and 30, reading from index 8 - 4 * key1 onward.
    final byte[] rows = new byte[keyMsg + 1];
    int keyInt = 109 - key0;
    int _key = 8 - key1 * 4;
    int off = -1;
    final int len = rows.length - 1;
    do {
      rows[++off] = (byte) keyInt;
      if (off == len) return new String(rows, 0);
      keyInt = -encodedKey[_key++] + keyInt - 30;
    } while (true);
  }

  /**
   * Accuracy changes need no handling; only onSensorChanged updates the overlay.
   */
  @Override
  public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
  }
}
