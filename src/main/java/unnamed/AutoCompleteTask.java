package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Asks the server for the stops whose names begin with the typed text and hands the list to the
 * callback; a failed request hands on null.
 */
public final class AutoCompleteTask extends AsyncTask<String, Void, ArrayList<JsonStringReader>> {

	/**
	 * Request path and form key of the stop search (the app's own names for them are lost with
	 * this class; these are the server stand-in's).
	 */
	private static final String PATH = "auskunft/stops";
	private static final String KEY_TEXT = "name";

	/** False only while a search is running, so the next search waits for this one. */
	public boolean finished = true;

	private final Context context;
	private final SuggestionCallback callback;

	public AutoCompleteTask(Context context, SuggestionCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the main thread before doInBackground, so finished is already false when the
		// search starts.
		finished = false;
	}

	@Override
	protected final ArrayList<JsonStringReader> doInBackground(String... text) {
		ContentValues formData = new ContentValues();
		// Only the first argument is sent. Executing with no argument throws
		// ArrayIndexOutOfBoundsException.
		formData.put(KEY_TEXT, text[0]);
		try {
			return new ObjectListParser(ServerClient.parseJsonResponse(ServerClient.getStatus(PATH, formData, context)))
					.getItems();
		} catch (IOException e) {
			// A network or parse failure reaches the callback as null, so onSuggestions must
			// accept null.
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(ArrayList<JsonStringReader> suggestions) {
		finished = true;
		callback.onSuggestions(suggestions);
	}

	@Override
	protected final void onCancelled() {
		// A cancelled search still clears the flag so that the next one can start; the callback is
		// not called.
		finished = true;
	}

	/** Receives the suggestions of a finished search. */
	public interface SuggestionCallback {
		void onSuggestions(ArrayList<JsonStringReader> suggestions);
	}
}
