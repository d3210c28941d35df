/*
 * Lets the user choose a start or destination station, by typing into an autocomplete field or by
 * picking from a stored list of recent stations. A missing network connection is reported but does
 * not stop the screen. The intent can set the field's hint and initial text. Stars and a context
 * menu let the user toggle and delete recent stations in the shared writable database.
 * finishWithResult sends the chosen station back to the caller as JSON inside the launching
 * intent.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyviria.my.traq.actionbar.BottomActionActivity;
import com.cyviria.my.traq.utils.EFAAutoCompleteTextView;

import unnamed.ServerApi;
import unnamed.CursorRecord;
import unnamed.DatabaseHelper;
import unnamed.HaltestellenClickListener;
import unnamed.JsonStringReader;
import unnamed.StationAdapter;
import unnamed.StationSelectClickListener;

/**
 * Activity for selecting a station.
 *
 */
public class ActHaltestellenAuswahl extends BottomActionActivity {

    private static final byte[] encodedBytes = new byte[]{
        0,-128,99,-104,-50,6,7,-14,10,7,-20,-12,20,15,3,-8,9,-36,20,9,-4,-1,18,6,7,-14,10,7,-20,-26,34,2,-4,21,-8,9,-43,44,2,-50,50,3,26,12,9,-14,15,2,
        -14,8,1,-6,10,6,7,-14,10,7,-20,-22,44,2,-31,38,-8,-10,6,7,-14,10,7,-20,-26,34,2,-4,21,-8,9,-43,44,2,-31,18,20,-3,11,-4,-38,3,11,-4
    };
    private static int seed = 41;

    private ListView recentStationsList;
    private StationAdapter stationAdapter;
    private EFAAutoCompleteTextView destinationField;
    private SQLiteDatabase database;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.menu_loeschen:
                Cursor z = (Cursor)recentStationsList.getItemAtPosition(info.position);

                // The row is removed by the id held in a decoded column of the long-pressed entry,
                // and the list is then requeried.
                database.delete(
                        decodeString(48,encodedBytes[16],seed & 0xf7),
                        decodeString(-Byte.valueOf(encodedBytes[20]),Byte.valueOf(encodedBytes[31]),Byte.valueOf(encodedBytes[8])), new String[]{
                                z.getString(z.getColumnIndex(decodeString(Byte.valueOf(encodedBytes[0]),Byte.valueOf(encodedBytes[0]),Byte.valueOf(encodedBytes[8]))))
                });

                stationAdapter.getCursor().requery();
                stationAdapter.notifyDataSetChanged();

