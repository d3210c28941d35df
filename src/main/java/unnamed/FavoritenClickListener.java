/*
 * Handles a tap on a list row in ActFavoriten. It takes that row's Cursor from the activity's list
 * view and reads two string columns and two integer columns from it. It then starts ActSearch with
 * those four values as intent extras, clearing activities above it and skipping the transition
 * animation. Column names and extra keys are built on each tap by decode from the byte table.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cyviria.my.traq.ActFavoriten;
import com.cyviria.my.traq.ActSearch;

public final class FavoritenClickListener implements AdapterView.OnItemClickListener {

  private ActFavoriten activity;


  private static final byte[] encodedKey =
      {
          78, 69, -23, 116, -3, 14, -35, 31, -21, 15, 0, -6, 3, -9, -5,
          7, 3, -11, -13, -17, 23, -3, 3, -11, -13, -25, 17, 0, 3, 7, -6, -3,
          -34, 17, 0, 3, 7, -6, -3, -26, 23, -3, -3, 14, -28, 13, -6, 5, 2,
          3, -9, -5, 7, -3, 14, -28, 13, -6, 5, 2, 3, -9, -5, 7, -34, 35,
          -11, -13, -3, 14, -35, 31, -21, 15, 0, -6, 3, -9, -5, 7, -34, 35,
          -11, -13
      };

  /**
   * Only masked bits of this value are used: 0x7a & 0x17 is 0x12 (18) and 0x7a & 0x1c0 is 0x40
   * (64), both passed as decode's index argument.
   */
  private static int defaultFlags = 0x7a;

  /**
   * Ref. to the activity
   *
   * @param af reference to activity
   */
  public FavoritenClickListener(final ActFavoriten af) {
    activity = af;
  }

  @Override
  public final void onItemClick(
      final AdapterView<?> parent, final View v, final int position, final long itemId) {
    // get hold of cursor
    final Cursor cursor = (Cursor) ActFavoriten.getListView(activity).getItemAtPosition(position);

    final Intent intent = new Intent(activity, ActSearch.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

    // extract into objects
    final String queryItem = cursor.getString(cursor.getColumnIndex(
        decode(encodedKey[48] - 1, encodedKey[10], encodedKey[10] | 0x20)));
    final String typeItem = cursor.getString(cursor.getColumnIndex(
        decode(encodedKey[48] - 1, encodedKey[48] - 1, -encodedKey[25])));
    // Boxing to Integer makes the putExtra calls below resolve to the Serializable overload rather
    // than the int one.
    final Integer directionItem =
        cursor.getInt(cursor.getColumnIndex(decode(encodedKey[12], encodedKey[10], encodedKey[10] | 0xc)));
    final Integer timeItem =
        cursor.getInt(cursor.getColumnIndex(decode(encodedKey[12], encodedKey[12] - 2, defaultFlags & 0x17)));

    intent.putExtra(decode(encodedKey[10], -encodedKey[11], encodedKey[10]), queryItem);
    intent.putExtra(decode(encodedKey[10], encodedKey[47], 38), typeItem);
    intent.putExtra(decode(encodedKey[10], encodedKey[10] | 0xa, defaultFlags & 0x1c0), directionItem);
    intent.putExtra(decode(encodedKey[10], -encodedKey[13], 49), timeItem);

    activity.startActivity(intent);
  }


  // Decodes a string from the key table.
  private static String decode(final int len,
                               final int runIndex,
                               final int index) {
    int cpos = 0;
    // The result has runIndex + 7 bytes; cLen * 4 / 4 is just cLen. The first byte is 5 * len +
    // 101, and each next byte adds 2 plus the table entry read from index + 4 onward. For example,
    // runIndex 0 gives a 7-character string.
    final int cLen = runIndex + 4 + 3;
    final int key = index + 4;
    final byte[] arr = new byte[cLen * 4 / 4];
    int value = len * 5 + 101;
    do {
      arr[cpos++] = (byte) value;
      if (cpos == arr.length) break;
      value += encodedKey[key + cpos - 1] + 2;
    } while (true);
    return new String(arr, 0).intern();
  }
}
