package com.cyviria.my.traq;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CartItem;
import unnamed.ConnectionListAdapter;
import unnamed.DatabaseHelper;
import unnamed.LocationPair;
import unnamed.ServerApi;
import unnamed.ServerRecord;
import unnamed.ValueRecord;
import unnamed.ZoneClassifier;

/**
 * Lists the connections the server finds for the search that ActSearch hands over, with the
 * car-sharing vehicles of the region chosen in the settings as a last row.
 */
public class ActConnections extends BottomActionActivity {

	/** Extra names as ActSearch puts them (seen in the intent it starts). */
	private static final String KEY_SEARCH_TYPE = "param_SearchType";
	private static final String KEY_SEARCH = "param_EFASearchObject";
	/** Search type of ActSearch's single connection search, the one this screen answers. */
	private static final int SEARCH_SINGLE = 0;

	/** Extra names as ActVerbindungsDetails reads them (seen in what it asks its intent for). */
	private static final String KEY_CONNECTION = "\u00a700Verb;.";
	/**
	 * The order pairs index 0 with activityType, 1 with distanceZone and 2 with timeZone in
	 * btnVerbindungClick.
	 */
	private static final String[] KEY_RATINGS = { "ECO_QUALITY", "COST_QUALITY", "TIME_QUALITY" };

	private ListView connectionList;
	private LinkedList<ServerRecord> connections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_connections);
		connectionList = (ListView) findViewById(R.id.lvVerbindungen);
		connectionList.setEmptyView(findViewById(R.id.tvKeineVerbindungen));
		ServerApi.getInstance(this);
		// Without a search (ActSearch had no two chosen stops) the list stays empty.
		if (getIntent().getIntExtra(KEY_SEARCH_TYPE, -1) == SEARCH_SINGLE && getIntent().hasExtra(KEY_SEARCH)) {
			try {
				// A search that is not valid JSON gets the same toast as a failed request.
				new SearchTask().execute(new ValueRecord(new JSONObject(getIntent().getStringExtra(KEY_SEARCH))));
			} catch (JSONException e) {
				Toast.makeText(this, R.string.verbindungen_fehler, Toast.LENGTH_LONG).show();
			}
		}
	}

	/** The car-sharing row (list_item_c2g's onClick) opens the map of its vehicles. */
	public void onCar2GoClick(View view) {
		// The JSON handed over is what ActCar2GoMap parses as an ItemListResponse.
		startActivity(new Intent(this, ActCar2GoMap.class).putExtra(ActCar2GoMap.KEY_VEHICLES,
				((ConnectionListAdapter) connectionList.getAdapter()).carGroup.json.toString()));
	}

	/** Asks for the connections and the car-sharing vehicles off the UI thread. */
	final class SearchTask extends AsyncTask<ValueRecord, Void, LocationPair> {
		private ProgressDialog waitDialog;

		@Override
		protected final void onPreExecute() {
			waitDialog = ProgressDialog.show(ActConnections.this, null, getString(R.string.verbindungen_suchen), true);
		}

		@Override
		protected final LocationPair doInBackground(ValueRecord... search) {
			LocationPair result = new LocationPair();
			try {
				// registerDevice answers the connections and loadSession the car-sharing vehicles.
				// If either fails, both are dropped and onPostExecute shows the error toast.
				result.first = ServerApi.registerDevice(search[0]);
				result.second = ServerApi.loadSession();
				return result;
			} catch (IOException e) {
				return null;
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		protected final void onPostExecute(LocationPair result) {
			// Dismissed first so the dialog also closes on failure.
			waitDialog.dismiss();
			if (result == null) {
				Toast.makeText(ActConnections.this, R.string.verbindungen_fehler, Toast.LENGTH_LONG).show();
				return;
			}
			// Kept for btnVerbindungClick, which rates a connection among all of those found.
			connections = new LinkedList<>(result.first.getItems());
			ConnectionListAdapter adapter = new ConnectionListAdapter(ActConnections.this, connections);
			adapter.carGroup = result.second;
			connectionList.setAdapter(adapter);
		}
	}

	/** A connection's row: opens its details with its ratings among the connections found. */
	public void btnVerbindungClick(View row) {
		ServerRecord connection = (ServerRecord) row.getTag();
		ZoneClassifier classifier = new ZoneClassifier();
		classifier.classify(connections, connection);
		startActivity(new Intent(this, ActVerbindungsDetails.class).putExtra(KEY_CONNECTION, connection.json.toString())
				.putExtra(KEY_RATINGS[0], classifier.activityType.value).putExtra(KEY_RATINGS[1], classifier.distanceZone.value)
				.putExtra(KEY_RATINGS[2], classifier.timeZone.value));
	}

	/** A row's cart button: puts its connection into the cart as the details' cart button does, and opens the cart. */
	public void btnCartClick(View button) {
		ServerRecord connection = (ServerRecord) button.getTag();
		SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getWritableDatabase();
		// longValue() drops the price's fraction, and with no notices the count passed is -1.
		// Whether the device has NFC is recorded when the item is added.
		db.insert(CartItem.TABLE, null, new CartItem(connection.getCreatedAt(), connection.getUpdatedAt(), connection.getName(),
				connection.getCode(), Long.valueOf(connection.getAttachment().getPrice().longValue()), connection.getNotices().size() - 1,
				NfcAdapter.getDefaultAdapter(this) != null ? CartItem.NfcMode.AVAILABLE : CartItem.NfcMode.UNAVAILABLE, connection)
				.toContentValues());
		db.close();
		starteAktivitaet(ActWarenkorb.class);
	}
}
