package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

/**
 * A row of the tariff database's product table.
 */
public final class PriceLookup {

	private static final String[] columns = { "prodID", "id_orga", "bezKurz", "bezLang", "cicoArt" };

	private final int id;
	private final String name;

	private PriceLookup(Cursor cursor) {
		// Read by position in columns, where 0 is prodID and 2 is bezKurz. Reordering columns
		// changes what these read.
		id = cursor.getInt(0);
		name = cursor.getString(2);
	}

	public static String[] getColumns() {
		return columns;
	}

	/** The product of the given number and organisation, or null when the table has none. */
	public static PriceLookup find(FragmentActivity activity, Integer number, Integer organisation) {
		// A new helper and database per call. The finally blocks close the cursor and then the
		// database, even when the query throws.
		SQLiteDatabase database = new EncryptedDbHelper(activity).getReadableDatabase();
		try {
			// The values go in as bound arguments, not into the SQL text.
			Cursor cursor = database.query("Produkte", columns, columns[0] + " = ? AND " + columns[1] + " = ?",
					new String[] { number.toString(), organisation.toString() }, null, null, null);
			try {
				// Only the first matching row is read.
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
		// E.g. name "Tageskarte" and id 12 give "Tageskarte (12)".
		return name + " (" + id + ")";
	}

	/**
	 * What a product allows at the card terminal, stored as its code in the product table: code 0
	 * a single trip without check-in/check-out (ONE_WAY), code 2 a round trip (ROUND_TRIP). Any
	 * other code (1) is a product that checks in and out, and has no kind of its own.
	 */
	public enum Kind {
		ONE_WAY(0), ROUND_TRIP(2);

		private final int code;

		Kind(int code) {
			this.code = code;
		}

		/**
		 * A null kind throws NullPointerException.
		 */
		public static int toCode(Kind kind) {
			return kind.code;
		}

		/** The kind of the code, or null for any other code. */
		public static Kind fromCode(int code) {
			for (Kind kind : values()) {
				if (kind.code == code) {
					return kind;
				}
			}
			// Code 1, and any code not listed here, gives null.
			return null;
		}
	}
}
