package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * One connection or ticket in the cart.
 */
public final class CartItem extends DbRecord {

	private static final String TABLE = "CART";

	private static final String CREATE_SQL = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	/** The cart is not kept across schema versions. */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		db.execSQL(CREATE_SQL);
	}
}
