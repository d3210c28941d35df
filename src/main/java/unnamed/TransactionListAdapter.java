/*
 * Adapts a list of transactions to list rows for a DialogKontrolleTransaktionsliste. getView
 * reuses a recycled row or inflates a new one, then fills three text views from the item at that
 * position.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyviria.my.traq.DialogKontrolleTransaktionsliste;
import com.cyviria.my.traq.R;

public final class TransactionListAdapter extends ArrayAdapter<DialogKontrolleTransaktionsliste.Transaction> {
    private static final byte[] data = {(byte) 14, (byte) 183, (byte) 98, (byte) 243, (byte) 244, (byte) 23, (byte) 245, (byte) 5, (byte) 254, (byte) 234, (byte) 9, (byte) 4, (byte) 247, (byte) 5, (byte) 244, (byte) 18, (byte) 240, (byte) 12};
    private DialogKontrolleTransaktionsliste dialog;

    public TransactionListAdapter(DialogKontrolleTransaktionsliste dialogKontrolleTransaktionsliste, FragmentActivity fragmentActivity) {
        super(fragmentActivity, R.layout.list_item_transaktion);
        this.dialog = dialogKontrolleTransaktionsliste;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        RelativeLayout layout;
        // Only a missing recycled view triggers inflation; the LayoutInflater is fetched by a
        // service name rebuilt from the data table.
        if (view == null) {
            Context context = getContext();
            // Rebuilds the service name from the running differences in the data table.
            byte[] source = data;
            // The loop consumes data[4] through data[17], the table's last entry, for 14 additions
            // after the starting 108, so the buffer length and the table must change together.
            byte[] buffer = new byte[15];
            int index = 0;
            int offset = 4;
            int value = 108;
            while (true) {
                buffer[index] = (byte) value;
                if (index == 14) {
                    break;
                }
                index++;
                value = source[offset] + value + 1;
                offset++;
            }
            // Inflating with a null parent ignores the row's root layout parameters from the XML.
            layout = (RelativeLayout) ((LayoutInflater) context.getSystemService(new String(buffer, 0).intern())).inflate(R.layout.list_item_transaktion, null);
        } else {
            // A recycled view is assumed to be a row this method inflated earlier, so the
            // RelativeLayout cast holds.
            layout = (RelativeLayout) view;
        }
        // Each call refills all three text views, so a recycled row never keeps an earlier item's
        // text.
        DialogKontrolleTransaktionsliste.Transaction item = getItem(i);
        ((TextView) layout.findViewById(R.id.lblTransaktionsBezeichnung)).setText(item.label);
        ((TextView) layout.findViewById(R.id.lblTransaktionsOrt)).setText(item.code);
        ((TextView) layout.findViewById(R.id.lblTransaktionsZeit)).setText(item.text);
        return layout;
    }
}
