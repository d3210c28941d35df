/*
 * Lists the saved favorites from a writable database held open for the activity. Tapping a row's
 * star flips that row's enabled flag and writes it back. A context-menu entry deletes the row.
 * After each change, and again in onResume, the adapter's cursor is requeried so the list shows
 * the stored state.
 */
package com.cyviria.my.traq;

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

import unnamed.DatabaseHelper;
import unnamed.FavoritesAdapter;
import unnamed.FavoritenClickListener;
import unnamed.TimedEntry;

/**
 * Activity for displaying the favorites saved in the database.
 *
 */
public class ActFavoriten extends BottomActionActivity {

    private static final byte[] encodedBytes = new byte[]{
        118,-105,0,-3,-16,-1,33,-8,-16,-1,-33,-27,1,-9,3,-17
    };
    private static int seed = 94;

    private SQLiteDatabase database;
    private ListView listView;
    private FavoritesAdapter adapter;

    public static ListView getListView(ActFavoriten actFavoriten) {
        // Exposes the given activity's list view to code outside the class.
        return actFavoriten.listView;
    }

    /**
     * The star view's tag must hold the row id as an Integer, or the cast fails. The row is read,
     * its enabled flag is inverted, and it is written back with the same table and selection. The
     * icon is then swapped and the list refreshed.
     */
    public void btnFavoritClick(View view){
        Integer id = (Integer)view.getTag();
        
        Cursor favorit = database.query(
        		decodeString(encodedBytes[2], Byte.valueOf(encodedBytes[2]), Byte.valueOf(encodedBytes[2]) + 5).intern(), TimedEntry.getColumnNames(), decodeString
                (encodedBytes[12], Byte.valueOf(encodedBytes[12]), Byte.valueOf(encodedBytes[5])).intern(), new String[]{id.toString()},
                null, null, "");

        try{
            // A missing row only shows a toast with the id; the finally block still closes the
            // cursor.
            if (!favorit.moveToFirst()){
                Toast.makeText(this, String.format(getResources().getString(R.string.favorit_zu_id_nicht_gefunden), id), Toast.LENGTH_LONG).show();

                return;
            }

            TimedEntry favoritItem = new TimedEntry(favorit);

            // The new value comes from the stored row, not from the icon, so each click flips
            // whatever is currently in the database.
            favoritItem.setEnabled(!favoritItem.isEnabled());

            database.update(decodeString(encodedBytes[2], Byte.valueOf(encodedBytes[2]), Byte.valueOf(encodedBytes[2]) + 5).intern(), favoritItem.toContentValues(), decodeString
                    (encodedBytes[12], Byte.valueOf(encodedBytes[12]), Byte.valueOf(encodedBytes[5])).intern(),
                    new String[]{ id.toString()});

            if (favoritItem.isEnabled())
                ((ImageView)view).setImageResource(R.drawable.ic_action_star);
            else
                ((ImageView)view).setImageResource(R.drawable.ic_action_star_transparent);
            // requery reloads the adapter's own cursor so the list reflects the update made above.
            adapter.getCursor().requery();
            adapter.notifyDataSetChanged();

        }
        finally {
            favorit.close();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.menu_loeschen:
                // The cursor returned here is the adapter's own cursor, positioned on the chosen
                // row; it stays open for the list.
                Cursor z = (Cursor) listView.getItemAtPosition(info.position);
	                database.delete(decodeString(encodedBytes[2], Byte.valueOf(encodedBytes[2]), Byte.valueOf(encodedBytes[2]) + 5).intern(), decodeString(encodedBytes[12],
	                        Byte.valueOf(encodedBytes[12]), Byte.valueOf(encodedBytes[5])).intern(), new String[]{ z.getString(z.getColumnIndex(decodeString(seed & 3,
	                        encodedBytes[12], encodedBytes[14]).intern()))});
	
	                // The list is refreshed only after the delete has been made.
	                adapter.getCursor().requery();
	                adapter.notifyDataSetChanged();
                
                return true;
            default:
                // Returning false leaves menu items not handled here to other handlers.
                return false;
        }
    }




    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_favoriten);
        listView = (ListView) findViewById(R.id.lvFavoriten);

        DatabaseHelper helper = new DatabaseHelper(this.getApplicationContext());
        // This database is shared by the adapter, the star handler and the delete handler.
        database = helper.getWritableDatabase();

        adapter = new FavoritesAdapter(this, database);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FavoritenClickListener(this));

        // Registering the list makes a long press open the menu inflated in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Inflate the menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menue_favoriten, menu);
    }

    @Override
    protected void onResume() {
        // Requerying on each resume picks up changes made while another screen was in front.
        if (adapter != null)
        {
            adapter.getCursor().requery();
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    private static String decodeString(int lengthKey, int startKey, int offset) {
        // Length is 7 minus twice lengthKey; for example, lengthKey 2 gives a 3-character string.
        return decodeString(encodedBytes, 7 - (lengthKey * 2), startKey, offset).intern();
    }

    private static String decodeString(byte[] bytes, int length, int startKey, int offset) {
        // The first character is startKey × 25 + 70, so startKey 1 gives 95. Each later character
        // is the previous value minus 6 minus the next byte, read from offset + 5 onward.
        int current = (startKey * 25) + 70;
        int position = offset + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int index;
        for (index = 0; index != result.length; index++) {
            int value = current;
            result[index] = (byte) value;
            // The last character needs no further byte
            if (index == last) {
                break;
            }
            position++;
            current = (value-6) + (-bytes[position]);
        }
        return new String(result, 0);
    }
}
