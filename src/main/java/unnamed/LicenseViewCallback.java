/*
 * Fills the license screen of an ActLicense from two callbacks. onLoading blanks the three text
 * fields, empties the features list and shows the no-license text. onLicenseError writes the
 * timestamp, the kind, the first four description characters and each entry's secondary string
 * into the views, then switches visibility to the license layout. All view access goes through
 * ActLicense's static getters on the parent passed to the constructor.
 */
package unnamed;

import android.text.format.DateFormat;
import android.view.View;

import com.cyviria.my.traq.ActLicense;

import java.util.ArrayList;

public final class LicenseViewCallback extends LicenseDialogHandler {

    private static final byte[] stringTable = {
            124, -122, -80, -77, 0, -54, -14, 45, 0, 0, 0, -45, 89, 0, 0, 0, -89, 40, 0, -14, 51, 0
    };

    private ActLicense license;

    /**
     * The activity argument goes to the superclass, while parent is the screen whose views these
     * callbacks update.
     */
    public LicenseViewCallback(ActLicense parent, ActLicense activity) {
        super(activity);
        license = parent;
    }

    @Override
    public void onLicenseError(JsonEntity data) {
        byte str = stringTable[4];
        // The decoded text is the pattern that DateFormat.format applies to the timestamp.
        ActLicense.getValidUntilText(license).setText(
                DateFormat.format(decodeString(str, str + 1, str + 1).intern(), data.getTimestamp())
        );
        ActLicense.getMandantText(license).setText(data.getKind());
        // substring(0, 4) throws StringIndexOutOfBoundsException when the description has fewer
        // than four characters.
        ActLicense.getDeviceText(license).setText(data.getDescription().substring(0, 4));
        // Entries are appended to the adapter, which is emptied only in onLoading. That call
        // therefore has to come first, or features from an earlier call stay in the list.
        for(JsonStringReader2 entry: (ArrayList<JsonStringReader2>) data.getEntries()) {
            ActLicense.getFeaturesAdapter(license).add(entry.getSecondaryString());
        }
        ActLicense.getNoLicenseText(license).setVisibility(View.GONE);
        ActLicense.getLicenseFoundLayout(license).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoading() {
        byte str = stringTable[4];
        ActLicense.getValidUntilText(license).setText(
                decodeString(str, str, str).intern()
        );
        byte str5 = stringTable[4];
        ActLicense.getMandantText(license).setText(
                decodeString(str5, str5, str5).intern()
        );
        byte str4 = stringTable[4];
        ActLicense.getDeviceText(license).setText(
                decodeString(str4, str4, str4).intern()
        );
        ActLicense.getFeaturesAdapter(license).clear();
        ActLicense.getNoLicenseText(license).setVisibility(View.VISIBLE);
        ActLicense.getLicenseFoundLayout(license).setVisibility(View.GONE);
    }

    /**
     * Builds 1 + lengthKey*18 bytes starting at firstKey*55+45. offset is advanced before the end
     * check, so the first delta read is stringTable[4 - offsetKey*3]. Each delta is added as it
     * is, with no bias.
     */
    private static String decodeString(int offsetKey, int firstKey, int lengthKey) {
        int offset = 3 - offsetKey * 3;
        int length = 1 + lengthKey * 18;

        int c = firstKey * 55 + 45;
        byte[] bytes = new byte[length];

        for (int i = 0; ; ) {
            bytes[i] = (byte) c;
            offset++;

            if (i++ == (length - 1))
                break;
            c += stringTable[offset];
        }

        return new String(bytes, 0);
    }
}
