/*
 * Picks the activity that follows the control module after a license result. An error carrying
 * LAUNCH_CICO, together with a granted permission, an enabled preference, a matching intent action
 * and an extra, relaunches the current intent as ActCico. An error carrying SET_VALUES stores two
 * parsed integers on the module and may redeliver its intent. Other errors, and successful
 * verification, finish the module and forward its intent to ActNFCAppVerz.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.cyviria.my.traq.ActCico;
import com.cyviria.my.traq.ActKontrollModul;
import com.cyviria.my.traq.ActNFCAppVerz;

public final class IntentRouter extends LicenseDialogHandler {

    private static final byte[] lookupTable = {82, -80, 70, 115, 12, -12, 13, -8, -2, 6, 15, -3, -5, 7, -11, -4, 20, -22, 16,
            -12, 11, -13, 4, 7, 6, 55, -63, 9, 4, 54, -54, -18, 5, 3, 18, 52, -37, 20, -5, -12, 11, -13, 4, 7, 6, 55,
            -65, 12, -12, 6, 5, -9, 1, 11, -5, 2, 65, -18, -1, 1, -1, -13, 1, -11, 26, -2, -4, 10, -25, 20, -2, 13, 3,
            -18, 12, -5, 2, -12, 11, -13, 4, 7, 6, 55, -63, 9, 4, 54, -50, -1, -16, 12, -5, 2, 65, -37, 16, 3, -4, -22,
            28, -4, -9, 17, -11, -6, 18, -12, 14, 2, -10, 7, 2, -34, 12, 31, 6, -5, 8, -34, 12, 31, 6};

    private ActKontrollModul kontrollModul;

    public IntentRouter(ActKontrollModul am, ActKontrollModul lfb) {
        super(lfb);
        kontrollModul = am;
    }

    @Override
    public final void onLicenseError(JsonEntity e) {
        // All five checks must pass; the preference defaults to false, so if it was never stored
        // the launch branch is skipped.
        if (e.hasEntry(ActionType.LAUNCH_CICO)
                && ContextCompat.checkSelfPermission(kontrollModul, decodeString(78, -lookupTable[17], lookupTable[52] - 1)) == PackageManager.PERMISSION_GRANTED
                && PreferenceManager.getDefaultSharedPreferences(kontrollModul).getBoolean(decodeString(113, -lookupTable[36], 23), false)
                && decodeString(40, -lookupTable[17], lookupTable[32]).equals(kontrollModul.getIntent().getAction())
                && kontrollModul.getIntent().hasExtra(decodeString(98, -lookupTable[17], lookupTable[34])))
        {
            kontrollModul.finish();
            // The copy keeps the original action and extras, and only the target class changes.
            Intent intent = new Intent(kontrollModul.getIntent());
            intent.setClass(kontrollModul, ActCico.class);
            kontrollModul.startActivity(intent);

            // Returning here stops the code from also reaching the SET_VALUES handling or the
            // forwarding below.
            return;
        }
        if (e.hasEntry(ActionType.SET_VALUES)) {
            // A non-numeric value stores null instead of aborting, and Integer.parseInt(null) also
            // throws NumberFormatException, so a null value ends as null too.
            try {
                ActKontrollModul.setFirstValue(kontrollModul,
                        Integer.parseInt(e.getValueByName(decodeString(lookupTable[13], lookupTable[52] - 1, lookupTable[115]))));
            } catch (NumberFormatException ex) {
                ActKontrollModul.setFirstValue(kontrollModul, null);
            }

            // Parsed on its own, so a bad first value does not stop the second from being stored.
            try {
                ActKontrollModul.setSecondValue(kontrollModul,
                        Integer.parseInt(e.getValueByName(decodeString(lookupTable[52] - 1, lookupTable[32], lookupTable[115] + 1))));
            } catch (NumberFormatException ey) {
                ActKontrollModul.setSecondValue(kontrollModul, null);
            }

            // The same action and extra test as the launch branch; when it passes, the current
            // intent is redelivered to the still-running module so it handles it with the new
            // values.
            if (decodeString(40, -lookupTable[17], lookupTable[32]).equals(kontrollModul.getIntent().getAction())
                    && kontrollModul.getIntent().hasExtra(decodeString(98, -lookupTable[17], lookupTable[34]))) {
                kontrollModul.onNewIntent(kontrollModul.getIntent());
            }

            // In the SET_VALUES case the module is not finished and nothing is forwarded.
            return;
        }

        buildResultOrdinalMap();
    }

    @Override
    public final void onVerified(LicenseVerifier v) {
        buildResultOrdinalMap();
    }

    /**
     * Finishes the module and starts ActNFCAppVerz with a copy of the module's intent, keeping its
     * action and extras.
     */
    private void buildResultOrdinalMap() {
        kontrollModul.finish();
        Intent intent = new Intent(kontrollModul.getIntent());
        intent.setClass(kontrollModul, ActNFCAppVerz.class);
        kontrollModul.startActivity(intent);
    }

    // Decodes an obfuscated string from the lookup table.
    private static String decodeString(final int indexBase, final int valueBase, final int lengthBase) {
        // Builds 39 - lengthBase bytes. The first is valueBase + 75, and each next one is the
        // previous minus the next table entry plus 1, starting at index 117 - indexBase. The
        // result is interned.
        int index = 116 - indexBase;
        byte[] table = lookupTable;
        int current = valueBase + 75;
        int length = 39 - lengthBase;
        int pos = 0;
        byte[] out = new byte[length];
        while (true) {
            index++;
            out[pos++] = (byte) current;
            if (pos == length) {
                return new String(out, 0).intern();
            }
            current = -table[index] + current + 1;
        }
    }

}
