/*
 * On click, builds an intent whose action and URI come from decodeString, with the point's
 * latitude and longitude inserted as decimal degrees. It starts the intent from the overlay's
 * context if some activity can handle it, and otherwise shows the nonavdev toast.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cyviria.my.traq.R;

import org.osmdroid.util.GeoPoint;

final class OpenMapClickListener implements View.OnClickListener {

    private static final byte[] lookupTable = {16, -60, -111, -54, -71, -2, 11, -1, 40, -58, -8, 0, 8, -5, 7, 55, -64, 13, -21, 13, 2, 6, -19, 11, -6, 1, 52, -55, 52, -13, 10, -14, 3, 6, 5, 54, -59, -5, -6, 15, -9, -6, 70, -51, -2, -17, 11, -6, 1, 64, -40, 13, 4, -18};
    private RouteOverlay overlay;
    private final GeoPoint point;

    OpenMapClickListener(RouteOverlay ro, GeoPoint gp) {
        super();
        overlay = ro;
        point = gp;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(decodeString(24, lookupTable[21], lookupTable[11]).intern(),
                Uri.parse(decodeString(lookupTable[34], lookupTable[11], lookupTable[21]).intern()
                        + (point.getLatitudeE6() / 1E6d)
                        + decodeString(lookupTable[34], -lookupTable[36], -lookupTable[36] & 0x5d).intern()
                        + (point.getLongitudeE6() / 1E6d)
                        + decodeString(lookupTable[7], lookupTable[7] & 0x41, -lookupTable[22]).intern()));
        // Checking for a handler first matters because startActivity throws
        // ActivityNotFoundException when no activity matches.
        if (overlay.context.getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
            Toast.makeText(overlay.context, overlay.context.getResources().getString(R.string.nonavdev), Toast.LENGTH_SHORT).show();
        } else {
            overlay.context.startActivity(intent);
        }
    }

    // Decodes an obfuscated string from the lookup table.
    private static String decodeString(final int indexBase, final int valueBase, final int lengthBase) {
        // Builds 26 - lengthBase bytes. The first is 103 - valueBase, and each next one subtracts
        // the next table entry, starting at index indexBase + 5. pos starts at -1 so that it is
        // incremented before each write.
        int current = 103 - valueBase;
        byte[] table = lookupTable;
        int index = indexBase + 4;
        int length = 26 - lengthBase;
        int pos = -1;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            index++;
            out[pos] = (byte) current;
            if (pos == last) {
                return new String(out, 0);
            }
            current += -table[index];
        }
    }

}
