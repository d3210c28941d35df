package com.cyviria.my.traq;

import android.app.ProgressDialog;
import android.content.Intent;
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

import unnamed.ConnectionListAdapter;
import unnamed.LocationPair;
import unnamed.ServerApi;
import unnamed.ValueRecord;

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

	private ListView connectionList;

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
				new SearchTask().execute(new ValueRecord(new JSONObject(getIntent().getStringExtra(KEY_SEARCH))));
			} catch (JSONException e) {
				Toast.makeText(this, R.string.verbindungen_fehler, Toast.LENGTH_LONG).show();
			}
		}
	}

	/** The car-sharing row (list_item_c2g's onClick) opens the map of its vehicles. */
	public void onCar2GoClick(View view) {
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
			waitDialog.dismiss();
			if (result == null) {
				Toast.makeText(ActConnections.this, R.string.verbindungen_fehler, Toast.LENGTH_LONG).show();
				return;
			}
			ConnectionListAdapter adapter = new ConnectionListAdapter(ActConnections.this, new LinkedList<>(result.first.getItems()));
			adapter.carGroup = result.second;
			connectionList.setAdapter(adapter);
		}
	}
}
