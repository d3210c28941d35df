/*
 * Shows the cart: reads the stored cart rows from SQLite into an expandable list and shows the
 * total price. It also switches between the list with its order button and an empty-cart hint.
 * onResume and a matching activity result both reload through onOrderFinished. The item buttons
 * pass the id of the CartItem in the clicked view's tag to the properties overlay or the map
 * screen. The order button first checks connectivity, then starts a license check with a
 * CartSubmitHandler. Static accessors expose the list, adapter and item list to other classes.
 */
package com.cyviria.my.traq;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.CartItem;
import unnamed.CartSubmitHandler;
import unnamed.DatabaseHelper;
import unnamed.LicenseVerifier;
import unnamed.NfcHelper;
import unnamed.ServerApi;
import unnamed.TicketListAdapter;
import unnamed.WarenkorbGroupExpandListener;

public class ActWarenkorb extends ActOrderBase
{
	private static final String KEY_CART_ITEM_ID = decodeString( 0, 60, 47);
	private static final String CART_TABLE = decodeString( 7, 83, -1);
	private static final String CART_SELECTION = decodeString( 16, 83, 14);
	private static final String ORDER_BY = decodeString( 13, 83, 32);
	private static final String COLUMN_PREIS = decodeString( 13, 83, 49);
	private static final String PRICE_PATTERN = decodeString( 4, 0, 8);
	private static final DecimalFormat KAUF_DEC_FORMAT = new DecimalFormat(PRICE_PATTERN);

	static
	{
		KAUF_DEC_FORMAT.setDecimalSeparatorAlwaysShown(true);
	}

	/**
	 * Request code used when opening the properties overlay and checked again in onActivityResult.
	 */
	private final int ÄNDERUNG_EIGENSCHAFTEN_WARENKORB = 50889;

	/**
	 * Filled by onOrderFinished and passed to the adapter in onCreate, which is notified after
	 * each reload.
	 */
	private ArrayList<CartItem> verbindungItems	= new ArrayList<CartItem>();
	private ExpandableListView listView	= null;
	private TicketListAdapter adapter	= null;


	public ActWarenkorb()
	{
		super();
		
	}


	public static ExpandableListView getListView(ActWarenkorb actWarenkorb)
	{

		return actWarenkorb.listView;
	}


	public static TicketListAdapter getAdapter(ActWarenkorb actWarenkorb)
	{

		return actWarenkorb.adapter;
	}


	public static ArrayList<CartItem> getCartItems(ActWarenkorb actWarenkorb)
	{

		return actWarenkorb.verbindungItems;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads only for the properties overlay's request code with result code 65355; every
		// result is still passed on to the base class.
		if ((requestCode == ÄNDERUNG_EIGENSCHAFTEN_WARENKORB) && (resultCode == 65355))
		{
			onOrderFinished();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/** Wird aufgerufen, wenn die Activity zum ersten Mal erstellt wird */
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		setContentView(R.layout.lay_warenkorb);

		nfcState			= new NfcHelper(this);
		listView			= (ExpandableListView) findViewById(R.id.lvWarenkorb);
		adapter				= new TicketListAdapter(this, verbindungItems, R.layout.list_item_warenkorb, R.layout.list_item_warenkorb_action);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnGroupExpandListener(new WarenkorbGroupExpandListener(this));
	}


	@Override
	protected void onPause()
	{
		super.onPause();

	}


	/**
	 * Oberflaeche mit Daten fuellen
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloading on every resume picks up cart rows added or changed on other screens.
		onOrderFinished();
	}


	/**
	 * Liest die Warenkorb-Eintraege aus der Datenbank und aktualisiert die Anzeige
	 */
	@Override
	public final void onOrderFinished()
	{
		// Clears the list, queries the cart table with the selection argument "0", and sums the
		// price column in cents while adding each row as a CartItem. The sum is divided by 100
		// only when rows exist; for example, 250 and 1000 give 12.5, and an empty cart shows 0.0.
		// Exceptions are swallowed: the total label is then not updated, but the visibility
		// updates below still run on whatever rows were read.
		verbindungItems.clear();
		double gesamtpreis = 0.0;
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		try
		{
			cursor = db.query(
					CART_TABLE,
					CartItem.getColumns(),
					CART_SELECTION,
					new String[]{Integer.valueOf(0).toString()},
					null,
					null,
					ORDER_BY);

			if (cursor.moveToFirst())
			{
				do
				{
					gesamtpreis += cursor.getDouble(cursor.getColumnIndex(COLUMN_PREIS));
					verbindungItems.add(new CartItem(cursor));
				}
				while (cursor.moveToNext());

				gesamtpreis /= 100.;
			}

			TextView lblWarenkorbGesamtbetrag = (TextView) findViewById(R.id.lblWarenkorbGesamtbetrag);
			lblWarenkorbGesamtbetrag.setText(KAUF_DEC_FORMAT.format(gesamtpreis));
			cursor.close();
		}
		catch (Exception exc)
		{
			if (cursor != null)
			{
				cursor.close();
			}
			
			db.close();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}

			db.close();
		}

		// The empty hint shows only with zero items, and the list and order button only with at
		// least one.
		adapter.notifyDataSetChanged();
		TextView leerTV = (TextView)findViewById(R.id.warenkorb_leer_hinweis);
		leerTV.setVisibility(verbindungItems.size() > 0 ? View.GONE : View.VISIBLE);
		listView.setVisibility(verbindungItems.size() > 0 ? View.VISIBLE : View.GONE);
		Button btnOrder = (Button)findViewById(R.id.btnOrder);
		btnOrder.setVisibility(verbindungItems.size() > 0 ? View.VISIBLE : View.GONE);
	}


