/*
 * Keeps a database table whose CREATE statement is assembled once, in the static initializer, from
 * strings rebuilt by decode. The setters put integers into the inherited ContentValues, and each
 * setter's key comes from the same decode call as one segment of that statement. hasLicenseRecord
 * opens its own readable database, and createTable and upgradeTable run the assembled statement.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

public final class LicenseStore extends DbRecord {

	/**
	 * Running byte differences read by decode; every string depends on byte positions, so editing
	 * one entry changes each string built from later offsets.
	 */
	private static final byte[] data = { 52, -66, -124, -52, 8, 41, 5, 6, -15, 2, -2, 13, -50, 46, 1, 5, -52, 46, 7, -9, 0,
			18, 29, -11, 13, 0, -6, -3, 10, 1, -15, -6, 21, 5, -9, 29, -11, 13, 0, -6, -3, 10, 1, -15, -6, 20, -3, -11,
			13, 0, 0, -36, 36, -53, 2, -31, 33, 13, -10, -36, 51, 29, -11, 13, 0, -6, -3, 10, 1, -15, -6, 16, 3, -11,
			-30, -5, -7, 2, -31, 33, 13, -10, -36, 51, 29, -11, 13, 0, -6, -3, 10, 1, -15, -6, 21, 5, -9, -51, 2, -31,
			33, 13, -10, -36, 51, 29, -11, 13, 0, -6, -3, 10, 1, -15, -6, 20, 6, -11, -11, -21, 36, -52, -1, 2, -12, 29,
			-11, 13, 0, -6, -3, 10, 1, -15, 29, -11, 13, 0, -6, -3, 10, 1, -15, -6, 20, 6, -11, -11, -21, 36, 29, -11,
			13, 0, -6, -3, 10, 1, -15, -6, 16, 3, -11, -30, -5, 15, -13, -4, 19, -15, -37, 52, -19, 1, 10, -7, -37, 29,
			-11, 13, 0, -6, -3, 10, 1, -15, -6, 20, -3, -11, 13, 0, 0, -36, 36 };

	static {
		// Appends run in a fixed order; several calls match the setters' decode calls exactly,
		// which keeps their keys identical to segments of the statement.
		StringBuffer sb = new StringBuffer();
		sb.append(decode(data[71], 160, 77));
		int base = data[20];
		sb.append(decode(base, base | 120, (base | 120) & 468));
		int first = data[60];
		int second = data[122];
		sb.append(decode(first, second, second & 88));
		base = data[20];
		sb.append(decode(base, base | 172, 71));
		first = data[60];
		second = data[20];
		sb.append(decode(first, second, second | 73));
		sb.append(decode(39, 119, 88));
		base = data[20];
		sb.append(decode(base, base | 145, 74));
		first = data[60];
		second = data[20];
		sb.append(decode(first, second, second | 73));
		sb.append(decode(39, 119, 88));
		base = data[20];
		sb.append(decode(base, base | 129, 73));
		first = data[60];
		second = data[20];
		sb.append(decode(first, second, second | 73));
		sb.append(decode(39, 119, 88));
		base = data[20];
		sb.append(decode(base, base | 17, 76));
		first = data[60];
		second = data[20];
		sb.append(decode(first, second, second | 73));
		first = data[71];
		sb.append(decode(data[5] + 1, first, first | 72));
		createSql = sb.toString();
	}

	/**
	 * Has no initializer, so its textual position after the static block does not reset the value
	 * assigned there.
	 */
	private static String createSql;

	public final void setLicenseType(int val) {
		// values is the ContentValues inherited from DbRecord; putting the same key again
		// overwrites the earlier value.
		ContentValues cv = values;
		int base = data[20];
		cv.put(decode(base, base | 172, 71), Integer.valueOf(val));
	}

	public final void setSeats(int val) {
		ContentValues cv = values;
		int base = data[20];
		cv.put(decode(base, base | 145, 74), Integer.valueOf(val));
	}

	public final void setRemainingDays(int val) {
		ContentValues cv = values;
		int base = data[20];
		cv.put(decode(base, base | 17, 76), Integer.valueOf(val));
	}

	public final void setFeatureFlags(int val) {
		ContentValues cv = values;
		int base = data[20];
		cv.put(decode(base, base | 129, 73), Integer.valueOf(val));
	}

	public static boolean hasLicenseRecord(FragmentActivity activity, Integer lt, Long zt, Integer ok, Short flag) {
		int base = data[20];
		// The four selection arguments below are bound in order zt, ok, lt, flag and must follow
		// the placeholder order of this clause.
		String whereClause = decode(base, -data[74], data[20]);
		SQLiteDatabase helper = new DatabaseHelper(activity).getReadableDatabase();
		try {
			base = data[20];
			// toString on any null argument throws NullPointerException before the query runs.
			Cursor cursor = helper.query(decode(base, base | 120, (base | 120) & 468), new String[] { decode(data[56] + 1, data[71], data[71] | 73) }, whereClause, new String[] { zt.toString(), ok.toString(), lt.toString(), flag.toString() }, null, null, null);
			try {
				// True when at least one row matches; the cursor and then the database are closed
				// in the finally blocks, even on failure.
				return cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		} finally {
			helper.close();
		}
	}

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates the table only when upgrading from exactly version 7.
		if (oldVersion == 7 && newVersion >= 8)
			db.execSQL(createSql);
	}

	// Rebuilds a string from the running differences stored in the data table.
	private static String decode(int seed, int start, int size) {
		byte[] source = data;
		int index = 0;
		// The result holds 90 - size bytes, so size 71 yields 19 bytes, and size 90 or more fails
		// on the array.
		int length = 90 - size;
		// The first byte is 83 - seed; each later byte adds the next table entry, starting at
		// data[start + 5].
		int value = 83 - seed;
		int offset = start + 4;
		byte[] result = new byte[length];
		while (true) {
			result[index] = (byte) value;
			if (++index == length) {
				// The hibyte 0 constructor maps each byte to one char, and intern returns the
				// shared instance.
				return new String(result, 0).intern();
			}
			offset++;
			value += source[offset];
		}
	}
}
