/*
 * Lists stored stations from an SQLite table and filters them by typed text. The constructor runs
 * the first query, and each filter pass calls runQueryOnBackgroundThread. Both use the same table,
 * the same columns from CursorRecord and the same ordering. The table, column, clause and ordering
 * strings are rebuilt by decode from a shared byte table. bindView reads each row through
 * CursorRecord, sets the name and the star, and for JSON rows picks an icon from the record's type
 * string.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviria.my.traq.ActHaltestellenAuswahl;
import com.cyviria.my.traq.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class StationAdapter extends CursorAdapter
{
    private final static byte[] encodedBytes = {35, -102, -102, -12, 15, 9, 15, 39, 25, 22, -1, 28, 15, -1, 21, 14, 7, 23, 17, 2, 13, 8, 39, 25, 22,
            -1, 28, 15, -1, 21, 14, 7, 23, -1, 29, 1, 26, 6, 39, 25, 22, -1, 28, 15, -1, 21, 14, 7, 23, -1, 29, 1, 26, 6, -55, 58, 11, 16, 8, -23, 45,
            39, 25, 22, -1, 28, 15, -1, 21, 14, 7, 23, -1, 27, 3, 32, 15, -19, 32, 10, 31, -1, 19, -58, 50, 15, 28, -2, 24, 9, 15, 12, 1, 14, 29};
    private final LayoutInflater inflater;
    private final SQLiteDatabase database;
    private static int seed = 158;

    public StationAdapter(ActHaltestellenAuswahl activity, SQLiteDatabase database)
    {
        // The empty selection string selects every row, and the false flag turns off automatic
        // requery.
        super(activity, database.query(decode(43, 83, encodedBytes[57]),
                CursorRecord.getColumnNames(), "", (String[]) null, (String) null, (String) null,
                decode(43, encodedBytes[34],encodedBytes[35]-1)), false);
        this.inflater = LayoutInflater.from(activity);
        this.database = database;
    }

    public final void bindView(View view, Context context, Cursor cursor)
    {
        final CursorRecord cursorRecord = new CursorRecord(cursor);
        ((TextView) view.findViewById(R.id.last_search_haltestellenname)).setText(cursorRecord.getName());
        final ImageView starView = (ImageView) view.findViewById(R.id.last_search_star);
        final ImageView stationIconView = (ImageView) view.findViewById(R.id.ivLastHst);
        // The star view's tag is set to an integer from a decoded column of this row. It is set on
        // every bind because row views are recycled.
        starView.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(decode(seed & 0x75, encodedBytes[19], encodedBytes[8])))));
        // Enabled rows get a filled star and all others a transparent one.
        if (cursorRecord.isEnabled()) starView.setImageResource(R.drawable.ic_action_star);
        else starView.setImageResource(R.drawable.ic_action_star_transparent);
        if (cursorRecord.getKind().equals(CursorRecord.RecordKind.JSON))
        {
            try
            {
                JsonStringReader jsonString;
                // The fallback string is compared, ignoring case, with four decoded type names. If
                // none match, or the JSON fails to parse, the icon is not changed, so a recycled
                // view keeps the icon it already had.
                if ((jsonString = new JsonStringReader(new JSONObject(cursorRecord.getJsonText()))).getFallbackString().equalsIgnoreCase(decode(encodedBytes[35]-1,(encodedBytes[35]-1)|0x56, encodedBytes[88])))
                    stationIconView.setImageResource(R.drawable.ic_haltestelle);
                else if (jsonString.getFallbackString().equalsIgnoreCase(decode(encodedBytes[35]-1, encodedBytes[35]-1, encodedBytes[9])))
                    stationIconView.setImageResource(R.drawable.ic_street);
                else if (jsonString.getFallbackString().equalsIgnoreCase(decode(encodedBytes[74], 70, encodedBytes[8])))
                    stationIconView.setImageResource(R.drawable.ic_poi);
                else if (jsonString.getFallbackString().equalsIgnoreCase(decode(encodedBytes[16], 72, encodedBytes[8])))
                    stationIconView.setImageResource(R.drawable.ic_loc);
            }
            catch (JSONException jsonException) {}
        }
    }

    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        return this.inflater.inflate(R.layout.list_item_last_haltestellen, viewGroup, false);
    }

    /**
     * A provider set with setFilterQueryProvider takes over completely. Otherwise the constraint
     * is placed between two copies of the same decoded string and passed as the single selection
     * argument; a null constraint passes an empty string.
     */
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        if (getFilterQueryProvider() != null) return getFilterQueryProvider().runQuery(constraint);
        String name = (constraint != null) ? new StringBuilder(decode(78, 86, encodedBytes[73]))
                .append(constraint.toString())
                .append(decode(78, 86, encodedBytes[73]))
                .toString() : "";
        return this.database.query(decode(43, 83, encodedBytes[57]), CursorRecord.getColumnNames(),
                decode(43, 52, 4), new String[] {name}, null, null,
                decode(43, encodedBytes[34],encodedBytes[35]-1));
    }

    public final CharSequence convertToString(Cursor cursor)
    {
        // Gives the text used for a row picked from filter results, read from a decoded column.
        return cursor.getString(cursor.getColumnIndex(decode(43,68,encodedBytes[56])));
    }

    /**
     * Produces 28 - key bytes. The first byte is 115 - skey, and each later byte adds
     * bytes[offset] - 14 to the previous one, with offset starting at 90 - ekey. The result is
     * interned.
     */
    private static String decode(int skey, int ekey, int key)
    {
        byte[] bytes = encodedBytes;
        int offset = 89 - ekey + 0;
        int v = 115 - skey;
        byte[] buffer = new byte[28 - key];
        int i = 0;
        int max = buffer.length - 1;

        while (true)
        {
            buffer[i] = (byte) v;
            if (i == max) break;
            i += 1;
            offset += 1;
            v += bytes[offset] - 14;
        }

        return new String(buffer, 0).intern();
    }

}
