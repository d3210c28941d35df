/*
 * Dialog button listener that starts an activity from the ActLocalization it was built with. The
 * Intent's action string is rebuilt by decode from STRING_DATA. The same table byte is passed as
 * all three decode arguments, so that one value fixes the read position, the first byte and the
 * output length.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyviria.my.traq.ActLocalization;

public final class LocalizationClickListener implements DialogInterface.OnClickListener {
    private static final byte[] STRING_DATA = {46, 101, 64, 17, -13, 10, -14, 3, 6, 5, 54, -69, 14, -15, 0, 11, -5, 7,
            -12, 69, -30, -3, 12, 2, -19, 11, -6, 1, -17, 12, 4, -6, 3, 15, -2, -26, 12, 14, -15, 0, 11, -5, 7, -12};
    private ActLocalization localization;

    public LocalizationClickListener(ActLocalization localization) {
        this.localization = localization;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Editing entry 14 shifts the start index, the starting value and the length together.
        byte seed = STRING_DATA[14];
        Intent intent = new Intent(
                decode(seed, seed, seed).intern()
        );

        // The launch goes through the stored activity, and the dialog and the pressed-button index
        // are not used.
        localization.startActivity(intent);
    }

    // Rebuilds a string from the packed byte table.
    private static String decode(int offset, int start, int length) {
        // Reading begins at index 4 - 2 * offset and moves up one entry per byte. A seed of 1
        // would begin at index 2.
        int position = 4 - offset * 2;
        // The first byte is 3 * start + 97. Each later byte subtracts the current entry from the
        // byte before it.
        int value = start * 3 + 97;
        int index = 0;
        byte[] data = STRING_DATA;
        int size;
        // The output length is 41 - 2 * length, so a seed of 1 gives 39 bytes.
        byte[] chars = new byte[size = 41 - length * 2];
        int last = size - 1;
        while (true) {
            chars[index] = (byte) value;
            if (index++ == last) {
                // The result is not interned here. onClick interns it before building the Intent.
                return new String(chars, 0);
            }
            value += -data[position];
            position++;
        }
    }
}
