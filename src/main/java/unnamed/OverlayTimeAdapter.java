/*
 * Supplies list rows that each show one string item from the subclass's getItem. With resourceId
 * -1 each new row is a bare TextView built in code and given fixed styling. Any other resourceId
 * except 0 is inflated from that layout, and the text view is found by textViewId, or the row
 * itself is used when textViewId is 0. Recycled rows are reused as passed in.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyviria.my.traq.OverlayZeitAuswahl;

public abstract class OverlayTimeAdapter extends ListAdapterBase {

  private Context context;
  public int resourceId;
  public int textViewId;
  private LayoutInflater inflater;
  private int textColor;
  private int textSize;

  protected OverlayTimeAdapter(final OverlayZeitAuswahl context) {
    this(context, -1, 0);
  }

  public OverlayTimeAdapter(final OverlayZeitAuswahl context, final int resourceId,
      final int textViewId) {
    // Opaque dark grey text at 24 scaled pixels, applied only to code-built rows.
    this.textColor = 0xff101010;
    this.textSize = 24;
    this.context = context;
    this.resourceId = resourceId;
    this.textViewId = textViewId;
    // The system service name comes from decodeString; the result is cast to LayoutInflater.
    inflater = (LayoutInflater) context
        .getSystemService(decodeString(encodedBytes[7], encodedBytes[7] | 0x7a, encodedBytes[7]).intern());
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    // Positions outside 0 to getCount() - 1 yield no view.
    if (position < 0 || position >= getCount()) {
      return null;
    }

    if (convertView == null) {
      convertView = createView(resourceId, parent);
    }

    final TextView span = findTextView(convertView, textViewId);

    if (span != null) {
      final String labelTxt = getItem(position);
      // A null item shows as an empty string.
      span.setText(labelTxt == null ? "" : labelTxt);

      // Fixed styling is applied only to code-built rows; inflated layouts keep their own look.
      if (resourceId == -1) {
        span.setTextColor(textColor);
        span.setGravity(Gravity.CENTER);
        span.setTextSize(textSize);
        span.setLines(1);
        span.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      }
    }

    return convertView;
  }

  /**
   * With mod 0 the view itself is returned if it is a TextView, otherwise null. With any other mod
   * the child with that id is looked up, and a child that is not a TextView raises
   * IllegalStateException wrapping the ClassCastException.
   */
  private static TextView findTextView(View view, int mod) {
    try {
      TextView span = null;
      if (mod == 0 && view instanceof TextView) {
        span = (TextView) view;
      } else if (mod != 0) {
        span = (TextView) view.findViewById(mod);
      }
      return span;
    } catch (ClassCastException e) {
      decodeString(-encodedBytes[72], encodedBytes[131], -encodedBytes[65]).intern();
      decodeString(viewStyle | 0x14, -encodedBytes[87], encodedBytes[132]).intern();
      throw new IllegalStateException(
          decodeString((viewStyle | 0x26), viewStyle << 1, -encodedBytes[65]).intern(), e);
    }
  }

  @Override
  public final View getHeaderView(View paramView, LinearLayout paramViewGroup) {
    // createView(0) returns null, so without a recycled view this returns null.
    if (paramView == null) {
      paramView = createView(0, paramViewGroup);
    }

    return paramView;
  }

  public abstract String getItem(int position);

  private View createView(int paramInt, ViewGroup paramViewGroup) {
    // -1 falls out of the switch to build a plain TextView, 0 yields no view, and any other value
    // is inflated as a layout id without attaching to the parent.
    switch (paramInt) {
      default:
        return inflater.inflate(paramInt, paramViewGroup, false);
      case 0:
        return null;
      case -1:
    }

    final TextView span = new TextView(context);
    return span;
  }

  private static final byte[] encodedBytes = { 23, -40, 98, -6, -35, -19, -3, 0,
      15, -4, -19, 27, -19, 1, -2, -9, 41, -37, 1, -17, -6, 13, -15, -35,
      -19, -3, 0, 15, -4, -19, 27, -19, 1, -2, -9, 41, -37, 1, -17, -6, 13,
      -15, 80, -84, 11, -14, -6, 10, -11, 11, -16, 81, -86, 10, 1, 67, -84,
      11, -16, 2, -8, 1, 13, -4, 67, -43, 3, 34, -86, 3, 77, -68, -5, 67,
      -67, 63, -54, -19, -21, 2, 28, -21, 2, -20, -24, -8, 83, -79, -10, 0,
      -3, 82, -85, -4, 3, -2, 2, -15, 87, -67, 63, -84, 11, -16, 2, -8, 1,
      13, -4, 67, -43, 3, 34, -72, -11, -5, 80, -67, 63, -54, -19, -21, 2,
      28, -21, 2, -20, 9, -26, 8, -8, -1, 19, -12, -7, 6, -8, 9, -21, 13,
      -15 };
  private static int viewStyle = 9;

  // Rebuilds a string from the encoded byte table
  private static String decodeString(int j, int k, int m) {
    // Builds 15 + j bytes starting at 108 - m; each next byte subtracts encodedBytes[r] + 2, with
    // r advancing from k + 5.
    int i = -1;
    byte[] encoded = encodedBytes;
    int q = 15 + j;
    int r = k + 4;
    int s = 108 - m;
    byte[] buf = new byte[q];
    int t = buf.length - 1;
    while (true) {
      buf[++i] = (byte) s;
      if (i == t) {
        break;
      }
      r += 1;
      s += -encoded[r] - 2;
    }
    return new String(buf, 0);
  }

}
