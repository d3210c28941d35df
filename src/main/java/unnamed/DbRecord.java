/*
 * Base for database row objects whose column values live in one ContentValues map, which
 * subclasses write through the protected field. A record starts empty, wraps a given map, or is
 * filled from a Cursor with a single identifier column, and getId reads that same column back.
 * Column names and error text are decoded at run time from encodedNames.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Superclass for Database records
 */
public abstract class DbRecord implements Serializable {

    private static final byte[] encodedNames = { 90, -71, -77, -24, -21, 2, 68, -68, -13, 0, -7, 14, -10, -7, 83, -87, 20, -12, -10, 15, -15, 82, -78, 11, -25, 88, -79, -2, -6, 83, -67, -4, 68,
            -79, -8, 8, -1, 75, -85, 4, 78, -68, -16, 12, 3, -20, 14, 68, -66, 64, -79, 8, -19, 86, -37, 1, 33, -80, 12, -9, 4, 1, -18, -11, 4, -21, 2, 68, -42, 4, 35, -80, 8, 69, -66,
            64, -37, 1, 33, -70, -10, -7, 10, -12, -6, 88, -78, 11, -25, 88, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 75, -66, -20, 83, -66, -12, -1 };


    // Column values of this record
    protected ContentValues values = null;

    public DbRecord() {
        this.values = new ContentValues();
    }

    public DbRecord(ContentValues values) {
        // A null map is rejected here, so values is never null after construction.
        if (values == null) {
            int x = encodedNames[ 9];
            throw new NullPointerException(decodeString(x, encodedNames[ 55], x).intern());
        }
        this.values = values;
    }

    public DbRecord(Cursor c) {
        this.values = new ContentValues();
        int index = c.getColumnIndex(decodeString( 59, encodedNames[ 9], encodedNames[ 9] | 57).intern());
        // If the cursor lacks the column, the record stays empty instead of failing, and a later
        // getId call then throws.
        if (index < 0) return;
        long id = c.getLong(index);
        values.put(decodeString( 59,  encodedNames[ 9],  encodedNames [ 9] | 57).intern(), id);
    }

    // Returns the column values of this record

    public final ContentValues toContentValues() {
        // The live map is returned, not a copy, so a caller's edits change this record.
        return values;
    }

    /**
     * Returns the ID of this record; throws if no ID is set
     * @return Record ID
     */
    public final Long getId() {
        Long id = values.getAsLong(decodeString( 59,  encodedNames[ 9], encodedNames [ 9] | 57)
                .intern());
        if (id == null) {
            throw new RuntimeException(decodeString( 61,  encodedNames[ 55], - encodedNames [ 42])
                    .intern());
        }
        return id;
    }

    // Decodes a string from the byte table
    private static String decodeString(int offsetKey, int valueKey, int lengthKey) {
        // The first byte is 95 minus eleven times valueKey. Each next byte is the previous one
        // minus the table entry at the running position, minus one.
        int position = offsetKey + 4;
        int length = 60 - lengthKey;
        int index = 0;
        int value = 95 - valueKey * 11;
        byte[] bytes = encodedNames;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0);
            }
            index++;
            value = -bytes[position] + value - 1;
            position++;
        }
    }
}
