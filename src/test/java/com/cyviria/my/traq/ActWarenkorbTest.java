/*
 * Follows a found connection on its way to a ticket: its details and map, the cart and an item's
 * properties, the order of a barcode ticket and of a card ticket, and the list of my tickets.
 * Every path begins with details(), which keeps the connections screen in a field so that row()
 * can rebuild its rows later. The booking-paid flag of AppServerStandIn decides how an order ends,
 * and it is reset after each test. Two Robolectric shadows are installed: one makes the map's
 * zoom-button calls do nothing, the other records the blocks written to an IsoDep card.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ZoomButtonsController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowZoomButtonsController;

import server.AppServerStandIn;
import unnamed.CartItem;
import unnamed.StandInCard;

/** A found connection on its way to a ticket: details, map, cart, order and my tickets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ActWarenkorbTest.ZoomButtons.class, ActWarenkorbTest.WritableCard.class })
public class ActWarenkorbTest extends WithServerStandIn {

	/** Robolectric's zoom buttons make no buttons; the map enables and shows them: a no-op here. */
	@Implements(ZoomButtonsController.class)
	public static class ZoomButtons extends ShadowZoomButtonsController {
		/**
		 * Each of the three overrides does nothing, so the map's calls on the zoom controller have
		 * no effect.
		 */
		@Implementation
		protected void setVisible(boolean visible) {
		}

		@Implementation
		protected void setZoomInEnabled(boolean enabled) {
		}

		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}
	}

	/**
	 * The stand-in card that also takes written blocks (INS 2A); what it was given is kept for
	 * whichever IsoDep of its tag wrote it.
	 */
	@Implements(IsoDep.class)
	public static class WritableCard extends StandInCard {
		/**
		 * The field is static, so it is shared by every card instance and across tests; a test
		 * clears it before a card is held.
		 */
		static final ByteArrayOutputStream written = new ByteArrayOutputStream();

		@Implementation
		@Override
		protected byte[] transceive(byte[] apdu) {
			// Byte 1 of a command APDU is its instruction; anything other than 2A goes to
			// StandInCard's own answers.
			if (apdu[1] != 0x2A) {
				return super.transceive(apdu);
			}
			// Skips the 5-byte header (class, instruction, two parameters and length) and appends
			// only the data; for a 9-byte command that is 4 bytes.
			written.write(apdu, 5, apdu.length - 5);
			// 90 00 is the ISO 7816 status word for success.
			return new byte[] { (byte) 0x90, 0 };
		}
	}

	// Set by details() and read by row() and cartOfTwo(), so row() works only after details() has
	// run in the same test.
	private ActConnections connections;

	@After
	public void unpay() {
		// Runs after every test, so no order sees the paid flag that another test set.
		AppServerStandIn.setBookingPaid(false);
	}

	/** The activity that the given one started last, running. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Asserts that the last started activity has the expected class, and returns its
		// controller unstarted so the caller can choose setup() or only create().
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle() throws InterruptedException {
		// Unlike waitFor this waits unconditionally: 20 rounds give 1 s of looper time and about
		// 200 ms of real sleep for background replies.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** From the start: the connections from Hauptbahnhof to Zoologischer Garten, then the first one's details. */
	private ActVerbindungsDetails details() throws InterruptedException {
		ActSearch search = (ActSearch) ActSearchTest.launch();
		ActSearchTest.pickStop(search, R.id.edtStarthaltestelle, "Haupt");
		ActSearchTest.pickStop(search, R.id.edtZielhaltestelle, "Zool");
		search.findViewById(R.id.btnSearchEinzeln).performClick();
		connections = next(search, ActConnections.class).setup().get();
		ListView list = connections.findViewById(R.id.lvVerbindungen);
		ActSearchTest.waitFor(() -> list.getAdapter() != null);
		// Clicking the first row opens its details.
		row(0).performClick();
		return next(connections, ActVerbindungsDetails.class).setup().get();
	}

	private View row(int position) {
		ListView list = connections.findViewById(R.id.lvVerbindungen);
		// The view is built new by the adapter for that position, not taken from the list on
		// screen, so clicks on it run whatever listeners the adapter attached.
		return list.getAdapter().getView(position, null, list);
	}

	/** The cents of a shown amount such as 4,20. */
	private static long cents(String shown) {
		// Drops every non-digit, so "4,20" becomes 420; this holds only while amounts show two
		// decimals, and a text with no digit fails to parse.
		return Long.parseLong(shown.replaceAll("[^0-9]", ""));
	}

	private static View child(ExpandableListView list, int group) {
		// The group is expanded first, then the adapter builds the view of its first child.
		list.expandGroup(group);
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
	}

	@Test
	public void detailsShowTheChosenConnectionWithItsLegsAndRatings() throws InterruptedException {
		ActVerbindungsDetails details = details();
		assertEquals("Hauptbahnhof", text(details, R.id.tVVon));
		assertEquals("Zoologischer Garten", text(details, R.id.tVNach));
		// The details' price must equal the price the list showed for that row, compared in cents.
		assertEquals(cents(((TextView) row(0).findViewById(R.id.lblPreis)).getText().toString()), cents(text(details, R.id.tvPreis)));
		assertEquals(View.VISIBLE, details.findViewById(R.id.ivBilanceTime).getVisibility());

		// a stop, a leg, the change, a leg, the destination
		ExpandableListAdapter legs = ((ExpandableListView) details.findViewById(R.id.expLvVerbindung)).getExpandableListAdapter();
		// Groups 0 to 4 are the start stop, the first leg, the change stop, the second leg and the
		// destination.
		assertEquals(5, legs.getGroupCount());
		View arrival = legs.getGroupView(4, false, null, null);
		assertEquals("Zoologischer Garten", ((TextView) arrival.findViewById(R.id.tvHaltestelle)).getText().toString());
		assertEquals("Bus 42", ((TextView) legs.getGroupView(3, false, null, null).findViewById(R.id.tvVerkehrsmittel)).getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapDrawsEachLegAndATappedStopOffersNavigation() throws InterruptedException {
		ActVerbindungsDetails details = details();
		details.findViewById(R.id.btnMap).performClick();
		// Only create() runs at first, so the data connection is turned off before start() could
		// fetch tiles.
		ActivityController<ActFahrdetailsMap> controller = next(details, ActFahrdetailsMap.class).create();
		MapView map = controller.get().findViewById(R.id.map);
		// map tiles are a renderer's server: none is fetched
		map.setUseDataConnection(false);
		// Start, resume and visible lay the map out, so it has a size and a projection.
		controller.start().resume().visible();
		idle();

		// location and compass, then each leg's line and stops; the change stop is drawn once
		assertEquals(6, map.getOverlays().size());
		assertTrue(map.getOverlays().get(2) instanceof PathOverlay);
		ItemizedIconOverlay<OverlayItem> firstStops = (ItemizedIconOverlay<OverlayItem>) map.getOverlays().get(3);
		ItemizedIconOverlay<OverlayItem> busStops = (ItemizedIconOverlay<OverlayItem>) map.getOverlays().get(5);
		assertEquals(1, firstStops.size());
		OverlayItem last = busStops.getItem(busStops.size() - 1);
		// the destination where the server places it: x is its longitude, y its latitude
		assertEquals(48.8046, last.getPoint().getLatitude(), 1e-4);
		assertEquals(9.2071, last.getPoint().getLongitude(), 1e-4);

		// Shows the whole route before the tap, so the destination lies in view.
		controller.get().onKompletteRouteClick(null);
		idle();
		Point at = map.getProjection().toPixels(last.getPoint(), null);
		// Drawing once lets the overlays place their items before the touch; the tap lands 10
		// pixels above the destination's projected point, with down and up 50 ms apart.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
		idle();
		// the stop's balloon: its platform and its time
		TextView time = map.findViewById(R.id.lblZeit);
		// The balloon opened for the tapped stop shows the item's snippet, which begins with the
		// departure label.
		assertNotNull(time);
		assertEquals(last.getSnippet(), time.getText().toString());
		assertTrue(last.getSnippet().startsWith(details.getString(R.string.abfahrt_)));
		map.findViewById(R.id.lblNavigate).performClick();
		// In the test, tapping navigate from the balloon ends in the nonavdev toast.
		assertEquals(details.getString(R.string.nonavdev), ShadowToast.getTextOfLatestToast());
	}

	/** The cart with the first connection from its details and the second from the list's cart button. */
	private ActivityController<ActWarenkorb> cartOfTwo() throws InterruptedException {
		ActVerbindungsDetails details = details();
		// The cart opened from the details is only taken off the queue, so the next intent read is
		// the one started by the second row's cart button; the assertions that follow show both
		// items in the cart that is set up.
		details.findViewById(R.id.btnWarenkorb).performClick();
		next(details, ActWarenkorb.class);
		row(1).findViewById(R.id.iButtonCart).performClick();
		return next(connections, ActWarenkorb.class).setup();
	}

	@Test
	public void cartListsItsItemsWithTheirTotalAndAnItemsPropertiesChangeOrGo() throws InterruptedException {
		ActivityController<ActWarenkorb> controller = cartOfTwo();
		ActWarenkorb cart = controller.get();
		ExpandableListView list = cart.findViewById(R.id.lvWarenkorb);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		long first = cents(((TextView) row(0).findViewById(R.id.lblPreis)).getText().toString());
		long second = cents(((TextView) row(1).findViewById(R.id.lblPreis)).getText().toString());
		// The total equals the sum of both rows' prices, in cents.
		assertEquals(first + second, cents(text(cart, R.id.lblWarenkorbGesamtbetrag)));

		// the first item's properties: a card ticket instead of a barcode, saved
		child(list, 0).findViewById(R.id.btnEigenschaften).performClick();
		Intent open = shadowOf(cart).getNextStartedActivity();
		OverlayWarenkorb properties = Robolectric.buildActivity(OverlayWarenkorb.class, open).setup().get();
		String item = text(properties, R.id.lblWarenkorbVerbindung);
		assertTrue(item, item.startsWith("Hauptbahnhof") && item.endsWith("Zoologischer Garten"));
		// Card ticket and first class are chosen; the check below shows that choosing class one
		// clears class two.
		properties.findViewById(R.id.btnTicketartNFC).performClick();
		properties.findViewById(R.id.btnKlasseEins).performClick();
		assertFalse(((ToggleButton) properties.findViewById(R.id.btnKlasseZwei)).isChecked());
		properties.btnKarteSpeichernClick(null);
		// Saving sets the overlay's result code, which reaches the cart without data; the first
		// item is then a card ticket of the season type.
		shadowOf(cart).receiveResult(open, shadowOf(properties).getResultCode(), null);
		assertEquals(CartItem.TicketType.NFC, ((CartItem) list.getExpandableListAdapter().getGroup(0)).getTicketType());
		assertEquals(CartItem.ItemType.SEASON, ((CartItem) list.getExpandableListAdapter().getGroup(0)).getType());

		// the second one deleted: the total is the first one's
		child(list, 1).findViewById(R.id.btnEigenschaften).performClick();
		open = shadowOf(cart).getNextStartedActivity();
		properties = Robolectric.buildActivity(OverlayWarenkorb.class, open).setup().get();
		// Deleting from the properties overlay removes the second item, so the total falls back to
		// the first one's price.
		properties.btnKarteLoeschenClick(null);
		shadowOf(cart).receiveResult(open, shadowOf(properties).getResultCode(), null);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(first, cents(text(cart, R.id.lblWarenkorbGesamtbetrag)));
	}

	/** The cart with the first connection, from its details. */
	private ActivityController<ActWarenkorb> cartOfOne() throws InterruptedException {
		ActVerbindungsDetails details = details();
		details.findViewById(R.id.btnWarenkorb).performClick();
		return next(details, ActWarenkorb.class).setup();
	}

	private static CartItem first(ActWarenkorb cart) {
		// Group 0 of the adapter returned by the static accessor is the cart's first item.
		return (CartItem) ActWarenkorb.getAdapter(cart).getGroup(0);
	}

	@Test
	public void orderAsksTheLicenceAndAnUnpaidBookingGetsTheAppsOwnAnswer() throws InterruptedException {
		ActWarenkorb cart = cartOfOne().get();
		cart.findViewById(R.id.btnOrder).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// With no licence stored, the order button refuses and its dialog says that a purchase is
		// not possible.
		assertEquals(cart.getString(R.string.kaufnichtmoeglichMessage), shadowOf(refused).getMessage().toString());

		// behind the licence check: the single ticket's booking, which nobody paid
		int sessions = AppServerStandIn.acknowledgedSessions().size();
		// Runs the barcode booking task directly on the single item, past the licence check.
		cart.new BuyBarcodeTask().execute(first(cart));
		// Waits for a dialog that is neither the refusal nor a progress dialog.
		ActSearchTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cart.getString(R.string.error), shadowOf(answer).getTitle().toString());
		assertEquals(cart.getString(R.string.std_err_try_again), shadowOf(answer).getMessage().toString());
		// The unpaid item stays in the cart.
		assertEquals(1, ActWarenkorb.getAdapter(cart).getGroupCount());
		// the server's booking session is reported back, paid or not
		assertEquals(sessions + 1, AppServerStandIn.acknowledgedSessions().size());
	}

	@Test
	public void aPaidBookingLeavesTheCartForMyTickets() throws InterruptedException {
		ActWarenkorb cart = cartOfOne().get();
		CartItem item = first(cart);
		// With the booking marked paid, the task ends with the success toast and the item leaves
		// the cart.
		AppServerStandIn.setBookingPaid(true);
		cart.new BuyBarcodeTask().execute(item);
		ActSearchTest.waitFor(() -> cart.getString(R.string.success_bc).equals(ShadowToast.getTextOfLatestToast()));
		// The empty-cart hint shows once the cart's only item has been bought.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.warenkorb_leer_hinweis).getVisibility());

		cart.findViewById(R.id.btnBottomFahrkarten).performClick();
		ActFahrkarte tickets = next(cart, ActFahrkarte.class).setup().get();
		ExpandableListView list = tickets.findViewById(R.id.lvFahrkarten);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		View ticket = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("Hauptbahnhof", ((TextView) ticket.findViewById(R.id.lblDeparture)).getText().toString());
		// In my tickets the bought item has the TICKET type.
		assertEquals(CartItem.ItemType.TICKET, ((CartItem) list.getExpandableListAdapter().getGroup(0)).getType());
		// its trip on the map
		child(list, 0).findViewById(R.id.btnDetails).performClick();
		ActFahrdetailsMap map = next(tickets, ActFahrdetailsMap.class).create().get();
		// Only create() runs, and the six overlays are already there.
		assertEquals(6, ((MapView) map.findViewById(R.id.map)).getOverlays().size());
	}

	@Test
	public void aSeasonTicketIsBookedBeforeTheCardHeldToTheDeviceTakesIt() throws Exception {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<ActWarenkorb> controller = cartOfOne();
		ActWarenkorb cart = controller.get();
		// With NFC present, a new cart item has the season type.
		CartItem season = first(cart);
		// on a device with NFC a new item is a card ticket
		assertEquals(CartItem.ItemType.SEASON, season.getType());
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(cart));
		// The shadow adapter is enabled before the scan starts.
		nfc.setEnabled(true);

		// behind the licence check: the season tickets wait for the card, whose booking nobody paid
		StandInCard.holdTwoEntitlements(0);
		// The item is queued for the card directly, past the licence check, and the scan then
		// waits for a card.
		cart.orders.add(season);
		cart.startNfcScan();
		// Cleared after the scan starts and before the card is held, so only this test's writes
		// are counted.
		WritableCard.written.reset();
		Tag tag = Tag.createMockTag(new byte[] { 4, 1, 2, 3 }, new int[] { 3 }, new Bundle[] { new Bundle() }, 0L);
		// The held card arrives as an intent carrying the first recorded filter's action and the
		// mock tag; the same intent is delivered again for the second attempt.
		Intent held = new Intent(nfc.getFilters()[0].getAction(0)).putExtra(NfcAdapter.EXTRA_TAG, tag);
		controller.newIntent(held);
		ActSearchTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cart.getString(R.string.error), shadowOf(refused).getTitle().toString());
		assertEquals(cart.getString(R.string.std_err_try_again), shadowOf(refused).getMessage().toString());
		// Unpaid: the error dialog shows, nothing is written to the card, and the item stays in
		// the cart.
		assertEquals(0, WritableCard.written.size());
		assertEquals(1, ActWarenkorb.getAdapter(cart).getGroupCount());

		// paid: written to the card and listed with my tickets
		AppServerStandIn.setBookingPaid(true);
		// Paid: the scan is started again and the same card is held.
		cart.startNfcScan();
		controller.newIntent(held);
		ActSearchTest.waitFor(() -> ActWarenkorb.getAdapter(cart).getGroupCount() == 0);
		// The written bytes, read as UTF-8, must equal the item's payload JSON text, so the card
		// receives the booked ticket exactly as sent.
		assertEquals(season.getPayload().json.toString(), WritableCard.written.toString("UTF-8"));
		cart.findViewById(R.id.btnBottomFahrkarten).performClick();
		ActFahrkarte tickets = next(cart, ActFahrkarte.class).setup().get();
		assertEquals(1, ((ExpandableListView) tickets.findViewById(R.id.lvFahrkarten)).getExpandableListAdapter().getGroupCount());
	}
}
