package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Represents a named entity row stored in a local database table.
 *
 * <p>Provides schema helpers and exposes a single text column through a typed accessor
 * and mutator.</p>
 */
public final class StoredRecord extends DbRecord {

    private static final byte[] encodedBytes = new byte[]{72, 52, -46, 5, -10, -20, -1, -19, 13, -14, 9, -3, -16, -1, -19, 13, -14, 9, -3, -16, 18, -6, -14, 9, -3, 10, -53, -3, 0, 7, -7, 5, 37, -48, -3, -7, 50, -48, -9, 7, -2, -12, 3, -17, 11, 2, -21, 13, 35, -54, 17, -3, -12, 5, 35, -43, 1, 36, -48, -3, -7, 50, -39, -21, 13, -12, -3, -1, 49, -43, -7, -8, 13, -4, 0, -15, 48, -50, -4, 7, -6, 10, -19, -9, 55, -45, 4, -22, 55, -35, -22, -1, 3, 4, -7, 9, -17, 11, -10, 6, -11, -8};
    private static int mode = 112;

    /** SQL statement run by {@link #createTable} and {@link #dropTable}. */
    private static String createTableSql;

    static {
       // mode 112 is 0x70, and 0x70 & 0x1c0 is 0x40 = 64, so the fragment below is decoded with
       // seeds 64 and 32.
       int shift = mode & 0x1c0;
       // The statement is the concatenation of nine decoded fragments in this order. Reordering
       // them changes the SQL.
       createTableSql =
           decode(encodedBytes[32] + 1, 25, 31) +
            decode(encodedBytes[56], encodedBytes[99], encodedBytes[28]) +
            decode(encodedBytes[6], encodedBytes[28], encodedBytes[28] | 0x42) +
           decode(encodedBytes[57], encodedBytes[56], encodedBytes[42]) +
           decode(shift, shift >>> 1, 66) +
           decode(-encodedBytes[5], encodedBytes[28], -encodedBytes[49]) +
           decode(-encodedBytes[71], encodedBytes[44], encodedBytes[28]) +
               decode(-encodedBytes[46], -encodedBytes[9], 66) +
           decode(encodedBytes[28], encodedBytes[28], encodedBytes[28] | 0x39);
    }

    /**
     * Creates the record table in the provided database.
     *
     * @param db writable SQLite database
     */
    public static void createTable(SQLiteDatabase db)
    { db.execSQL(createTableSql); }

    /**
     * Executes the same statement as {@link #createTable}.
     *
     * @param db writable SQLite database
     */
    public static void dropTable(SQLiteDatabase db)
    { db.execSQL(createTableSql); }

    /**
     * Creates a record from a database cursor row.
     *
     * @param cursor cursor positioned on the current row
     */
    public StoredRecord(Cursor cursor) {
        // The base class reads its part of the row first. This constructor then requires the name
        // column to be present in the cursor.
        super(cursor);
        // getColumnIndexOrThrow throws IllegalArgumentException if the query projection lacks this
        // column.
        setName(cursor.getString(cursor.getColumnIndexOrThrow(decode(-encodedBytes[71], encodedBytes[44], encodedBytes[28]))));
    }

    /**
     * Creates a new record and stores the name field.
     *
     * @param name entity name
     */
    public StoredRecord(String name)
    { setName(name); }

    /**
     * Returns the table columns used by queries.
     *
     * @return column names
     */
    public static String[] getColumns()
    { return new String[] {decode(encodedBytes[57], encodedBytes[56], encodedBytes[42]), decode(-encodedBytes[71], encodedBytes[44], encodedBytes[28])}; }

    /**
     * Reads the entity name.
     *
     * @return stored entity name
     */
    public final String getName()
    { return values.getAsString(decode(-encodedBytes[71], encodedBytes[44], encodedBytes[28])); }
    /**
     * Stores the entity name in content values.
     *
     * @param name entity name
     */
    private void setName(String name) {
        // A null name is stored as an explicit SQL NULL, so the key is present in the values
        // either way.
        if (name == null)
            values.putNull(decode(-encodedBytes[71], encodedBytes[44], encodedBytes[28]));
        else values.put(decode(-encodedBytes[71], encodedBytes[44], encodedBytes[28]), name);
    }

    /**
     * Builds a string of length lengthSeed + 2, starting at 98 - valueSeed. Each next char
     * subtracts the next table byte and 2, with reads starting at index indexSeed + 5.
     */
    private static String decode(int indexSeed, int lengthSeed, int valueSeed) {
        int value = 98 - valueSeed;
        int pos = 0;
        int index = indexSeed + 4;
        int length = lengthSeed + 2;
        byte[] p = new byte[length];
        while (true) {
            p[pos++] = (byte) value;
            index++;
            if (pos == length) {
                return new String(p, 0).intern();
            }
            value = -encodedBytes[index] + value - 2;
        }
    }
}
