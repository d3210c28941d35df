/*
 * A DbRecord that copies five columns of a Cursor row into the inherited values map, using each
 * decoded name as both column and key. getColumnNames returns the same five names in the same
 * order, and getStoredValue reads back the second. All three must call decodeString with matching
 * arguments or names drift apart.
 */
package unnamed;

import android.database.Cursor;

public final class ContentRecord extends DbRecord {
    private static final byte[] encodedTable = {61, -94, 38, -95, 15, 18, 24, 18, 12, -32, 23, 11, 24, 18, -16, 32, -30, 15, 4, 0, 6, 19, 6, 14, 5, 24, 18, -16, 29, -7, 0, 20};


    public ContentRecord() {
        super();
    }

    // for use when retrieving records from SQLiteDatabases
    public ContentRecord(final Cursor dbRow) {
        super(dbRow);

        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent; the first
        // column is read as an int and boxed, the other four as strings.
        final int intValue = dbRow.getInt(dbRow.getColumnIndexOrThrow(decodeString(encodedTable[18], encodedTable[18] - 2, encodedTable[19])));
        values.put(decodeString(encodedTable[18], encodedTable[18] - 2, encodedTable[19]), Integer.valueOf(intValue));
        final String storedValue = dbRow.getString(dbRow.getColumnIndexOrThrow(decodeString(encodedTable[24], encodedTable[24] + 3, encodedTable[19])));
        values.put(decodeString(encodedTable[24], encodedTable[24] + 3, encodedTable[19]), storedValue);
        final String thirdValue = dbRow.getString(dbRow.getColumnIndexOrThrow(decodeString(encodedTable[24], encodedTable[24] | 0b10000, encodedTable[19])));
        values.put(decodeString(encodedTable[24], encodedTable[24] | 0b10000, encodedTable[19]), thirdValue);
        final String fourthValue = dbRow.getString(dbRow.getColumnIndexOrThrow(decodeString(encodedTable[18], encodedTable[4], -encodedTable[29])));
        values.put(decodeString(encodedTable[18], encodedTable[4], -encodedTable[29]), fourthValue);
        final String fifthValue = dbRow.getString(dbRow.getColumnIndexOrThrow(decodeString(encodedTable[19], encodedTable[19], -encodedTable[14])));
        values.put(decodeString(encodedTable[19], encodedTable[19], -encodedTable[14]), fifthValue);
        }

    public final String getStoredValue() {
        // Reads the value stored under the second column name in the cursor constructor.
        return values.getAsString(decodeString(encodedTable[24], encodedTable[24] + 3, encodedTable[19]));
        }

    public static String[] getColumnNames() {
        // A fresh array on each call, so callers may alter it freely.
        final String[] tmp = new String[5];

        tmp[0] = decodeString(encodedTable[18], encodedTable[18] - 2, encodedTable[19]);
        tmp[1] = decodeString(encodedTable[24], encodedTable[24] + 3, encodedTable[19]);
        tmp[2] = decodeString(encodedTable[24], encodedTable[24] | 0b10000, encodedTable[19]);
        tmp[3] = decodeString(encodedTable[18], encodedTable[4], -encodedTable[29]);
        tmp[4] = decodeString(encodedTable[19], encodedTable[19], -encodedTable[14]);

        return tmp;
        }

    // ============================================ private methods ============================================

    private static String decodeString(int shift, int skip, int limit) {
        // Output has shift + 3 bytes, starting at 2*limit + 85; each next byte adds 12 minus the
        // table entry from index skip + 4 on.
        byte[] output = new byte[shift + 3];
        int input = skip + 4;
        int k = 0;
        int c = limit * 2 + 85;

        for(; ;) {
            output[k] = (byte) c;
            k = k + 1;

            if (k == output.length) break;

            c = c + (12 - encodedTable[input]);
            input = input + 1;
            }

        return new String(output, 0).intern();
        }
    }
