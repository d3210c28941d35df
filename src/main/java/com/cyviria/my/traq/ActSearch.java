/*
 * Runs a stop-to-stop connection search screen. Each stop field is paired with an object that is
 * either a parsed JSON stop or null, and setStopField is the single place that keeps the visible
 * text and that object in step. Stops arrive from launch extras, from preferences written in
 * onPause, or from the stop picker through onActivityResult. The time comes back from the time
 * overlay. A search first checks that the device is online and that both stops are present and
 * different. It then starts the results activity with a JSON payload and records the start stop,
 * the target stop and their pairing in the recent-use tables of the local database.
 */
package com.cyviria.my.traq;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CursorRecord;
import unnamed.DatabaseHelper;
import unnamed.DevFlagHelper;
import unnamed.JsonStringReader;
import unnamed.ServerApi;
import unnamed.SkipDialogClickListener;
import unnamed.TimedEntry;
import unnamed.ValueRecord;

public class ActSearch
	extends BottomActionActivity
{
	private EditText	startField;
	private EditText	targetField;
	private ToggleButton	departureArrivalToggle;
	private Button	timeButton;

	/**
	 * Holds a JsonStringReader for a chosen start stop, or null when only plain text or nothing is
	 * set. The search click casts it on that basis.
	 */
	private Object	startStop	= null;
	private Object	targetStop	= null;
	/**
	 * The value -1 means no time has been chosen, and the search falls back to the current time.
	 * Any other value is epoch milliseconds from the time overlay.
	 */
	private final Date	departureDate	= new Date();

	/**
	 * Inserts or updates a recent-stop row keyed by the stop's string value and the JSON kind
	 * code, and returns the row id. It returns -1 without touching the database when the stop is
	 * not JSON, for example null.
	 */
	private long	saveRecentStop(final Object stopObject)
	{
		if (stopObject instanceof JsonStringReader)
		{
			final JsonStringReader jsonStopReader = (JsonStringReader) stopObject;
			final String stopStringValue = jsonStopReader.getStringValue();
			final CursorRecord.RecordKind stopRecordKind = CursorRecord.RecordKind.JSON;
			final String jsonStopString = jsonStopReader.json.toString();
			final SQLiteDatabase mDb = new DatabaseHelper(this).getWritableDatabase();
			final Cursor mCursor = mDb.query(decryptString(3, 45, 124), CursorRecord.getColumnNames(), decryptString(3, 0, 57), new String[]
			{ stopStringValue, Integer.valueOf(stopRecordKind.code).toString() }, null, null,
					"");
			final long rowId;
			// A stop that is already stored gets a fresh date and its count goes up by one, e.g. 4
			// becomes 5. A new stop is inserted with count 1 instead, so each stop has at most one
			// row per kind.
			if (mCursor.moveToFirst())
			{
				final CursorRecord oldStopRecord = new CursorRecord(mCursor);
				oldStopRecord.setDate(new Date());
				oldStopRecord.setCount(oldStopRecord.getCount() + 1);
				rowId = mCursor.getLong(mCursor.getColumnIndex(decryptString(26, 54, 264)));
				mDb.update(decryptString(3, 45, 124), oldStopRecord.toContentValues(), decryptString(26, 52, 244), new String[]
				{ Long.valueOf(rowId).toString() });
			}
			else
			{
				final CursorRecord newStopRecord = new CursorRecord(stopStringValue, Boolean.valueOf(false), Integer.valueOf(1), new Date(), stopRecordKind,
						jsonStopString);
				rowId = mDb.insert(decryptString(3, 45, 124), null, newStopRecord.toContentValues());
			}
			// The cursor is closed only after the row id has been read from it, because the update
			// branch needs it while it is open.
			mCursor.close();
			return rowId;
		}
		return -1;
	}

	/**
	 * Upserts the pair of stop row ids the same way, so repeated searches between the same two
	 * stops raise one count. Both stops are saved first because the pair row refers to their ids,
	 * which may be freshly inserted.
	 */
	private void	saveRecentConnection()
	{
		final long startStopRowId = saveRecentStop(startStop);
		final long targetStopRowId = saveRecentStop(targetStop);
		final SQLiteDatabase mDb = new DatabaseHelper(this).getWritableDatabase();
		final Cursor mCursor = mDb.query(decryptString(1, 50, 340), TimedEntry.getColumnNames(), decryptString(1, 21, 305), new String[]
		{ Long.valueOf(startStopRowId).toString(), Long.valueOf(targetStopRowId).toString() }, null, null, "");
		if (mCursor.moveToFirst())
		{
			final TimedEntry oldRecord = new TimedEntry(mCursor);
			oldRecord.setDate(new Date());
			oldRecord.setCount(oldRecord.getCount() + 1);
			final Long oldRecordRowId = mCursor.getLong(mCursor.getColumnIndex(decryptString(26, 54, 264)));
			mDb.update(decryptString(1, 50, 340), oldRecord.toContentValues(), decryptString(26, 52, 244), new String[]
			{ oldRecordRowId.toString() });
		}
		else
		{
			final TimedEntry newRecord = new TimedEntry(startStopRowId, targetStopRowId, Boolean.valueOf(false), Integer.valueOf(1), new Date());
			mDb.insert(decryptString(1, 50, 340), null, newRecord.toContentValues());
		}
		mCursor.close();
	}

	// ################### ACTIVITY CALLBACKS ###################################

	@Override
	public void	onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_search);

		// With the development flag set, the hint dialog is never shown.
		if (!DevFlagHelper.isDevFlagSet(this.getResources()))
		{
			final SharedPreferences mPreferences = getSharedPreferences(decryptString(30, 40, 248), MODE_PRIVATE);
			// The flag defaults to true, so the hint appears until skipHintDialog stores false.
			final boolean isShowDialog = mPreferences.getBoolean(decryptString(46, 49, 346), true);
			if (isShowDialog)
			{
				final Dialog mDialog = new Dialog(ActSearch.this);
				mDialog.setContentView(R.layout.lay_custom_dialog);
				mDialog.setTitle(R.string.hinweis);
				final Button mOKButton = (Button) mDialog.findViewById(R.id.btnOK);
				mOKButton.setOnClickListener(new SkipDialogClickListener(this, mDialog));
				mDialog.show();
			}
		}

		// The sum 2|1 = 3 equals SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard stays closed when
		// the screen opens.
		getWindow().setSoftInputMode(2 | 1);

		timeButton = (Button) findViewById(R.id.btnZeitAuswahl);
		departureArrivalToggle = (ToggleButton) findViewById(R.id.toggleButtonAbfahrtAnkunft);
		startField = (EditText) findViewById(R.id.edtStarthaltestelle);
		targetField = (EditText) findViewById(R.id.edtZielhaltestelle);

		// Resets the time to the not-chosen marker every time the screen is created.
		departureDate.setTime(-1);

		final Intent activityIntent = getIntent();
		final SharedPreferences mSettings = getPreferences(MODE_PRIVATE);
		// Launch extras take priority only when both the value and the kind are present. Otherwise
		// the values saved by onPause are used, defaulting to an empty PLAIN stop, which clears
		// the field.
		if (activityIntent.hasExtra(decryptString(32, 44, 45)) && activityIntent.hasExtra(decryptString(32, 40, 208)))
		{

			setStopField(CursorRecord.RecordKind.fromCode(activityIntent.getIntExtra(decryptString(32, 40, 208), CursorRecord.RecordKind.PLAIN.code)),
					activityIntent.getStringExtra(decryptString(32, 44, 45)), CursorRecord.StopField.START);
		}
		else
		{
			setStopField(CursorRecord.RecordKind.fromCode(mSettings.getInt(decryptString(32, 40, 208), CursorRecord.RecordKind.PLAIN.code)), mSettings.getString(decryptString(32, 44, 45), ""),
					CursorRecord.StopField.START);
		}
		if (ActSearch.this.getIntent().hasExtra(decryptString(32, 45, 113)) && activityIntent.hasExtra(decryptString(32, 41, 168)))
		{
			setStopField(CursorRecord.RecordKind.fromCode(activityIntent.getIntExtra(decryptString(32, 41, 168), CursorRecord.RecordKind.PLAIN.code)),
					activityIntent.getStringExtra(decryptString(32, 45, 113)), CursorRecord.StopField.TARGET);
		}
		else
		{
			setStopField(CursorRecord.RecordKind.fromCode(mSettings.getInt(decryptString(32, 41, 168), CursorRecord.RecordKind.PLAIN.code)), mSettings.getString(decryptString(32, 45, 113), ""),
					CursorRecord.StopField.TARGET);
		}

	}

	/**
	 * A PLAIN kind, or JSON that fails to parse, leaves the text empty and the stop null. Passing
	 * PLAIN is therefore the way to clear a field.
	 */
	private void	setStopField(final CursorRecord.RecordKind fromCode, final String extraValue, final CursorRecord.StopField stopField)
	{
		JsonStringReader jsonStopReader = null;
		String stopFieldText = "";
		switch (fromCode)
		{
		case PLAIN:
			break;
		case JSON:
			try
			{
				final JsonStringReader parsedStopReader = new JsonStringReader(new JSONObject(extraValue));
				stopFieldText = parsedStopReader.getStringValue();
				jsonStopReader = parsedStopReader;
			}
			catch (final JSONException e)
			{
				// The returned string is discarded. Only the stack trace is output.
				decryptString(0, 17, 266);
				e.printStackTrace();
			}
		}
		// Any value other than START is treated as the target field.
		if (CursorRecord.StopField.START.equals(stopField))
		{
			startField.setText(stopFieldText);
			startStop = jsonStopReader;
		}
		else
		{
			targetField.setText(stopFieldText);
			targetStop = jsonStopReader;
		}
	}

	public void	btnAbfahrtszeitClick(final View view)
	{
		final Intent timeIntent = new Intent(ActSearch.this, OverlayZeitAuswahl.class);
		timeIntent.putExtra(decryptString(32, 47, -1), timeButton.getText());
		// Request code 53694 is what onActivityResult matches to apply the chosen time.
		startActivityForResult(timeIntent, 53694);
	}

	public void	edtStarthaltestelleClick(final View view)
	{
		final Intent stopsIntent = new Intent(ActSearch.this, ActHaltestellenAuswahl.class);
		stopsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		stopsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		stopsIntent.putExtra(decryptString(36, 36, 224), ((EditText) view).getText().toString());
		stopsIntent.putExtra(decryptString(36, 37, 26), CursorRecord.StopField.START.code);
		// The request codes 16992 and 63658 tell onActivityResult which field the picked stop
		// belongs to.
		startActivityForResult(stopsIntent, 16992);
	}

	public void	edtZielhaltestelleClick(final View view)
	{
		final Intent targetStopsIntent = new Intent(ActSearch.this, ActHaltestellenAuswahl.class);
		// 65536 and 131072 are FLAG_ACTIVITY_NO_ANIMATION and FLAG_ACTIVITY_REORDER_TO_FRONT, the
		// same flags the start-field handler sets.
		targetStopsIntent.addFlags(65536);
		targetStopsIntent.addFlags(131072);
		targetStopsIntent.putExtra(decryptString(36, 36, 224), ((EditText) view).getText().toString());
		targetStopsIntent.putExtra(decryptString(36, 37, 26), CursorRecord.StopField.TARGET.code);
		startActivityForResult(targetStopsIntent, 63658);
	}

	/**
	 * The text and the stop object are swapped together, so each field's text keeps matching its
	 * stop.
	 */
	public void	btnSwitchOrderClick(final View view)
	{
		final Editable backupField = startField.getText();
		final Object backupStop = startStop;
		startField.setText(targetField.getText());
		startStop = targetStop;
		targetField.setText(backupField);
		targetStop = backupStop;
	}

	public void	btnSearchEinzelnClick(final View view)
	{
		ServerApi.getInstance(this);
		// isOnline is checked only after getInstance has been given this activity.
		if (ServerApi.isOnline())
		{
			// Stops are only ever assigned by setStopField, so non-null here means
			// JsonStringReader, which the cast below relies on.
			if (startStop != null && targetStop != null)
			{
				// Compares the stops' JSON, so the same stop picked twice is caught.
				if (((JsonStringReader) startStop).json.toString().equals(((JsonStringReader) targetStop).json.toString()))
				{
					Toast.makeText(this, getResources().getString(R.string.start_und_zielhaltestellen_sind_die_gleichen_), Toast.LENGTH_SHORT).show();
					return;
				}

				final boolean isDeparture = departureArrivalToggle.isChecked();
				Long dateLong = Long.valueOf(departureDate.getTime()); // Milliseconds seit 1970
				// The -1 marker set in onCreate means no time was chosen, so the current time is
				// used.
				if (dateLong.longValue() == -1)
				{ // Wenn noch nicht gesetzt!
					dateLong = new Date().getTime();
				}
				final Intent connectionsIntent = new Intent(ActSearch.this, ActConnections.class);
				if (startStop instanceof JsonStringReader && targetStop instanceof JsonStringReader)
				{
					// Departure is sent as 1 and arrival as 0. Milliseconds become fractional
					// seconds, e.g. 1500 ms becomes 1.5.
					final ValueRecord valueObj = new ValueRecord((JsonStringReader) startStop, (JsonStringReader) targetStop, Integer.valueOf(isDeparture ? 1 : 0),
							Double.valueOf(dateLong.longValue() / 1000.0));
					final String intentExtra = valueObj.json.toString();
					connectionsIntent.putExtra(decryptString(43, 41, 183), 0);
					connectionsIntent.putExtra(decryptString(43, 36, 135), intentExtra);
				}
				startActivity(connectionsIntent);
				// Recent stops and the connection are recorded only for searches that passed every
				// check above.
				saveRecentConnection();
				return;
			}
			// Reached when either stop is missing, including stops typed as plain text.
			Toast.makeText(this, getResources().getString(R.string.empty_search), Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, getResources().getString(R.string.keine_internetverbindung), Toast.LENGTH_SHORT).show();
	}

	/** Stores that the hint dialog is not to be shown again. */
	public static void	skipHintDialog(final ActSearch act)
	{
		// commit writes synchronously, so a new screen created right afterwards already reads
		// false. Its boolean result is ignored.
		act.getSharedPreferences(decryptString(30, 40, 248), MODE_PRIVATE).edit().putBoolean(decryptString(46, 49, 346), false).commit();
	}

	// ################### ACTIVITY RESULTS #####################################

	@Override
	protected void	onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == 16992 && resultCode == RESULT_OK)
		{
			// Both the value and the kind must be present. Otherwise the field keeps its current
			// stop.
			if (data.hasExtra(decryptString(36, 38, 8)) && data.hasExtra(decryptString(36, 43, 155)))
			{
				setStopField(CursorRecord.RecordKind.fromCode(data.getIntExtra(decryptString(36, 43, 155), CursorRecord.RecordKind.PLAIN.code)),
						data.getStringExtra(decryptString(36, 38, 8)), CursorRecord.StopField.START);
			}
		}
		else if (requestCode == 63658 && resultCode == RESULT_OK)
		{
			if (data.hasExtra(decryptString(36, 38, 8)) && data.hasExtra(decryptString(36, 43, 155)))
			{
				setStopField(CursorRecord.RecordKind.fromCode(data.getIntExtra(decryptString(36, 43, 155), CursorRecord.RecordKind.PLAIN.code)),
						data.getStringExtra(decryptString(36, 38, 8)), CursorRecord.StopField.TARGET);
			}
		}
		else if (requestCode == 53694 && resultCode == RESULT_OK)
		{
			if (data.hasExtra(decryptString(32, 47, -1)))
			{
				timeButton.setText(data.getStringExtra(decryptString(32, 47, -1)));
				// A missing time extra sets 0 rather than the -1 marker, so the search would use
				// the epoch instead of now.
				departureDate.setTime(data.getLongExtra(decryptString(32, 46, 198), 0L));
			}
		}
		// The superclass is called for every request code, including ones this method ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void	onPause()
	{
		// These activity-private preferences are the same ones onCreate reads when no launch
		// extras are given.
		final SharedPreferences.Editor mPrefEditor = getPreferences(MODE_PRIVATE).edit();
		if (startStop instanceof JsonStringReader)
		{ // Schon ausgewählte Haltestelle behalten.

			mPrefEditor.putString(decryptString(32, 44, 45), ((JsonStringReader) startStop).json.toString());
			mPrefEditor.putInt(decryptString(32, 40, 208), CursorRecord.RecordKind.JSON.code);
		}
		else
		{
			// A non-JSON stop is saved as an empty PLAIN value, so the next onCreate clears the
			// field instead of keeping stale text.
			mPrefEditor.putString(decryptString(32, 44, 45), "");
			mPrefEditor.putInt(decryptString(32, 40, 208), CursorRecord.RecordKind.PLAIN.code);
		}
		if (targetStop instanceof JsonStringReader)
		{
			mPrefEditor.putString(decryptString(32, 45, 113), ((JsonStringReader) targetStop).json.toString());
			mPrefEditor.putInt(decryptString(32, 41, 168), CursorRecord.RecordKind.JSON.code);
		}
		else
		{
			mPrefEditor.putString(decryptString(32, 45, 113), "");
			mPrefEditor.putInt(decryptString(32, 41, 168), CursorRecord.RecordKind.PLAIN.code);
		}
		mPrefEditor.commit();
		super.onPause();
	}

	/**
	 * Running deltas that decryptString sums into byte strings. Each call reads a slice that
	 * starts at its own startIndex.
	 */
	private static final byte[]	encodedData	= new byte[]
												{ 109, 2, 99, 82, 21, -2, 0, -15, 0, -3, 13, 6, 13, 7, 8, -13, 11, 8, -19, -11, 21, 16, 4, -7, 10, -35, 21, 10, -3, 0,
			19, 7, 8, -13, 11, 8, -19, -25, 35, 3, -3, 22, -7, 10, -42, 45, 3, -49, 51, 4, 1, 18, -31, 35, -17, 19, 4, -2, 7, -5, -1, 11, 27, 13, 10, -13, 16,
			3, -13, 9, 2, -5, 11, -13, 17, -11, 14, -6, -67, 46, -1, 4, -4, -35, 33, -29, 35, 15, -8, -34, 42, 27, 13, 10, -13, 16, 3, -13, 9, 2, -5, 11, -13,
			18, -11, 10, -3, 0, 19, -19, 23, 7, -7, -9, -67, 31, -27, 33, 1, 18, -24, 17, -2, 9, 6, 7, -5, -1, 11, 27, 13, 10, -13, 16, 3, -13, 9, 2, -5, 11,
			-13, 19, -15, 14, -12, -24, 3, -3, 20, 20, -2, 19, -13, 7, -23, 21, 10, -3, 0, 19, 7, 8, -13, 11, 8, -19, -21, 45, 3, -30, 39, -7, -9, 1, 18, -24,
			17, -2, 9, 6, 7, -5, -1, 11, -30, 39, -7, -9, -13, 19, -15, 14, -12, -10, 20, -2, 19, -13, 7, -18, 39, -7, -9, 21, -2, 0, -15, 0, -25, 31, 21, 3, -6,
			1, 18, -31, 35, -17, 19, 4, -2, 7, -5, -1, 11, -30, 39, -7, -9, 7, 8, -13, 11, 8, -19, -25, 35, 3, -3, 22, -7, 10, -42, 45, 3, -30, 19, 21, -2, 12,
			-3, -37, 4, 14, 0, -61, 60, 3, 0, 3, 11, -65, 65, 14, -73, 72, 0, -15, 18, 12, -3, 47, 2, -1, 5, -80, 75, 7, -76, 73, 0, 17, 2, -9, 7, -5, -69, 81,
			-11, 10, -3, 0, 19, -82, 72, 14, -1, 0, -75, 44, 11, -2, 1, -44, 53, 35, 0, -7, 7, -5, 29, 23, -5, 5, -7, 13, -19, 25, -5, 1, -35, -3, -5, 4, -29,
			35, 15, -8, -34, 40, 29, 23, -5, 5, -7, 13, -19, 17, -11, 4, 7, -29, -3, -5, 4, 29, 23, -5, 5, -7, 13, -9, 9, 10, -45, 35, 7, 8 };

	// Rebuilds an obfuscated string by summing the deltas stored in encodedData.
	private static String	decryptString(final int offset, final int length, final int startIndex)
	{

		// Builds 57 - length bytes; for length 45 that gives 12. The first byte is 69 + offset,
		// and each later byte adds encodedData[i] - 2 to the one before. The reads start at index
		// 5 + startIndex, so startIndex -1 starts at index 4.
		int decEntryIndex = 0;
		int decryptKey = 69 + offset;
		int dataByteIndex = 4 + startIndex;
		final byte[] decryptedEntries = new byte[57 - length];
		while (true)
		{
			dataByteIndex++;
			decryptedEntries[decEntryIndex] = (byte) decryptKey;
			if (decEntryIndex == decryptedEntries.length - 1)
			{
				break;
			}
			decEntryIndex++;
			decryptKey = decryptKey + encodedData[dataByteIndex] - 2;
		}
		// The high-byte-0 constructor maps each byte to a char in the range 0 to 255. intern
		// returns the shared instance for equal strings.
		return new String(decryptedEntries, 0).intern();
	}
}
