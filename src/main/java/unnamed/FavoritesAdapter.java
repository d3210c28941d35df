/*
 * Shows the saved connections as a list. One SQL query joins each Favorit row to the Haltestellen
 * table twice, once for the start stop and once for the target stop. Starred rows come first, then
 * the most recently searched. newView inflates an empty row, and bindView fills in both stop names
 * and the star for each cursor row.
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

import com.cyviria.my.traq.ActFavoriten;
import com.cyviria.my.traq.R;

/**
 * Lists the saved connections with their start and target stops; starred ones first, then the
 * most recently searched.
 */
public final class FavoritesAdapter extends CursorAdapter {

	/**
	 * The aliases v (start) and n (target) yield von_name and nach_name, the columns bindView
	 * reads. Because the joins are inner joins, a favourite whose stop row is missing is not
	 * listed. _id is selected because CursorAdapter needs it.
	 */
	private static final String QUERY = "SELECT f._id, f.Favorit_favorit,"
			+ " v.Haltestellen_name AS von_name, n.Haltestellen_name AS nach_name,"
			+ " v.Haltestellen_object AS jsonVon, n.Haltestellen_object AS jsonNach, v.Haltestellen_object_type AS typeVon, n.Haltestellen_object_type AS typeNach"
			+ " FROM Favorit f JOIN Haltestellen v ON f.Favorit_vonID = v._id JOIN Haltestellen n ON f.Favorit_nachID = n._id"
			+ " ORDER BY f.Favorit_favorit DESC, f.Favorit_lastSearch DESC";

	private final LayoutInflater inflater;

	public FavoritesAdapter(ActFavoriten activity, SQLiteDatabase database) {
		// The cursor is queried once, here; with autoRequery false it is not re-run when the data
		// changes.
		super(activity, database.rawQuery(QUERY, null), false);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.list_item_favoriten, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.tvFavoritVon)).setText(cursor.getString(cursor.getColumnIndexOrThrow("von_name")));
		((TextView) view.findViewById(R.id.tvFavoritNach)).setText(cursor.getString(cursor.getColumnIndexOrThrow("nach_name")));
		ImageView star = (ImageView) view.findViewById(R.id.ivFavoritStar);
		// The favourite's _id travels with the star view.
		star.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
		// Only the value 1 gives the filled star; 0 or any other value gives the transparent one.
		star.setImageResource(cursor.getInt(cursor.getColumnIndexOrThrow("Favorit_favorit")) == 1 ? R.drawable.ic_action_star
				: R.drawable.ic_action_star_transparent);
	}
}
