package com.cyviria.my.traq;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.util.ArrayList;

import unnamed.CartItem;
import unnamed.DatabaseHelper;
import unnamed.FahrkarteGroupExpandListener;
import unnamed.TicketListAdapter;

/**
 * My tickets: the bought cart items, newest first, in an expandable list whose rows open the trip
 * on the map; one group stays expanded at a time.
 */
public class ActFahrkarte extends BottomActionActivity {

	/** The cart item id extra that ActFahrdetailsMap reads (seen in what it asks its intent for). */
	private static final String KEY_CART_ITEM_ID = "_id";

	private final ArrayList<CartItem> tickets = new ArrayList<CartItem>();
	private ExpandableListView ticketList;
	private TicketListAdapter adapter;

	public static ExpandableListAdapter getAdapter(ActFahrkarte fahrkarte) {
		return fahrkarte.adapter;
	}

	public static ExpandableListView getTicketList(ActFahrkarte fahrkarte) {
		return fahrkarte.ticketList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_fahrkarte);
		ticketList = (ExpandableListView) findViewById(R.id.lvFahrkarten);
		ticketList.setEmptyView(findViewById(R.id.fahrkarten_leer_hinweis));
		// The list handed here is refilled in place in onResume, never replaced.
		adapter = new TicketListAdapter(this, tickets, R.layout.list_item_warenkorb, R.layout.list_item_fahrkarte_action);
		ticketList.setAdapter(adapter);
		// Hides the default expand arrow.
		ticketList.setGroupIndicator(null);
		ticketList.setOnGroupExpandListener(new FahrkarteGroupExpandListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so tickets bought elsewhere show; cleared first so rows are not
		// doubled.
		tickets.clear();
		SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getReadableDatabase();
		Cursor cursor = db.query(CartItem.TABLE, CartItem.getColumns(), CartItem.SELECTION_BY_STATUS,
				new String[] { String.valueOf(CartItem.STATUS_BOUGHT) }, null, null, CartItem.ORDER_NEWEST_FIRST);
		try {
			while (cursor.moveToNext()) {
				tickets.add(new CartItem(cursor));
			}
		} finally {
			// The cursor is closed before its database, also when reading a row fails.
			cursor.close();
			db.close();
		}
		// The adapter learns of the refill only here.
		adapter.notifyDataSetChanged();
	}

	/** Opens the ticket's trip on the map. */
	public void btnFahrtdetailsClick(View view) {
		Intent intent = new Intent(this, ActFahrdetailsMap.class);
		// The tag is the row's CartItem.
		intent.putExtra(KEY_CART_ITEM_ID, ((CartItem) view.getTag()).getId());
		startActivity(intent);
	}
}
