package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

/**
 * A row of the tariff database's product table.
 */
public final class PriceLookup {

	private static final String[] columns = { "prodID", "id_orga", "bezKurz" };

	private final int id;
	private final String name;

	private PriceLookup(Cursor cursor) {
		id = cursor.getInt(0);
		name = cursor.getString(2);
	}

	public static String[] getColumns() {
		return columns;
	}

	/** The product of the given number and organisation, or null when the table has none. */
	public static PriceLookup find(FragmentActivity activity, Integer number, Integer organisation) {
		SQLiteDatabase database = new EncryptedDbHelper(activity).getReadableDatabase();
		try {
			Cursor cursor = database.query("Produkte", columns, columns[0] + " = ? AND " + columns[1] + " = ?",
					new String[] { number.toString(), organisation.toString() }, null, null, null);
			try {
				return cursor.moveToFirst() ? new PriceLookup(cursor) : null;
			} finally {
				cursor.close();
			}
		} finally {
			database.close();
		}
	}

	public String getName() {
		return name;
	}

	/** The product's name with its number, as a list shows it. */
	public String format() {
		return name + " (" + id + ")";
	}
	/** A product for one way, or there and back; stored as its code. */
	public enum Kind {
		ONE_WAY, ROUND_TRIP;

		public static int toCode(Kind kind) {
			return kind.ordinal() + 1;
		}

		/** The kind of the code, or null for an unknown one. */
		public static Kind fromCode(int code) {
			return code >= 1 && code <= values().length ? values()[code - 1] : null;
		}
	}
}
