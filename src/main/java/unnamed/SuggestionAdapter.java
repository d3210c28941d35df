/*
 * Lists search suggestions kept in the public items list, each a JsonStringReader, showing its
 * text and an icon chosen from its type string. getCount and getItem read items instead of the
 * superclass's list. items starts as null, so the list shows nothing until a caller assigns it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviria.my.traq.R;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends ArrayAdapter
{
    public ArrayList items;
    private Context context;
    private final static byte[] encodedBytes = {51, 21, -128, -29, 0, -6, 0, 2, -13, -2, -7, 0, -3, -14, -1, 14, -12, 23, -11, 5, -2, -22, 9, 4, -9, 5,
            -12, 18, -16, 12};

    /**
     * If items is null, this returns null for any position. Otherwise a position outside the list
     * throws IndexOutOfBoundsException, and an element that is not a JsonStringReader throws
     * ClassCastException.
     */
    public final Object getItem(int position)
    {
        return (this.items != null) ? (JsonStringReader) this.items.get(position) : null;
    }
    public SuggestionAdapter(Context context)
    {
        super(context, R.layout.list_item_suchvorschlag, (List) null);
        this.context = context;
        this.items = null;
    }

    /**
     * A new row is inflated on every call and convertView is not reused. The view with the
     * last_search_star id serves as the type icon here.
     */
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(decode(encodedBytes[4], encodedBytes[4], -encodedBytes[10]));
        final View vi = inflater.inflate(R.layout.list_item_suchvorschlag, parent, false);
        final TextView viewById = (TextView) vi.findViewById(R.id.last_search_haltestellenname);
        final ImageView iconView = (ImageView) vi.findViewById(R.id.last_search_star);
        if (this.items != null)
        {
            JsonStringReader jsonString = (JsonStringReader) this.items.get(position);
            viewById.setText(jsonString.getStringValue());
            // Four decoded type names are compared, ignoring case. If none match, the layout's
            // default image stays in place.
            if (jsonString.getFallbackString().equalsIgnoreCase(decode(encodedBytes[29], -encodedBytes[18], encodedBytes[4])))
                iconView.setImageResource(R.drawable.ic_haltestelle);
            else
            if (jsonString.getFallbackString().equalsIgnoreCase(decode(encodedBytes[19], encodedBytes[22], encodedBytes[4])))
                iconView.setImageResource(R.drawable.ic_street);
            else
            if (jsonString.getFallbackString().equalsIgnoreCase(decode(-encodedBytes[10], encodedBytes[29], -encodedBytes[12])))
                iconView.setImageResource(R.drawable.ic_poi);
            else
            if (jsonString.getFallbackString().equalsIgnoreCase(decode(encodedBytes[22], encodedBytes[29], -encodedBytes[10])))
                iconView.setImageResource(R.drawable.ic_loc);
        }
        return vi;
    }

    public final int getCount()
    {
        return (this.items != null) ? this.items.size() : 0;
    }

    /**
     * Produces 15 - ekey bytes. The first byte is 115 - key, and each later byte adds
     * bytes[offset] + 1 to the previous one, with offset starting at 16 - skey. The result is
     * interned.
     */
    private static String decode(int skey, int ekey, int key)
    {
        int v = 115 - key;
        byte[] bytes = encodedBytes;
        int offset = 15 - skey + 0;
        int i = 0;
        byte[] buffer = new byte[15 - ekey];

        while (true)
        {
            offset += 1;
            buffer[i++] = (byte) v;
            if (i == buffer.length) break;
            v += bytes[offset] + 1;
        }

        return new String(buffer, 0).intern();
    }
}
