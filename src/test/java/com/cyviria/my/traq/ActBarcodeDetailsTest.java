/*
 * Drives the barcode details screen under Robolectric with codes built by TicketCodes. A full
 * ticket fills the expandable list and the info line, and a code of another kind shows Ticket's
 * parse error with no list. A three-day-old blocklist import brings up a warning dialog, and the
 * again button scans anew through ActBCScanNEO. The before-hook and start() make background work
 * and posted messages finish before any assertion reads the screen.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Ticket;
import unnamed.TicketCodes;

@RunWith(RobolectricTestRunner.class)
public class ActBarcodeDetailsTest {

	@Before
	public void runTasksAtOnce() {
		// Any AsyncTask the screen starts runs its work at once on the calling thread, not on a
		// pool, so its results are ready after setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The screen as ActKontrolle starts it with the scanned code (extra name seen at run time). */
	static ActBarcodeDetails start(byte[] code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActBarcodeDetails.class).putExtra("data", code);
		ActBarcodeDetails screen = Robolectric.buildActivity(ActBarcodeDetails.class, intent).setup().get();
		// Idling the main looper delivers what the tasks posted back, so the list and info text
		// are set before the caller reads them.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static ArrayList<Object> shownValues(ActBarcodeDetails screen) {
		ExpandableListAdapter list = ((ExpandableListView) screen.findViewById(R.id.lvNFCKartenInfo)).getExpandableListAdapter();
		ArrayList<Object> values = new ArrayList<>();
		for (int g = 0; g < list.getGroupCount(); g++) {
			// Groups and children are maps, and only their values are gathered, so the tests can
			// look for shown text without knowing the map keys.
			values.addAll(((Map<?, ?>) list.getGroup(g)).values());
			for (int c = 0; c < list.getChildrenCount(g); c++) {
				values.addAll(((Map<?, ?>) list.getChild(g, c)).values());
			}
		}
		return values;
	}

	private static String info(ActBarcodeDetails screen) {
		return ((TextView) screen.findViewById(R.id.infoText)).getText().toString();
	}

	/** The rows of the list as the screen draws them, laid out in a row width of 480 pixels. */
	static ArrayList<View> shownRows(ActBarcodeDetails screen) {
		ExpandableListView view = screen.findViewById(R.id.lvNFCKartenInfo);
		ExpandableListAdapter list = view.getExpandableListAdapter();
		ArrayList<View> rows = new ArrayList<>();
		for (int g = 0; g < list.getGroupCount(); g++) {
			for (int c = 0; c < list.getChildrenCount(g); c++) {
				// Each child row is built with no view to recycle, measured at exactly 480 wide
				// with free height, and then laid out, so its subviews get real positions to
				// compare.
				View row = list.getChildView(g, c, false, null, view);
				row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
				row.layout(0, 0, 480, row.getMeasuredHeight());
				rows.add(row);
			}
		}
		return rows;
	}

	@Test
	public void showsTheScannedTicket() throws Exception {
		// The code carries head, layout, journey and regional-ticket records, so each record
		// branch of the Ticket parse is taken.
		ActBarcodeDetails screen = start(TicketCodes.code("00001", null, TicketCodes.bytes(TicketCodes.HEAD),
				TicketCodes.bytes(TicketCodes.LAYOUT), TicketCodes.bytes(TicketCodes.journey()), TicketCodes.regional()));

		assertTrue(info(screen).startsWith(screen.getString(R.string.pruefdatum_)));
		ArrayList<Object> values = shownValues(screen);
		assertTrue(values.contains("Erika Muster"));
		assertTrue(values.contains("1234567890ABCDEFGHIJ"));
		assertTrue(values.contains("Hamburg Hbf"));
		// names from the tariff database: the product and the organisation of the regional ticket
		assertTrue(values.toString().contains("Tageskarte"));
		assertTrue(values.toString().contains("HVV"));
		// the texts joined from string resources keep their blanks
		assertTrue(values.toString().contains(" Person(en) mit "));
		// a row without the arrow shows its value at the right, clear of its label
		View row = shownRows(screen).get(0);
		// With the row 480 wide, the value's right edge must sit exactly at 480 minus the row's
		// right padding.
		assertEquals(480 - row.getPaddingRight(), row.findViewById(R.id.lblValue).getRight());
	}

	@Test
	public void otherCodeShowsItsOwnError() {
		ActBarcodeDetails screen = start(TicketCodes.bytes("http://example.org"));

		// The text is the DataFormatException Ticket throws for a wrong start, built from the
		// first three characters, and the adapter stays null, so no list is drawn.
		assertEquals("Not a ticket barcode: it starts with \"htt\", not \"#UT\"", info(screen));
		assertNull(((ExpandableListView) screen.findViewById(R.id.lvNFCKartenInfo)).getExpandableListAdapter());
	}

	@Test
	public void staleBlocklistImportWarns() throws Exception {
		// Stores the last import time three days back, in milliseconds (3 × 24 × 3600 × 1000 =
		// 259,200,000), under the resource-named preference file and key.
		RuntimeEnvironment.getApplication().getSharedPreferences(
				RuntimeEnvironment.getApplication().getString(R.string.sperrlistenmanager_pref_key), 0).edit()
				.putLong(RuntimeEnvironment.getApplication().getString(R.string.lastimporttimestamp_key),
						System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();

		ActBarcodeDetails screen = start(TicketCodes.code("00001", null, TicketCodes.bytes(TicketCodes.HEAD), TicketCodes.bytes(TicketCodes.LAYOUT)));

		android.app.AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so the second test rules out a progress
		// indicator being the latest dialog.
		assertTrue(warning.isShowing() && !(warning instanceof android.app.ProgressDialog));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lblSperrlistenversion).getVisibility());
	}

	@Test
	public void againScansAnew() throws Exception {
		ActBarcodeDetails screen = start(TicketCodes.code("00001", null, TicketCodes.bytes(TicketCodes.HEAD), TicketCodes.bytes(TicketCodes.LAYOUT)));

		// The again handler is called with no view, and it must start the scanner screen.
		screen.onAgainClick(null);
		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActBCScanNEO.class.getName(), scan.getComponent().getClassName());
		// The scanner's result is fed back as if returned, and the idle lets the screen parse the
		// new code. The error shows that code's start, not the first ticket's.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra(ActBCScanNEO.EXTRA_CODE, TicketCodes.bytes("WIFI:S:x;;")));
		ShadowLooper.idleMainLooper();

		assertEquals("Not a ticket barcode: it starts with \"WIF\", not \"#UT\"", info(screen));
	}
}
