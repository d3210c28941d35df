package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Ticket;
import unnamed.TicketCodes;

@RunWith(RobolectricTestRunner.class)
public class ActScannedTicketTest {

	@Test
	public void laysTheTicketsTableOutInAGrid() throws Exception {
		Ticket ticket = new Ticket(ByteBuffer.wrap(TicketCodes.code("00001", null, TicketCodes.bytes(TicketCodes.LAYOUT))));
		// the extra name ActBarcodeDetails.onChildClick puts the ticket under
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActScannedTicket.class).putExtra("bcContents", ticket);

		ActScannedTicket screen = Robolectric.buildActivity(ActScannedTicket.class, intent).setup().get();

		GridLayout grid = (GridLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(20, grid.getColumnCount());
		assertEquals(2, grid.getRowCount());
		TextView welt = (TextView) grid.getChildAt(1);
		assertEquals("Welt", welt.getText().toString());
		assertEquals(Typeface.BOLD_ITALIC, welt.getTypeface().getStyle());
		GridLayout.LayoutParams cell = (GridLayout.LayoutParams) welt.getLayoutParams();
		assertEquals(GridLayout.spec(1, 1), cell.rowSpec);
		assertEquals(GridLayout.spec(2, 1), cell.columnSpec);
	}
}