	public void btnEigenschaftenClick(View view)
	{
		// The clicked view's tag must hold a CartItem; its id lets the overlay load that row.
		Intent intent = new Intent(this, OverlayWarenkorb.class);
		intent.putExtra(
				KEY_CART_ITEM_ID,
				((CartItem) view.getTag()).getId());
		startActivityForResult(intent, ÄNDERUNG_EIGENSCHAFTEN_WARENKORB);
	}


	/**
	 * Öffnet das fahrtdetailsMap mit den Fahrtdaten dieses Warenkobreintrags
	 * */
	public void btnFahrtdetailsClick(View view)
	{
		Intent intent = new Intent(this, ActFahrdetailsMap.class);
		intent.putExtra(
				KEY_CART_ITEM_ID,
		((CartItem) view.getTag()).getId());
		startActivity(intent);
	}


	/**
	 * Startet die Bestellung, sofern eine Internetverbindung besteht; sonst erscheint ein Hinweis
	 * */
	public void btnOrderClick(View view)
	{
		// ServerApi.getInstance is called before the static isOnline check. Without a connection
		// only a toast is shown and no license check starts.
		ServerApi.getInstance(this);
		if (ServerApi.isOnline())
			LicenseVerifier.create().check(this, new CartSubmitHandler(this, this), false);
		else
			Toast.makeText(this, R.string.kauf_no_internet, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds a string of begin + 3 characters. The first char is offset + 35. Because the index is
	 * advanced before each use, the first table entry read is at end + 5, and each following char
	 * adds the entry plus 4139 to the previous one.
	 */
	private static String decodeString(int begin, int offset, int end) {
		final short[] low = new short[] {
				126, 75, -120, 91, -4156, -4126, -4155, -4132, -4134, -4149,
				-4122, -4146, -4146, -4126, -4141, -4137, -4139, -4155, 4193,
				-4156, -4126, -4155, -4132, -4134, -4149, -4122, -4146, -4146,
				-4147, -4119, -4138, -4158, -4120, -4138, -4141, -4193, -4137,
				-4156, -4126, -4155, -4132, -4134, -4149, -4122, -4146, -4146,
				-4147, -4119, -4138, -4158, -4122, -4137, -4129, -4144, -4156,
				-4126, -4155, -4132, -4134, -4149, -4122, -4146, -4146, -4147,
				-4122, -4137, -4148, -4145, -4137 };
		char[] buffer = new char[begin + 3];
		int i = 0;
		int index = end + 4;
		int ch = offset + 35;
		for (;;) {
			index++;
			buffer[i++] = (char) ch;
			if (i == begin + 3)
				break;
			ch += low[index] + 4139;
		}
		return new String(buffer).intern();
	}

}
