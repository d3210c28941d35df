/*
 * Opens the ticket grid from a barcode's details screen and checks the layout it builds: the
 * grid's size, and the text, style and cell of one of its entries.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.TicketCodes;

@RunWith(RobolectricTestRunner.class)
public class ActScannedTicketTest {

	@Test
	public void tappedRowLaysTheTicketsTableOutInAGrid() throws Exception {
		// Runs every AsyncTask on the calling thread, so the details' background work is done once
		// start returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActBarcodeDetails details = ActBarcodeDetailsTest.start(TicketCodes.code("00001", null,
				TicketCodes.bytes(TicketCodes.HEAD), TicketCodes.bytes(TicketCodes.LAYOUT)));
		// the row with the arrow, next to the order number, opens the grid
		for (View row : ActBarcodeDetailsTest.shownRows(details)) {
			if (row.findViewById(R.id.iVPfeilRechts).getVisibility() == View.VISIBLE) {
				row.performClick();
			}
		}
		Intent intent = shadowOf(details).getNextStartedActivity();

		ActScannedTicket screen = Robolectric.buildActivity(ActScannedTicket.class, intent).setup().get();

		// The grid is the first child of the content view.
		GridLayout grid = (GridLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(20, grid.getColumnCount());
		assertEquals(2, grid.getRowCount());
		// Child 1 sits in row 1, column 2; spec(start, 1) covers exactly one cell.
		TextView welt = (TextView) grid.getChildAt(1);
		assertEquals("Welt", welt.getText().toString());
		assertEquals(Typeface.BOLD_ITALIC, welt.getTypeface().getStyle());
		GridLayout.LayoutParams cell = (GridLayout.LayoutParams) welt.getLayoutParams();
		assertEquals(GridLayout.spec(1, 1), cell.rowSpec);
		assertEquals(GridLayout.spec(2, 1), cell.columnSpec);
	}
}
