/*
 * One Robolectric test writes a CartItem into the DatabaseHelper database through toContentValues,
 * reads it back with the Cursor constructor, and checks how ticket type and status decide getType
 * and getCount. A second item, built with no fare, shows the route case.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartItemTest {

	@Test
	public void anItemIsARouteOrATicketToBuyOrBoughtByItsFareTicketTypeAndStatus() throws Exception {
		// The connection's departure and arrival stops match the item's stops.
		ServerRecord connection = new ServerRecord(new JSONObject().put("depdest", "Hafen").put("arrdest", "Marktplatz"));
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Starts at 60000 ms and ends at 1260000 ms, 1 and 21 minutes after the epoch, with fare
		// 330, count 1 and NFC unavailable.
		long id = db.insert(CartItem.TABLE, null, new CartItem(new Date(60000), new Date(1260000), "Hafen", "Marktplatz", 330L, 1,
				CartItem.NfcMode.UNAVAILABLE, connection).toContentValues());
		// Selects the row by the id that insert returned.
		Cursor row = db.query(CartItem.TABLE, CartItem.getColumns(), CartItem.SELECTION_BY_ID, new String[] { String.valueOf(id) },
				null, null, null);
		row.moveToFirst();
		// Everything below is checked on the item read back from the row, so the columns must
		// survive the round trip.
		CartItem item = new CartItem(row);
		row.close();

		// without NFC a barcode: a single ticket, one to buy
		assertEquals(CartItem.ItemType.SINGLE, item.getType());
		assertEquals(1, item.getCount());
		// The connection entry's code is the arrival stop, not the departure.
		assertEquals("Marktplatz", item.toConnectionEntry().getCode());
		item.setTicketType(CartItem.TicketType.NFC);
		// Switching to NFC makes the same unbought item a SEASON item.
		assertEquals(CartItem.ItemType.SEASON, item.getType());
		// bought, nothing is left to buy; a bought barcode is a ticket
		item.setStatus(CartItem.STATUS_BOUGHT);
		// Once bought, the count drops from 1 to 0.
		assertEquals(0, item.getCount());
		assertEquals(CartItem.ItemType.SEASON, item.getType());
		item.setTicketType(CartItem.TicketType.BARCODE);
		assertEquals(CartItem.ItemType.TICKET, item.getType());
		// a connection without a fare is only a route
		assertEquals(CartItem.ItemType.ROUTE, new CartItem(new Date(0), new Date(0), "Hafen", "Hafen", 0L, 0,
				CartItem.NfcMode.AVAILABLE, connection).getType());
	}
}
