/*
 * Maps one database row of four columns, two int and two text, onto the inherited ContentValues.
 * Table, column and selection names are decoded from the data table. getColumns gives the
 * projection in the same order the Cursor constructor reads it. Both loaders query by id and build
 * a record from the first matching row, or return null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

public final class StoredRecord2 extends DbRecord {
	private static final byte[] data = {
		65, 39, 113, -74, 3, -8, 22, -40
		, 5, -6, 17, -12, 1, 39, -33, 13
		, 32, 7, -13, -11, 9, 8, -1, -8
		, 1, 0, 9, -4, 17, -11, 6, 11
		, -1, -3, 10, -7, -1, 13, 32, 7
		, -1, 13, 32, 7, 9, 0, -33, 13
		, 8, -11, 7, -8, 20, -17, 13, -4
		, 3, 11, -7
	};
	private static int offset = 46;
	
	public StoredRecord2() {
	}
	
	/**
	 * Each column is looked up by name with getColumnIndexOrThrow, so a missing column raises
	 * IllegalArgumentException. The value is then stored in values under the same decoded name.
	 */
	public StoredRecord2(Cursor c) {
		super(c);
		
		int currRecIndex;
		int dbIndex;
		dbIndex = c.getColumnIndexOrThrow(decodeString(offset & 31, data[8], data[16]));
		currRecIndex = c.getInt(dbIndex);
		values.put(decodeString(offset & 31, data[8], data[16]), Integer.valueOf(currRecIndex));
		dbIndex = c.getColumnIndexOrThrow(decodeString(-data[11], data[6] - 1, data[17]));
		String currRecWord = c.getString(dbIndex);
		values.put(decodeString(-data[11], data[6] - 1, data[17]), currRecWord);
		dbIndex = c.getColumnIndexOrThrow(decodeString(data[25], data[25] | 14, data[17]));
		currRecWord = c.getString(dbIndex);
		ContentValues recordValues = values;
		recordValues.put(decodeString(data[25], data[25] | 14, data[17]), currRecWord);
		dbIndex = c.getColumnIndexOrThrow(decodeString(data[34], data[10] + 1, 37));
		currRecIndex = c.getInt(dbIndex);
		values.put(decodeString(data[34], data[10] + 1, 37), Integer.valueOf(currRecIndex));
	}

	public final String getStoredValue()
	{
		return values.getAsString(decodeString(-data[11], data[6] - 1, data[17]));
	}

	public static String[] getColumns() {
		// 4 columns
		String[] columns = new String[4];
		columns[0] = decodeString(offset & 31, data[8], data[16]);
		columns[1] = decodeString(-data[11], data[6] - 1, data[17]);
		columns[2] = decodeString(data[25], data[25] | 14, data[17]);
		columns[3] = decodeString(data[34], data[10] + 1, 37);
		
		return columns;
	}

	/**
	 * Opens and owns its own readable database. The finally blocks close the cursor and then the
	 * database, even when a record is returned.
	 */
	public static StoredRecord2 loadById(FragmentActivity ctx, int id)
	{
		String recId = decodeString(-data[11], data[4], data[16]);
		
		EncryptedDbHelper dbHelper = new EncryptedDbHelper(ctx);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		try
		{
			Cursor c = database.query(decodeString(data[8], data[25], data[25]),
					getColumns(), recId,
					new String[] { Integer.toString(id) },
					null, null, null);
			
			try
			{
				if (c.moveToFirst()) {
					return new StoredRecord2(c);
				}
			}
			finally
			{
				c.close();
			}
		}
		finally
		{
			database.close();
		}
		
		return null;
	}
	
	/**
	 * Uses the caller's open database and leaves it open; only the cursor is closed here.
	 */
	public static StoredRecord2 loadByIdFrom(int id, SQLiteDatabase database) {
		String recId = decodeString(-data[11], data[4], data[16]);
		Cursor c = database.query(decodeString(data[8], data[25], data[25]),
				getColumns(), recId,
				new String[] { Integer.toString(id) },
				null, null, null);
		
		try
		{
			if (!c.moveToFirst()) {
				return null;
			}
			
			return new StoredRecord2(c);
		}
		finally
		{
			c.close();
		}
	}
	
	/**
	 * Yields 19 - offsetSub chars. The first is 79 + offsetAdd, and each next one adds 2 -
	 * data[e], with e starting at 46 - lengthSub * 2.
	 */
	private static String decodeString(int offsetSub, int lengthSub, int offsetAdd) {
		byte[] enc = data;
		int xLen = 19 - offsetSub;
		int o = 79 + offsetAdd;
		int e = 46 - lengthSub * 2;
		
		byte[] x = new byte[xLen];
		int z = x.length - 1, g = 0;
		
		while (true)
		{
			x[g] = (byte)o;
			if (g == z) { break; }
			g++; o += -enc[e] + 2; e++;
		}
		
		return new String(x, 0).intern();
	}
}
