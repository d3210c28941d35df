/*
 * Supplies the rows of the permission-selection dialog, one TextView per entitlement. Each row
 * shows a price looked up by the station number and organisation id of the entitlement's stop
 * reference, which is reached through three reflective calls. When no price is found, the row
 * shows a fixed fallback text instead. A right-hand check or invalid icon shows whether the
 * dialog's adapter marks the entitlement as selected. Any failure in getView is rethrown
 * unchanged, without being declared.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyviria.my.traq.DialogKontrolleBerechtigungsauswahl;
import com.cyviria.my.traq.R;

import java.io.Serializable;
import java.util.ArrayList;

public final class PermissionSelectionAdapter extends ArrayAdapter<Serializable> {
    private static final byte[] ENCODED = {37, -118, 14, -118, -23, 14, -1, -4, 12, -11, 2, -4, 13, -22, 12, -4, 3, 23,
            -8, -3, 10, -4, 13, -17, 17, -11};
    private DialogKontrolleBerechtigungsauswahl dialog;

    public PermissionSelectionAdapter(DialogKontrolleBerechtigungsauswahl dialogKontrolleBerechtigungsauswahl,
                                      FragmentActivity activity, ArrayList aLayouts) {
        super(activity, R.layout.list_item_berechtigungsauswahl, aLayouts);
        dialog = dialogKontrolleBerechtigungsauswahl;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            TextView returnView;
            // A recycled row is reused; a new row is inflated through the context's LayoutInflater
            // system service only when none is passed in.
            if (convertView == null) {
                int serviceKey = ENCODED[6] + 1;
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(decodeString(serviceKey, serviceKey, serviceKey).intern());
                returnView = (TextView) vi.inflate(R.layout.list_item_berechtigungsauswahl, null);
            } else {
                returnView = (TextView) convertView;
            }

            Serializable entitlement = getItem(position);

            // the stop reference of the entry is reached through reflective calls
            Object entry;
            // A reflective invocation wraps an error raised by the called method, so the cause is
            // thrown to surface the underlying exception rather than the wrapper.
            try {
                entry = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(entitlement, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            Object entryContent;
            try {
                entryContent = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entry, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            StopReference reference;
            try {
                reference = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null)
                        .invoke(entryContent, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            Integer stationNumber = reference.number;

            // The same three-step chain is walked again to read the organisation id from a second
            // StopReference obtained the same way.
            Object entry2;
            try {
                entry2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(entitlement, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            Object entryContent2;
            try {
                entryContent2 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entry2, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            StopReference reference2;
            try {
                reference2 = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null)
                        .invoke(entryContent2, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            Integer organisationId = reference2.organisationId;

            PriceLookup pl = PriceLookup.find(dialog.getActivity(), stationNumber.intValue(),
                    organisationId.intValue());

            String price;
            // When the lookup returns null, the row shows decoded fallback text instead of a
            // formatted price.
            if (pl != null) {
                price = pl.format();
            } else {
                int fallbackKey = -ENCODED[6];
                price = decodeString(fallbackKey, fallbackKey, fallbackKey).intern();
            }

            returnView.setText(price);
            returnView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    DialogKontrolleBerechtigungsauswahl.getAdapter(dialog).isSelected(entitlement)
                            ? R.drawable.haken_aktiv
                            : R.drawable.ungueltig, 0);
            return returnView;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string from ENCODED.
    private static String decodeString(int i, int i2, int i3) {
        // Builds a string of 15-i*6 bytes: the first byte is 108-i3*23, and each following byte is
        // the previous one minus the next ENCODED entry plus 2, read from index 12-i2*8 onward.
        int length = 15 - i * 6;
        int value = 108 - i3 * 23;
        int index = 11 - i2 * 8;
        byte[] bArr2 = new byte[length];
        int pos = 0;
        while (true) {
            bArr2[pos] = (byte) value;
            if (pos == length - 1)
                return new String(bArr2, 0);
            pos++;
            index++;
            value = -ENCODED[index] + value + 2;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. T is inferred
        // as RuntimeException at the call site, which lets checked exceptions pass without a
        // throws clause, and the return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
