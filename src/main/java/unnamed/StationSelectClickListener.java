package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cyviria.my.traq.ActHaltestellenAuswahl;

/**
 * Maps a tapped row of the station list back to the calling activity; only rows whose record kind
 * is JSON produce a result.
 */
public final class StationSelectClickListener implements AdapterView.OnItemClickListener {

    private ActHaltestellenAuswahl activity;

    public StationSelectClickListener(ActHaltestellenAuswahl act) {
        super();
        activity = act;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Cursor c = (Cursor) parent.getItemAtPosition(position);

        CursorRecord record = new CursorRecord(c);
        switch (record.getKind()) {
            case JSON:
                // The row is read as JSON and handed back through the activity's static result
                // helper, which receives the activity explicitly.
                JsonStringReader json = record.read(JsonStringReader.class);
                ActHaltestellenAuswahl.finishWithResult(activity, json);
                break;

            // PLAIN rows and any other kind are ignored, so tapping them does nothing.
            case PLAIN:
                break;

            default:
                break;
        }

    }

}
