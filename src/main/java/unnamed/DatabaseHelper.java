package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manages local instances of this app's Saved Data
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /*
     * Encoded database file name.
     */
    private static final byte[] nameBytes = {34, 76, 8, -68, 0, 15, -5, -1, 9, -13, 4, 19, -19, 19, -5};

    /**
     * Opens the database at schema version 12
     * @param context - Current Application Context
     */
    public DatabaseHelper(Context context) {
        // The database file name is rebuilt from the byte table at run time. Raising the version
        // past 12 makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, decodeString(nameBytes[4], nameBytes[4], nameBytes[4]).intern(), null, 12);
    }

    /**
     * Creates tables within the device database
     * @param db - Current database object
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Every table is created fresh here. A new table needs a call here and a matching step in
        // onUpgrade.
        CartItem.createTable(db);
        StoredRecord.createTable(db);
        CursorRecord.createTable(db);
        TimedEntry.createTable(db);
        LicenseStore.createTable(db);
    }

    /**
     * Upgrades tables within the database if applicable
     * @param db - Current Database Object
     * @param oldV - Old database version number
     * @param newV - Target database version number
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // These two tables are dropped on every upgrade, whatever oldV is, so their rows do not
        // survive a version change.
        CartItem.dropTable(db);
        StoredRecord.dropTable(db);

        // The remaining tables upgrade in steps keyed on oldV and newV, so their existing rows are
        // kept.
        CursorRecord.upgradeTable(db, oldV, newV);
        TimedEntry.upgradeTable(db, oldV, newV);

        LicenseStore.upgradeTable(db, oldV, newV);
    }

    // Decodes a string from the byte table
    private static String decodeString(int offsetKey, int lengthKey, int valueKey) {
        byte[] bytes = nameBytes;
        int index = 0;
        int value = 109 - valueKey * 4;
        int position = offsetKey * 2 + 4;
        int length = lengthKey * 4 + 12;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                // The four-argument String constructor uses its second argument as the high byte
                // of each char, so each byte becomes one char.
                return new String(out, 0);
            }
            index++;
            int delta = -bytes[position];
            position++;
            value = delta + value + 2;
        }
    }
}
