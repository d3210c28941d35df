package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the recently used stops: the stop's name, its starred flag, how often it was used,
 * when it was used last, and the stop itself as JSON text.
 */
public final class CursorRecord extends DbRecord {

	/** How a stop is kept: as plain text or as the server's JSON object. */
	public enum RecordKind {
		PLAIN(0), JSON(1);

		public final int code;

		RecordKind(int code) {
			this.code = code;
		}

		/** Unknown codes read as PLAIN. */
		public static RecordKind fromCode(int code) {
			for (RecordKind kind : values()) {
				if (kind.code == code) {
					return kind;
				}
			}
			return PLAIN;
		}
	}

	/** The search field a stop is picked for. */
	public enum StopField {
		START(0), TARGET(1);

		public final int code;

		StopField(int code) {
			this.code = code;
		}
	}

	private static final String TABLE = "Haltestellen";
	private static final String ID = "_id";
	private static final String NAME = "Haltestellen_name";
	private static final String ENABLED = "Haltestellen_favorit";
	private static final String COUNT = "Haltestellen_gewicht";
	private static final String DATE = "Haltestellen_lastSearch";
	private static final String KIND = "Haltestellen_object_type";
	private static final String JSON = "Haltestellen_object";

	/**
	 * Column order here and in getColumnNames is the same. The date is stored as epoch
	 * milliseconds and may be NULL.
	 */
	private static final String CREATE_SQL = "CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME
			+ " TEXT, " + ENABLED + " INTEGER, " + COUNT + " INTEGER, " + DATE + " INTEGER, " + KIND + " INTEGER, " + JSON + " TEXT)";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	/** The table came with schema version 7; older installs get it on upgrade. */
	public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade that crosses version 7 creates the table; CREATE TABLE on an install
		// that already has it would throw.
		if (oldVersion < 7 && newVersion >= 7) {
			db.execSQL(CREATE_SQL);
		}
	}

	public static String[] getColumnNames() {
		return new String[] { ID, NAME, ENABLED, COUNT, DATE, KIND, JSON };
	}

	public CursorRecord(Cursor c) {
		super(c);
		values.put(NAME, c.getString(c.getColumnIndexOrThrow(NAME)));
		// Only a stored 1 reads as starred; any other value reads as false.
		setEnabled(c.getInt(c.getColumnIndexOrThrow(ENABLED)) == 1);
		setCount(c.getInt(c.getColumnIndexOrThrow(COUNT)));
		// Checked first so that a NULL column stays a null date instead of being read as a number.
		setDate(c.isNull(c.getColumnIndexOrThrow(DATE)) ? null : new Date(c.getLong(c.getColumnIndexOrThrow(DATE))));
		values.put(KIND, c.getInt(c.getColumnIndexOrThrow(KIND)));
		values.put(JSON, c.getString(c.getColumnIndexOrThrow(JSON)));
	}

	/**
	 * enabled and count are unboxed, so a null for either throws NullPointerException.
	 */
	public CursorRecord(String name, Boolean enabled, Integer count, Date date, RecordKind kind, String json) {
		values.put(NAME, name);
		setEnabled(enabled.booleanValue());
		setCount(count.intValue());
		setDate(date);
		values.put(KIND, kind.code);
		values.put(JSON, json);
	}

	public String getName() {
		return values.getAsString(NAME);
	}

	public boolean isEnabled() {
		// Same rule as the cursor constructor: only 1 is starred.
		return values.getAsInteger(ENABLED) == 1;
	}

	public void setEnabled(boolean enabled) {
		values.put(ENABLED, enabled ? 1 : 0);
	}

	public int getCount() {
		return values.getAsInteger(COUNT);
	}

	public void setCount(int count) {
		values.put(COUNT, count);
	}

	/** A null date is stored as SQL NULL. */
	public void setDate(Date date) {
		if (date == null) {
			values.putNull(DATE);
		} else {
			values.put(DATE, date.getTime());
		}
	}

	public RecordKind getKind() {
		// A kind code this enum does not know reads as PLAIN.
		return RecordKind.fromCode(values.getAsInteger(KIND));
	}

	public String getJsonText() {
		return values.getAsString(JSON);
	}

	/** The stored JSON text wrapped in the given reader class, or null if it is not JSON. */
	public <T> T read(Class<T> type) {
		try {
			// The reader class needs a public constructor taking a JSONObject. Without one the
			// call fails as IllegalArgumentException, not null.
			return type.getConstructor(JSONObject.class).newInstance(new JSONObject(getJsonText()));
		} catch (JSONException e) {
			// Text that is not a JSON object, as a PLAIN record may hold, gives null.
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
