/*
 * Edits one cart item stored in SQLite. onCreate sets default toggle states and queries the table
 * for the row whose id equals the intent's long extra, which defaults to 0. It builds the ticket
 * from the first row, or an empty item if there is none, and fills the connection and time labels.
 * The toggle handlers keep each button pair consistent and the ticket type in sync. The save and
 * delete handlers each open and close their own database, then finish with result code 65355.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DateFormat;

import unnamed.CartItem;
import unnamed.DatabaseHelper;

public class OverlayWarenkorb extends Activity {

	/**
	 * Byte table read only by decode; table name, selection, order and extra key are all derived
	 * from these entries.
	 */
	private static final byte[] ENCODED = {25, 75, -40, 58, -8, 22, -7, 16, 14, -1, 26, 2, 2, -8, 22, -7, 16, 14, -1, 26, 2,
			2, 1, 29, 10, -10, 26, 11, 22, -4, 19, 4, -30, 11, 19, 4};

	private ToggleButton toggleExtraNFC;
	private ToggleButton toggleKlasseEins;
	private ToggleButton toggleKlasseZwei;
	private ToggleButton toggleBahncard25;
	private ToggleButton toggleBahncard50;
	private ToggleButton toggleExtraBarcode;

	/**
	 * Null until onCreate, which assigns it on both branches; the save, delete and ticket-type
	 * handlers dereference it.
	 */
	private CartItem ticket = null;

	public void btnKarteSpeichernClick( View view ){
		DatabaseHelper dbHelper		= new DatabaseHelper(getApplicationContext());
		final SQLiteDatabase db		= dbHelper.getWritableDatabase();

		try {
			// One selection argument, the ticket id; finally closes the database even if update
			// throws.
			db.update( decode(ENCODED[9], ENCODED[9] + 1, (ENCODED[9] + 1) | 6)
					, ticket.toContentValues()
					, decode(ENCODED[0], ENCODED[0] - 2, ENCODED[27])
					, new String[] { ticket.getId().toString() } );
		} finally {
			db.close();
		}

		// 65355 rather than RESULT_OK (-1), so the caller must test for this exact code.
		setResult( 65355 );
		finish();
	}

	public void btnKarteLoeschenClick( View view ){

		DatabaseHelper dbHelper		= new DatabaseHelper(getApplicationContext());
		final SQLiteDatabase db		= dbHelper.getWritableDatabase();

		try {
			db.delete( decode(ENCODED[9], ENCODED[9] + 1, (ENCODED[9] + 1) | 6)
					, decode(ENCODED[0], ENCODED[0] - 2, ENCODED[27])
					, new String[] { ticket.getId().toString() } );
		} finally {
			db.close();
		}

		setResult( 65355 );
		finish();
	}

	/**
	 * Clicking either class button sets the other to the opposite state. Example: from the default
	 * (Zwei on), tapping Eins checks it and Zwei becomes unchecked.
	 */
	public void btnToggleKlasseClick( View source ){

		if( source == toggleKlasseEins )
			 toggleKlasseZwei.setChecked(!toggleKlasseEins .isChecked());
		else toggleKlasseEins.setChecked(!toggleKlasseZwei .isChecked());
	}

	/**
	 * At most one BahnCard stays checked, but both may be off: unchecking one leaves the other as
	 * it is.
	 */
	public void btnToggleBahncardClick( View source ){

		if ( source==toggleBahncard25 && toggleBahncard25.isChecked() ) {

			toggleBahncard50.setChecked(false);
		}
		else if ( source==toggleBahncard50 && toggleBahncard50.isChecked() ) {

			toggleBahncard25.setChecked(false);
		}
	}

	public void btnToggleTicketartClick( View source ){

		if( source == toggleExtraBarcode )
			 toggleExtraNFC.setChecked(!toggleExtraBarcode .isChecked());
		else toggleExtraBarcode.setChecked(!toggleExtraNFC .isChecked());

		// Runs after the pair is synced, so the type follows whatever the barcode button shows,
		// e.g. barcode checked gives BARCODE.
		ticket.setTicketType(
				toggleExtraBarcode.isChecked() ? CartItem.TicketType.BARCODE : CartItem.TicketType.NFC );
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_warenkorb);

		toggleKlasseEins	= (ToggleButton) findViewById(R.id.btnKlasseEins);
		toggleKlasseZwei	= (ToggleButton) findViewById(R.id.btnKlasseZwei);
		toggleBahncard25	= (ToggleButton) findViewById(R.id.btnBahncard25);
		toggleBahncard50	= (ToggleButton) findViewById(R.id.btnBahncard50);
		toggleExtraBarcode	= (ToggleButton) findViewById(R.id.btnTicketartBarcode);
		toggleExtraNFC		= (ToggleButton) findViewById(R.id.btnTicketartNFC);

		// Defaults before loading: second class on, no BahnCard, no ticket type; a loaded row
		// overrides only the ticket-type pair.
		toggleKlasseZwei	.setChecked( true );
		toggleKlasseEins	.setChecked( false );
		toggleBahncard25	.setChecked( false );
		toggleBahncard50	.setChecked( false );
		toggleExtraBarcode	.setChecked( false );
		toggleExtraNFC		.setChecked( false );

		DatabaseHelper dbHelper	= new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db		= dbHelper.getWritableDatabase();
		// Missing id extra falls back to 0; the selection has a single argument and the order
		// clause is also decoded.
		Cursor cursor			= db.query( decode(ENCODED[9], ENCODED[9] + 1, (ENCODED[9] + 1) | 6)
										  , CartItem.getColumns()
										  , decode(ENCODED[0], ENCODED[0] - 2, ENCODED[27])
										  , new String[] {
												Long.valueOf( getIntent().getLongExtra( decode(ENCODED[23], ENCODED[5] + 1, ENCODED[8] - 1), 0 )).toString() 
										  }
										  , null
										  , null
										  , decode(-ENCODED[4], ENCODED[22] - 1, ENCODED[22] - 1)
										  );

		try{
			// Only the first matching row is used; further rows are ignored.
			if( cursor.moveToFirst() ){
				this.ticket = new CartItem(cursor);
				// Android's time format follows the user's 12/24-hour setting.
				java.text.DateFormat timeFormat	= android.text.format.DateFormat.getTimeFormat(this);

				final TextView verbindung = (TextView) findViewById(R.id.lblWarenkorbVerbindung);
				final StringBuffer sb1 = new StringBuffer();
				// The same decoded separator joins both the station names and the two times.
				sb1.append(ticket.getDepartureName()).append(decode(ENCODED[5] + 1, 86, ENCODED[8] - 1)).append(ticket.getArrivalName());
				verbindung.setText(sb1);
				
				final TextView uhrzeit = (TextView) findViewById(R.id.lblWarenkorbUhrzeit);
				final StringBuffer sb2 = new StringBuffer();
				sb2.append(timeFormat.format(ticket.getDepartureTime())).append(decode(ENCODED[5] + 1, 86, ENCODED[8] - 1)).append(timeFormat.format(ticket.getArrivalTime()));
				uhrzeit.setText(sb2);
				
				// ticket was just assigned, so the null test always passes here.
				toggleExtraBarcode.setChecked(
						null!=ticket && ticket.getTicketType().equals(CartItem.TicketType.BARCODE) );
				
				toggleExtraNFC.setChecked(
						null!=ticket && !toggleExtraBarcode.isChecked() );
			}
			else {
				// No matching row: labels keep their layout text and toggles keep the defaults
				// above.
				this.ticket = new CartItem(new ContentValues());
			}
		}
		finally {

			// The cursor is closed before its database.
			cursor.close();
			db.close();
		}
    }

	// Entschlüsselt eine im Byte-Array abgelegte Zeichenkette
	private static String decode(int indexOffset, int start, int lengthOffset) {
		byte[] data = ENCODED;
		int value = 118 - start;
		int length = 16 - lengthOffset;
		int pos = 0;
		int index = indexOffset + 4;
		byte[] out = new byte[length];
		int last = length - 1;
		while (true) {
			index++;
			out[pos] = (byte) value;
			if (pos++ == last) {
				return new String(out, 0).intern();
			}
			value = data[index] + value - 9;
		}
	}
}