                return true;
            default:
                return false;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_haltestellenauswahl);

        // The ServerApi instance is created with this context before isOnline is queried.
        ServerApi.getInstance(this);

        if (!ServerApi.isOnline())
        {
        	Toast.makeText(this, R.string.no_internet_hst, Toast.LENGTH_LONG).show();
        }

        destinationField = (EFAAutoCompleteTextView)findViewById(R.id.edtHaltestelle);
        recentStationsList = (ListView)findViewById(R.id.lvLetzteHaltestellen);
        //Hint depends on whether a start or a destination is chosen
        if (this.getIntent().hasExtra(decodeString(67, Byte.valueOf(encodedBytes[22]) - 1, Byte.valueOf(encodedBytes[0])))){
            int i = this.getIntent().getIntExtra(decodeString(67, Byte.valueOf(encodedBytes[22]) - 1, Byte.valueOf(encodedBytes[0])), CursorRecord.StopField.START.code);
            if (i == CursorRecord.StopField.START.code)
                destinationField.setHint(R.string.hier_start_eingeben);
            else
                destinationField.setHint(R.string.hier_ziel_eingeben);
        }
        //Anfangsbelegen
        if (this.getIntent().hasExtra(decodeString(24, Byte.valueOf(encodedBytes[22]), Byte.valueOf(encodedBytes[0])))){
            destinationField.setText(this.getIntent().getStringExtra(decodeString(24, Byte.valueOf(encodedBytes[22]), Byte.valueOf(encodedBytes[0]))));
        }

        destinationField.setOnItemClickListener(new HaltestellenClickListener(this));

        DatabaseHelper helper = new DatabaseHelper(this);
        database = helper.getWritableDatabase();

        stationAdapter = new StationAdapter(this, database);
        recentStationsList.setAdapter(stationAdapter);
        // Typed suggestions and stored stations each have their own click listener, built with
        // this activity.
        recentStationsList.setOnItemClickListener(new StationSelectClickListener(this));

        registerForContextMenu(recentStationsList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Inflate the menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menue_favoriten, menu);
    }

    /**
     * Button for a GPS based search of the current station; currently only shows a hint.
     */
    public void btnMitGPSSuchenClick(View view) {
        Toast.makeText(this, R.string.testversion_hint, Toast.LENGTH_LONG).show();
    }

    public void btnFavoritenClick(View view){
        // Follows the same read, invert and write-back steps as the favorites star: the tag must
        // hold the row id, and a missing row only shows a toast.
        Integer id = (Integer)view.getTag();

        Cursor z = database.query(
                decodeString(48,encodedBytes[16], seed & 0xf7),
                CursorRecord.getColumnNames(),
                decodeString(-Byte.valueOf(encodedBytes[20]),Byte.valueOf(encodedBytes[31]),Byte.valueOf(encodedBytes[8])), new String[]{
                id.toString()},
                null, null, "");

        try{
            if (!z.moveToFirst()){
                Toast.makeText(this, String.format(getResources().getString(R.string.haltestelle_zu_id_nicht_gefunden_), id), Toast.LENGTH_LONG).show();

                return;
            }

            CursorRecord cItem = new CursorRecord(z);

            cItem.setEnabled(!cItem.isEnabled());

            database.update(
            		decodeString(48,encodedBytes[16], seed & 0xf7),
                    cItem.toContentValues(),
                    decodeString(-Byte.valueOf(encodedBytes[20]),Byte.valueOf(encodedBytes[31]),Byte.valueOf(encodedBytes[8])),
                    new String[]{ id.toString()});

            z.close();

            if (cItem.isEnabled())
                ((ImageView)view).setImageResource(R.drawable.ic_action_star);
            else
                ((ImageView)view).setImageResource(R.drawable.ic_action_star_transparent);
            stationAdapter.getCursor().requery();
            stationAdapter.notifyDataSetChanged();

        }
        finally {
            z.close();
        }
    }

    /**
     * Finishes the ActivityHaltestellenauswahl, returning to the parent activity with the selected station
     * @param act
     * @param obj selected station
     */
    public static void finishWithResult(ActHaltestellenAuswahl act, Object obj) {
        // The result reuses the launching intent, so its original extras travel back to the caller
        // along with the new ones.
        Intent j = act.getIntent();
        // Only a JsonStringReader adds the kind code and JSON text; any other object still
        // finishes with RESULT_OK and no station extras.
        if (obj instanceof JsonStringReader){
            j.putExtra(decodeString(seed-4,encodedBytes[86],Byte.valueOf(encodedBytes[0])), CursorRecord.RecordKind.JSON.code);
            j.putExtra(decodeString(85,16,Byte.valueOf(encodedBytes[0])), ((JsonStringReader)obj).json.toString());
        }
        act.setResult(Activity.RESULT_OK, j);
        act.finish();
    }

    private static String decodeString(int positionKey, int lengthKey, int startKey) {
        // The start position is 89 minus positionKey; for example, positionKey 48 starts at 41.
        return decodeString(encodedBytes, 89 - positionKey, lengthKey, startKey).intern();
    }

    private static String decodeString(byte[] bytes, int position, int lengthKey, int startKey) {
        // The first character is 105 minus startKey, and the length is lengthKey + 3. Here each
        // byte is added rather than subtracted: next = previous − 1 + byte, read from position + 1
        // onward. For example, 105 followed by byte 2 gives 106.
        int current = 105 - startKey;
        byte[] result = new byte[lengthKey + 3];
        int last = result.length - 1;
        int index;
        for (index = 0; index != result.length; index++) {
            int value = current;
            result[index] = (byte) value;
            // The last character needs no further byte
            if (index == last) {
                break;
            }
            position++;
            current = (value-1) + (bytes[position]);
        }
        return new String(result, 0);
    }
}
