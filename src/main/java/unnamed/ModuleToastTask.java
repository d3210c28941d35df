/*
 * NFC write handler for a control module. It shows one toast when writing begins and another when
 * a card is written, then starts a KontrollTask on that card's tag. The package-visible modul
 * field is read by that KontrollTask, so its progress and results reach the same activity.
 * nodeParcelableIndex is passed through unchanged to pick the result element.
 */
package unnamed;

import android.widget.Toast;

import com.cyviria.my.traq.ActKontrollModul;

public final class ModuleToastTask extends NfcWriteHandler {
    private static final byte[] dataBytes;
    ActKontrollModul modul;
    private final int nodeParcelableIndex;

    public ModuleToastTask(ActKontrollModul modul, ActKontrollModul activity, int nodeParcelableIndex) {
        super(activity);
        this.modul = modul;
        this.nodeParcelableIndex = nodeParcelableIndex;
    }

    @Override
    public final void onWriteCard(Card card) {
        // Uses the same table entries as the toast in onWriteBegin, with the argument order
        // swapped.
        Toast.makeText(this.modul, decodeString(dataBytes[10], dataBytes[10], dataBytes[98]).intern(), Toast.LENGTH_LONG).show();

        // The new task keeps a reference to this handler rather than to the module, so it reads
        // modul through it later.
        KontrollTask task = new KontrollTask(this, this.modul, this.nodeParcelableIndex);

        // CardTask is an inner class of Card, so it is created through the card instance, and
        // execute starts it with no parameters.
        card.new CardTask(card.tag, task).execute(new Void[0]);
    }

    @Override
    public final void onWriteBegin() {
        Toast.makeText(this.modul, decodeString(dataBytes[98], dataBytes[98], dataBytes[10]).intern(), Toast.LENGTH_LONG).show();

    }

    // Decodes an obfuscated string from dataBytes.
    private static String decodeString(int base, int start, int len) {
        // index is incremented before each read, so entries are read from one past 45 - 42*start.
        // Output length is 43 + 12*len and the first char is 68 + 7*base. Each later char adds 1
        // minus the entry read.
        int index = 45 - start * 42;
        int d = 0;
        byte[] src = dataBytes;
        final byte[] chars = new byte[43 + len * 12];
        int c = 68 + base * 7;

        for (;;) {
            chars[d] = (byte) c;
            if (d == chars.length - 1)
                break;
            index++;
            d++;
            c += -src[index] + 1;
        }

        return new String(chars, 0);
    }

    static {
        dataBytes = new byte[]{46, 101, 64, 17, -35, 2, -5, 3, 4, 4, 1, -7, 3, 18, -12, -4, 19, -9, -8, 12, -5, 2, 79, -68, -12, 13, -8, 4, 6, -10, 14, -3, 7, -4, 73, -70, 3, -13, 17, -4, -9, 10, 5, 4, -2, -8, -36, 5, 70, -42, -35, 2, -5, 3, 4, 4, 1, -7, 3, 18, -12, -4, 19, -9, -8, 12, -5, 2, 79, -74, -3, 2, 1, -5, 16, 70, -77, 6, 7, -4, -11, 85, -70, 3, -13, 17, -4, -9, 10, 5, 4, -2, -8, 79, -86, 19, -12, 15, 0, -8};
    }
}
