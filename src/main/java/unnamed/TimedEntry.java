/*
 * Row type for one table whose statements and column names are decoded at run time from
 * encodedNames2. The create statement is assembled once in the static block. It is reused by
 * createTable and by upgradeTable, which also runs a second decoded statement for a later schema
 * version. Instances keep their columns in the inherited ContentValues map. Both constructors fill
 * that map through the same setters the public API uses, and getColumnNames lists the column keys
 * in a fixed order.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public final class TimedEntry extends DbRecord {

    private static final byte[] encodedNames2 = { 54, -2, 42, -45, -10, -43, -7, -8, 13, -4, 0, -15, 48, -48, -3, -7, 50, -48, -9, 7, -2, -20, -3, -9, 5, -17, 13, 35, -40, -14, 1, 0, 43,
            -40, -29, -23, 5, -5, 7, -13, -29, -23, 5, -5, 7, -13, 19, -15, 9, -20, -3, 31, -20, 2, -19, 13, -7, -38, 1, -21, 13, -17, 9, -6, 6, 35, -48, -3, -7, 50, -48, -9, 7, -2, -29,
            -23, 5, -5, 7, -13, 19, -17, 11, -4, -7, 29, 3, 10, -29, -23, 5, -5, 7, -13, 19, -9, 3, -23, 5, -5, 7, -13, -48, -9, 6, 6, -15, 7, 4, 33, -48, -3, -7, 50, -48, -9, 7, -2,
            -17, 11, 2, -21, 13, 35, -54, 17, -3, -12, 5, 35, -12, 3, -29, -23, 5, -5, 7, -13, 19, -10, 0, -20, 12, 4, -7, -14, -43, -7, -8, 13, -4, 0, -15, 48, -50, -4, 7, -6, 10, -19,
            -9, 55, -45, 4, -22, 55, -35, -22, -1, 3, 4, -7, 9, -17, 11, -10, 6, -11, -8, -29, -23, 5, -5, 7, -13, -29, -23, 5, -5, 7, -13, 19, -25, 5, -1, 35, 3 };
    /**
     * This field is static and not final, and it feeds several decode arguments, so changing it
     * alters both the create and the upgrade statements.
     */
    private static int seed = 23;

    private static String createSql;

    static {
        // The fragments include the same column keys that setId, setEnabled, setCount, setDate and
        // the foreign id use. A decode argument changed here must be changed there too, or the
        // table and the map will disagree.
        createSql = new StringBuffer().append(decodeString( 67,  seed+5,  encodedNames2 [82]))
                .append(decodeString( encodedNames2 [ 64],  - encodedNames2 [ 192],  encodedNames2 [ 24]))
                .append(decodeString( 181,  seed|40,  encodedNames2 [ 10]))
                .append(decodeString( encodedNames2 [ 161],  encodedNames2 [ 10],  encodedNames2[ 30]))
                .append(decodeString( 39, 63, 32)).append(decodeString( 98, encodedNames2 [ 16]+1, encodedNames2 [ 10]))
                .append(decodeString( encodedNames2 [ 10],  - encodedNames2 [ 192],  encodedNames2 [ 82]))
                .append(decodeString( 180,  seed|40, -encodedNames2 [ 11]))
                .append(decodeString( 98, encodedNames2 [ 16]+1, encodedNames2 [ 10]))
                .append(decodeString( 111,  -encodedNames2 [ 192],  encodedNames2 [ 142]))
                .append(decodeString( 180,  seed|40, -encodedNames2 [ 11]))
                .append(decodeString( 98, encodedNames2 [ 16]+1, encodedNames2 [ 10]))
                .append(decodeString( 97,  -encodedNames2 [ 192],  encodedNames2 [ 8]))
                .append(decodeString( 83,  seed|40, -encodedNames2 [ 11]))
                .append(decodeString( 98, encodedNames2 [ 16]+1, encodedNames2 [ 10]))
                .append(decodeString( encodedNames2 [  0]-1,  -encodedNames2 [ 192],  encodedNames2 [ 8]))
                .append(decodeString( 180,  seed|40, -encodedNames2 [ 11]))
                .append(decodeString( 98, encodedNames2 [ 16]+1, encodedNames2 [ 10]))
                .append(decodeString( 145,  -encodedNames2 [ 192], -encodedNames2 [ 192]&116))
                .append(decodeString( 128,  seed|40,  (seed|40) &80))
                .append(decodeString( 164, encodedNames2 [  0], encodedNames2 [ 10])).toString();
    }


    public static void createTable(SQLiteDatabase database) {
        database.execSQL(createSql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the upgrade crosses that version. Going from 6 to 12 runs both
        // statements, from 8 to 12 runs only the second, and from 9 or later runs neither. The
        // non-short-circuit & gives the same result as && here.
        if((7>oldVersion)&(7<=newVersion)) {
            db.execSQL(createSql);
        }
        if((9>oldVersion)&(9<=newVersion)) {
            db.execSQL(decodeString( 163,  seed+4, encodedNames2 [ 125]));
        }
    }

    /*
   * Sets data values when constructed with a Cursor.
   */

    public TimedEntry(Cursor c) {
        // The superclass copies its own identifier column if present. Each getColumnIndexOrThrow
        // below throws IllegalArgumentException when its column is missing.
        super(c);
        setId(c.getLong(c.getColumnIndexOrThrow(decodeString( encodedNames2 [ 10],  - encodedNames2 [ 192],  encodedNames2 [ 82]))));
        long fk = c.getLong(c.getColumnIndexOrThrow(decodeString( 111,  -encodedNames2[ 192],  encodedNames2 [ 142])));
        values.put(decodeString( 111,  -encodedNames2[ 192],  encodedNames2 [ 142]), fk);
        // Only a stored 1 counts as enabled; any other integer reads as false.
        setEnabled((c.getInt(c.getColumnIndexOrThrow(decodeString( 97,  -encodedNames2 [ 192],  encodedNames2 [ 8]))) == 1));
        setCount(c.getInt(c.getColumnIndexOrThrow(decodeString( encodedNames2[  0]-1, - encodedNames2 [ 192],  encodedNames2 [ 8]))));
        // A SQL NULL date is kept as an explicit null entry instead of being read as 0 by getLong.
        if(c.isNull(c.getColumnIndexOrThrow(decodeString( 145, -encodedNames2 [ 192],  -encodedNames2 [ 192]&116)))) {
            this.setDate((Date) null);
            return;
        }

        setDate(new Date(c.getLong(c.getColumnIndexOrThrow(decodeString( 145, -encodedNames2 [ 192],  -encodedNames2 [ 192]&116)))));
    }

    private void setId(long l) {
        values.put(decodeString( encodedNames2[10], -encodedNames2 [ 192],  encodedNames2 [ 82]), l);
    }

    /*
     * Setters for the record's column values
	 */

    public final void setDate(Date dt) {
        // Dates are stored as epoch milliseconds, and null is written with putNull so the key is
        // present with a null value.
        if (dt == null) {
            values.putNull(decodeString(145, - encodedNames2 [ 192], -encodedNames2 [ 192]&116));
            return;
        }

        values.put(decodeString( 145, -encodedNames2 [ 192],  -encodedNames2 [ 192]&116), dt.getTime());
    }

    public final void setCount(int count) {
        values.put(decodeString( encodedNames2[0]-1,  -encodedNames2 [ 192],  encodedNames2 [ 8]), count);
    }

    public final void setEnabled(boolean enabled) {
        if(enabled) {
            values.put(decodeString( 97,  -encodedNames2 [ 192],  encodedNames2 [ 8]), 1);
            return;
        }
        values.put(decodeString( 97,  -encodedNames2 [ 192],  encodedNames2 [ 8]), 0);
    }

    public final int getCount() {
        // If count was never set, getAsInteger returns null, and unboxing it throws
        // NullPointerException.
        return values.getAsInteger(decodeString( encodedNames2[0]-1,  -encodedNames2 [ 192],  encodedNames2 [ 8]));
    }

    public final boolean isEnabled() {
        // The same unboxing rule as getCount applies; the result is true only for a stored 1.
        return values.getAsInteger(decodeString( 97,  -encodedNames2 [ 192],  encodedNames2 [ 8])) == 1;
    }

    /*
     * Constructor method when passing in item values.
     */

    public TimedEntry(long id, long foreignId, Boolean enabled, Integer count, Date date) {
        // enabled and count must be non-null, since booleanValue and intValue are called on them,
        // while date may be null.
        setId(id);
        this.values.put(decodeString( 111,  -encodedNames2 [ 192],  encodedNames2 [ 142]), foreignId);
        setEnabled(enabled.booleanValue());
        setCount(count.intValue());
        setDate(date);
    }

	/*
	 * Returns a String array of the fields in the table
	 */

    public static String[] getColumnNames() {
        // The first name uses the same decode arguments as one createSql fragment. The other five
        // are, in order, the keys used for id, foreign id, enabled, count and date.
        String[] columns = {decodeString( encodedNames2 [ 161],  encodedNames2 [ 10],  encodedNames2 [ 30]),

                decodeString( encodedNames2 [ 10],  - encodedNames2 [ 192],  encodedNames2 [ 82]),
                decodeString( 111,  - encodedNames2 [ 192],  encodedNames2 [ 142]),
                decodeString( 97,  - encodedNames2 [ 192],  encodedNames2 [ 8]),
                decodeString( encodedNames2[  0]-1,  -encodedNames2 [ 192],  encodedNames2 [  8]),
                decodeString( 145, -encodedNames2 [ 192], -encodedNames2 [ 192]&116)

        };
        return columns;
    }

    // Decodes a string from the byte table
    private static String decodeString(int offsetKey, int valueKey, int lengthKey) {
        // The first byte is 95 minus valueKey. Reading forward from 185 minus offsetKey, each next
        // byte is the previous one minus the table entry, minus two. The result has lengthKey plus
        // 2 bytes and is interned.
        byte[] bytes = encodedNames2;
        int value = 95 - valueKey;
        int position = 185 - offsetKey;
        int length = lengthKey + 2;
        int index = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0).intern();
            }
            index++;
            value = -bytes[position] + value - 2;
            position++;
        }
    }
}
