/*
 * Reads one course row for a user from the local SQLite database and copies its nine columns into
 * the values map inherited from DbRecord. Both finders query the same table with the same
 * two-argument selection (userId, id) and return null when no row matches; only the first row is
 * used. findById opens and closes its own database through EncryptedDbHelper, while findByIdIn
 * works on a database the caller owns and closes only its cursor. Table, selection and column
 * names are rebuilt by decodeString.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

public final class CourseRecord extends DbRecord {
  public CourseRecord() {}

  public final String getName()
  {
    return values.getAsString(decodeString(2, 17, 13));
  }

  /**
   * Builds a new array on every call. A column read in the constructor but missing here makes
   * getColumnIndexOrThrow throw IllegalArgumentException.
   */
  private static String[] columns()
  {
    return new String[] { decodeString(59, 18, 7), decodeString(35, 15, 6), decodeString(2, 17, 13), decodeString(16, 13, 17), decodeString(21, 14, 0), decodeString(31, 14, 10), decodeString(0, 12, 19), decodeString(58, 15, 13), decodeString(26, 14, 13) };
  }

  public static CourseRecord findById(FragmentActivity activity, int userId, int id)
  {
    String str = decodeString(54, 0, 13);
    // Closed in the outer finally, after the cursor, even when the query throws.
    SQLiteDatabase database = new EncryptedDbHelper(activity).getReadableDatabase();
    try
    {
      Cursor cursor = database.query(decodeString(10, 11, 13), columns(), str, new String[] { Integer.toString(userId), Integer.toString(id) }, null, null, null);
      try
      {
        if (cursor.moveToFirst())
        {
          CourseRecord record = new CourseRecord(cursor);
          return record;
        }
      }
      finally
      {
        cursor.close();
      }
      return null;
    }
    finally
    {
      database.close();
    }
  }

  /**
   * The caller keeps ownership of db and must close it; this method closes only the cursor.
   */
  public static CourseRecord findByIdIn(int userId, int id, SQLiteDatabase db)
  {
    String str = decodeString(54, 0, 13);
    Cursor cursor = db.query(decodeString(10, 11, 13), columns(), str, new String[] { Integer.toString(userId), Integer.toString(id) }, null, null, null);
    try
    {
      if (!cursor.moveToFirst())
        return null;
      CourseRecord record = new CourseRecord(cursor);
      return record;
    }
    finally
    {
      cursor.close();
    }
  }

  private CourseRecord(Cursor cursor)
  {
    super(cursor);

    // Each value is stored in values under the same name it was read from. Ints and doubles are
    // boxed, and the other two columns are copied as strings.
    int id = cursor.getInt(cursor.getColumnIndexOrThrow(decodeString(59, 18, 7)));
    this.values.put(decodeString(59, 18, 7), Integer.valueOf(id));

    id = cursor.getInt(cursor.getColumnIndexOrThrow(decodeString(35, 15, 6)));
    this.values.put(decodeString(35, 15, 6), Integer.valueOf(id));

    String name = cursor.getString(cursor.getColumnIndexOrThrow(decodeString(2, 17, 13)));
    this.values.put(decodeString(2, 17, 13), name);

    String title = cursor.getString(cursor.getColumnIndexOrThrow(decodeString(16, 13, 17)));
    this.values.put(decodeString(16, 13, 17), title);

    double distance = cursor.getDouble(cursor.getColumnIndexOrThrow(decodeString(21, 14, 0)));
    this.values.put(decodeString(21, 14, 0), Double.valueOf(distance));

    distance = cursor.getDouble(cursor.getColumnIndexOrThrow(decodeString(31, 14, 10)));
    this.values.put(decodeString(31, 14, 10), Double.valueOf(distance));

    id = cursor.getInt(cursor.getColumnIndexOrThrow(decodeString(0, 12, 19)));
    this.values.put(decodeString(0, 12, 19), Integer.valueOf(id));

    id = cursor.getInt(cursor.getColumnIndexOrThrow(decodeString(58, 15, 13)));
    this.values.put(decodeString(58, 15, 13), Integer.valueOf(id));

    id = cursor.getInt(cursor.getColumnIndexOrThrow(decodeString(26, 14, 13)));
    this.values.put(decodeString(26, 14, 13), Integer.valueOf(id));
  }

  private static final byte[] encodedColumns = { 
    127, 12, 28, -70, 3, -37, 9, 28, 3, -37, 
    -4, -1, 35, -38, 51, -4, 29, -35, -15, 8, 
    34, -49, -37, 9, 28, 3, 5, -4, -45, -3, 
    36, -38, -23, -6, -11, 5, 0, -37, -4, -1, 
    35, -38, -50, 11, -6, -13, 13, -35, 0, 15, 
    -20, -2, 12, -37, -4, 36, -41, 6, -2, 6, 
    -15, -37, -4, -31, -3, 1, -4, -5, 5, 5
  };

  // Rebuilds an obfuscated string from the encoded table, one delta per character
  private static String decodeString(int indexKey, int lengthKey, int charKey)
  {
    byte[] table = encodedColumns;

    // Output length is 20 - lengthKey, so lengthKey 0 gives 20 bytes and 18 gives 2.
    byte[] array = new byte[20 - lengthKey];
    int i = 0;
    int j = charKey + 66;
    int k = 62 - indexKey;
    int m = array.length - 1;
    while (true)
    {
      k++;
      int n = i;
      i++;
      array[n] = (byte)j;
      if (n == m)
        break;
      // k is incremented before use, so the first entry read is table[63 - indexKey]; each step
      // subtracts the entry and 2.
      j = j + -table[k] - 2;
    }
    return new String(array, 0).intern();
  }
}
