/*
 * Shows the ticket passed in the launching intent as a grid of text views. computeGridSize finds
 * the column and row counts from each TableRow's position plus span. addTicketViews then places
 * one styled TextView per entry. The counts must be set before the views are added so that every
 * cell fits inside the grid.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.TableRow;
import unnamed.Ticket;

public class ActScannedTicket extends Activity {
	private static final byte[] strTable = new byte[] {55, -21, -30, 43, 5, 38, -38, 7, 0, 21, -3, 0, 7};

	/**
	 * These counts only grow toward the largest position plus span. An empty list leaves a 0 by 0
	 * grid.
	 */
	private int columnCount = 0;
	private int rowCount = 0;

	private void addTicketViews(final GridLayout layout, final ArrayList<TableRow> rows) {
		for (TableRow row : rows) {
			final TextView tv = new TextView(this);
			// Each view covers one grid row, and as many columns as its columnSpan.
			final GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
					GridLayout.spec(row.row, 1),
					GridLayout.spec(row.column, row.columnSpan));
			tv.setText(row.text);
			// Styles 1 to 3 are bold, italic and bold italic. Styles 4 to 7 use the small text
			// appearance with no extra typeface, bold, italic or bold italic. Any other value
			// leaves the default style.
			switch (row.style) {
			case 1: {
				tv.setTypeface(null, Typeface.BOLD);
				break;
			}
			case 2: {
				tv.setTypeface(null, Typeface.ITALIC);
				break;
			}
			case 3: {
				tv.setTypeface(null, Typeface.BOLD_ITALIC);
				break;
			}
			case 4: {
				tv.setTextAppearance(this, android.R.attr.textAppearanceSmall);
				break;
			}
			case 5: {
				tv.setTextAppearance(this, android.R.attr.textAppearanceSmall);
				tv.setTypeface(null, Typeface.BOLD);
				break;
			}
			case 6: {
				tv.setTextAppearance(this, android.R.attr.textAppearanceSmall);
				tv.setTypeface(null, Typeface.ITALIC);
				break;
			}
			case 7: {
				tv.setTextAppearance(this, android.R.attr.textAppearanceSmall);
				tv.setTypeface(null, Typeface.BOLD_ITALIC);
				break;
			}
			}
			tv.setLayoutParams(lp);
			layout.addView(tv);
		}
	}

	private void computeGridSize(final ArrayList<TableRow> rows) {
		for (TableRow row : rows) {
			// Example: an entry at column 2 with span 3 raises columnCount to at least 5.
			if (columnCount < row.column + row.columnSpan) {
				columnCount = row.column + row.columnSpan;
			}
			if (rowCount < row.row + row.rowSpan) {
				rowCount = row.row + row.rowSpan;
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final ArrayList<TableRow> responseRows = ((Ticket)intent.
				getSerializableExtra(decodeString(strTable[8] - 1, 98 - strTable[8] * 2, 10 - strTable[8] * 4).intern())).ticket.rows;
		computeGridSize(responseRows);
		GridLayout layout = new GridLayout(this);
		layout.setColumnCount(columnCount);
		layout.setRowCount(rowCount);
		addTicketViews(layout, responseRows);
		setContentView(layout);
	}

	/**
	 * Builds a string of length bytes. The first byte is value, and each next byte is the previous
	 * one minus strTable[index] plus 6, with index starting at offset + 5.
	 */
	private static String decodeString(int offset, int value, int length){
		byte[] table = strTable;
		int pos = -1;
		byte[] out = new byte[length];
		int index = offset + 4;
		int last = length - 1;
		while(true){
			index++;
			pos++;
			out[pos] = (byte)value;
			if(pos == last)
				return new String(out, 0);
			value = (value - table[index]) + 6;
		}
	}

}
