package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One connection or ticket in the cart: departure and arrival with their stops, the price in
 * hundredths, the changes, the ticket type, the order status and the connection itself as the
 * server's JSON. A bought item keeps its row with status BOUGHT and the id of its ticket record.
 */
public final class CartItem extends DbRecord {

	/** Whether the device could write the ticket to an NFC card when the item was added. */
	public enum NfcMode {
		AVAILABLE, UNAVAILABLE
	}

	/** How the ticket is issued: as a barcode from the server's booking, or written to an NFC card. */
	public enum TicketType {
		/**
		 * Stored by ordinal, so existing rows depend on this order; add new constants only at the
		 * end.
		 */
		BARCODE, NFC
	}

	/**
	 * What the item is: a connection without a fare (ROUTE), a bought barcode ticket (TICKET), or a
	 * ticket still to be bought, a single ticket as a barcode (SINGLE) or a season ticket on a card
	 * (SEASON).
	 */
	public enum ItemType {
		ROUTE, TICKET, SINGLE, SEASON
	}

	/** Status of an item in the cart, and of one bought (BuyBarcodeTask sets 2). */
	public static final int STATUS_CART = 0;
	/**
	 * Values of the status column; getCount and getType compare against them.
	 */
	public static final int STATUS_BOUGHT = 2;

	/*
	 * Table, id, departure (the order), price and status columns are the ones the callers name, as
	 * the running app showed them (the SQL it ran); the other columns follow their style.
	 */
	public static final String TABLE = "verbindung";
	private static final String ID = "_id";
	private static final String DEPARTURE = "verbindung_start";
	private static final String ARRIVAL = "verbindung_end";
	private static final String START = "verbindung_from";
	private static final String DESTINATION = "verbindung_to";
	private static final String PRICE = "verbindung_price";
	private static final String TRANSFERS = "verbindung_transfers";
	private static final String TICKET_TYPE = "verbindung_tickettype";
	private static final String STATUS = "verbindung_status";
	private static final String RECORD_ID = "verbindung_barcode";
	private static final String PAYLOAD = "verbindung_object";
	/** Selects one item by its id, given as the argument. */
	public static final String SELECTION_BY_ID = ID + " = ?";
	/** Selects the items of one status, given as the argument. */
	public static final String SELECTION_BY_STATUS = STATUS + " = ?";
	public static final String ORDER_NEWEST_FIRST = ID + " DESC";

	private static final String CREATE_SQL = "CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DEPARTURE + " INTEGER, " + ARRIVAL + " INTEGER, " + START + " TEXT, " + DESTINATION + " TEXT, " + PRICE
			+ " INTEGER, " + TRANSFERS + " INTEGER, " + TICKET_TYPE + " INTEGER, " + STATUS + " INTEGER, " + RECORD_ID
			+ " INTEGER, " + PAYLOAD + " TEXT)";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	/** The cart is not kept across schema versions. */
	public static void dropTable(SQLiteDatabase db) {
		// Every cart row is lost here; the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		db.execSQL(CREATE_SQL);
	}

	public static String[] getColumns() {
		return new String[] { ID, DEPARTURE, ARRIVAL, START, DESTINATION, PRICE, TRANSFERS, TICKET_TYPE, STATUS, RECORD_ID,
				PAYLOAD };
	}

	public CartItem(Cursor c) {
		super(c);
		for (String column : getColumns()) {
			// Throws when the cursor lacks a column, so queries must ask for getColumns().
			int index = c.getColumnIndexOrThrow(column);
			if (c.isNull(index)) {
				values.putNull(column);
			} else if (column.equals(START) || column.equals(DESTINATION) || column.equals(PAYLOAD)) {
				values.put(column, c.getString(index));
			} else {
				values.put(column, c.getLong(index));
			}
		}
	}

	public CartItem(ContentValues values) {
		super(values);
	}

	/**
	 * A new cart item for a connection; on a device that can write NFC cards it starts as a card
	 * ticket, otherwise as a barcode.
	 */
	public CartItem(Date departure, Date arrival, String start, String destination, Long price, int transfers, NfcMode nfcMode,
			ServerRecord connection) {
		// Times are stored as epoch milliseconds.
		values.put(DEPARTURE, departure.getTime());
		values.put(ARRIVAL, arrival.getTime());
		values.put(START, start);
		values.put(DESTINATION, destination);
		values.put(PRICE, price);
		values.put(TRANSFERS, transfers);
		setTicketType(nfcMode == NfcMode.AVAILABLE ? TicketType.NFC : TicketType.BARCODE);
		setStatus(STATUS_CART);
		values.put(PAYLOAD, connection.json.toString());
	}

	public Date getDepartureTime() {
		return new Date(values.getAsLong(DEPARTURE));
	}

	public Date getArrivalTime() {
		return new Date(values.getAsLong(ARRIVAL));
	}

	public String getDepartureName() {
		return values.getAsString(START);
	}

	public String getArrivalName() {
		return values.getAsString(DESTINATION);
	}

	/** In hundredths. */
	public Long getPrice() {
		return values.getAsLong(PRICE);
	}

	public int getTransfers() {
		return values.getAsInteger(TRANSFERS);
	}

	/** Tickets still to buy for this item: one while it is in the cart, none once it is bought. */
	public int getCount() {
		// For example, an item with status 0 counts 1; with status 2 it counts 0.
		return values.getAsInteger(STATUS) == STATUS_CART ? 1 : 0;
	}

	public TicketType getTicketType() {
		// An ordinal outside TicketType throws ArrayIndexOutOfBoundsException.
		return TicketType.values()[values.getAsInteger(TICKET_TYPE)];
	}

	public void setTicketType(TicketType type) {
		values.put(TICKET_TYPE, type.ordinal());
	}

	public void setStatus(int status) {
		values.put(STATUS, status);
	}

	/** The row of the ticket record that the booking stored for this item. */
	public void setRecordId(long recordId) {
		values.put(RECORD_ID, recordId);
	}

	public ItemType getType() {
		// No price, or a price of 0 or less, makes the item a route whatever its status or ticket
		// type.
		if (getPrice() == null || getPrice() <= 0) {
			return ItemType.ROUTE;
		}
		// Only a bought barcode item is a TICKET; a bought NFC item stays SEASON.
		if (values.getAsInteger(STATUS) == STATUS_BOUGHT && getTicketType() == TicketType.BARCODE) {
			return ItemType.TICKET;
		}
		return getTicketType() == TicketType.BARCODE ? ItemType.SINGLE : ItemType.SEASON;
	}

	/** The connection as the server sent it. */
	public ServerRecord getPayload() {
		try {
			return toConnectionEntry();
		} catch (JSONException e) {
			// Unchecked, so callers need not handle JSONException; stored JSON that does not parse
			// surfaces here.
			throw new RuntimeException(e);
		}
	}

	public ServerRecord toConnectionEntry() throws JSONException {
		// Parses the stored text on each call, so every call returns a new object.
		return new ServerRecord(new JSONObject(values.getAsString(PAYLOAD)));
	}
}
