/*
 * Binds ParcelableRoute items to rows of a compass list. Each row shows a compass turned to the
 * item's count, the item's index followed by a suffix in tvDist, and the item's label in tvName.
 * Rows use list_item_compass, inflated into a fresh RelativeLayout only when no recycled view is
 * supplied. The inflater's service name and the suffix are built by decode from a byte table.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyviria.my.traq.OverlayNaheHst;
import com.cyviria.my.traq.R;
import com.cyviria.my.traq.utils.CompassView;

import java.util.ArrayList;

public final class CompassListAdapter extends ArrayAdapter<ParcelableRoute>
{
    private final static byte[] encodedBytes = {82, 88, 33, 87, 12, -23, 11, -5, 2, 22, -9, -4, 9, -5, 12, -18, 16, -12};
    private int layoutId;

    public CompassListAdapter(OverlayNaheHst overlayNaheHst, ArrayList<ParcelableRoute> overlay)
    {
        super(overlayNaheHst, R.layout.list_item_compass, overlay);
        layoutId = R.layout.list_item_compass;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused as is. A new view starts as an empty RelativeLayout and gets
        // the layout inflated into it below, so the findViewById calls work in both cases.
        final RelativeLayout itemView = (convertView == null)
                ? ((RelativeLayout) new RelativeLayout(getContext()
            ))
            : (RelativeLayout) convertView;
        if(convertView == null){
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(decode(1,1).intern());
            // itemView is passed as the root, so the inflated children are attached to it
            // directly.
            inflater.inflate(layoutId, itemView);
        }
        final CompassView compassView = (CompassView) itemView.findViewById(R.id.compassView1);
        final TextView distanceView = (TextView) itemView.findViewById(R.id.tvDist);
        final TextView locationView = (TextView) itemView.findViewById(R.id.tvName);
        final ParcelableRoute overlay = getItem(position);
        compassView.setBearing(overlay.count);
        compassView.invalidate();
        // The text is the index with the decoded suffix appended after it.
        distanceView.setText(new StringBuilder(String.valueOf(String.valueOf(overlay.index))).append(decode(0,0).intern()).toString());
        locationView.setText(overlay.label);
        return itemView;
    }

    /**
     * The output length is key * 14 + 1, so key 0 gives one byte and key 1 gives 15. The first
     * byte is 109 - ekey, and each later byte is the previous one minus bytes[offset] plus 1, with
     * offset starting at 4. For key 1 this reads entries 4 through 17, which is exactly the end of
     * the table.
     */
    private static String decode(int ekey, int key)
    {
        byte[] bytes = encodedBytes;
        int v = 109 - ekey;
        byte[] buffer = new byte[key * 14 + 1];
        int i = 0;
        int max = buffer.length - 1;
        int offset = 4 + 0;

        while (true)
        {
            buffer[i] = (byte) v;
            if (i == max) break;
            i += 1;
            int z = v + (-bytes[offset]);
            offset += 1;
            v = z + 1;
        }

        return new String(buffer, 0);
    }
}
