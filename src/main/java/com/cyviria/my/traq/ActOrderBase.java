/*
 * Base activity for placing orders and reading NFC cards. BuyBarcodeTask sends cart items to the
 * server in the background, saves a local record for the first item the server accepts, and
 * reports the outcome in a dialog or toast. startNfcScan enables foreground dispatch and shows a
 * progress dialog; onNewIntent then starts an INITIALIZE Card task, but only while that dialog is
 * showing. The items and orders lists are shared with those tasks. Subclasses implement
 * onOrderFinished, which the task calls when it finishes or is cancelled. Some string arguments
 * are built at run time by the private decodeString helpers.
 */
package com.cyviria.my.traq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

import unnamed.CartItem;
import unnamed.BookingResponse;
import unnamed.Card;
import unnamed.CancelClickListener;
import unnamed.CancelDialogListener;
import unnamed.DatabaseHelper;
import unnamed.JsonDataHolder;
import unnamed.JsonRecordBuilder;
import unnamed.NfcDispatchHandler;
import unnamed.NfcHelper;
import unnamed.ServerApi;
import unnamed.StoredRecord;

public abstract class ActOrderBase extends BottomActionActivity {
	private static final byte[] strTable = new byte[] {69, -35, 59, -80, -12, 11, -13, 4, 7, 6, 55, -63, 9, 4, 54, -54, -18, 5, 3, 18,
		52, -37, 20, -5, -9, -16, -1, 16, 70, -64, -19, 16, 71, -42, -21, -16, -1, 16, 56, 1, 1, -38, -10, 1, 16,
		70, -71, 8, -10, -7, 16, -8, 79, -50, -21, 5, 70, -40, -30, -9, 14, 70, -42, -21, -16, -1, 16, 70, -64, -12,
		79, -67, 4, -17, 84, -38, -29, -12, -113, 113, 73, 13, -84, 9, 78, -67, -4, 5, 70, -33, -34, -12, 14, 3, -4,
		-11, 12, 3, -13, 8, 8, 72, -89, 6, 86, -82, 17, -4, -9, 14, -3, 8, -2, -8, 78, -12, 11, -13, 4, 7, 6, 55,
		-63, 9, 4, 54, -50, -1, -16, 12, -5, 2, 65, -37, 16, 3, -4, -22, 28, -4, -9, 17, -11, -6, 18, -12, 14, 2};

	private Card tagHandle;
	public final ArrayList<CartItem> items = new ArrayList<CartItem>();
	public final ArrayList<CartItem> orders = new ArrayList<CartItem>();
	private ProgressDialog progressDialog;
	/**
	 * Starts at 0, meaning no scan has happened yet. onNewIntent sets it to the current time in
	 * milliseconds for every intent with the matching action, even when no card task is started.
	 */
	private Long lastScanTime = 0L;
	public NfcHelper nfcState;

	public static Long getLastScanTime(ActOrderBase nfcActivity) {
		return nfcActivity.lastScanTime;
	}

	/**
	 * Calls run in this order: onPreExecute shows the wait dialog, doInBackground runs sendOrder
	 * off the UI thread, then either onPostExecute or onCancelled dismisses the dialog and calls
	 * owner.onOrderFinished.
	 */
	public final class BuyBarcodeTask extends AsyncTask<CartItem, Void, Boolean> {
		private static final byte[] strTable = new byte[] {18, 19, -10, 124, -6, 24, -5, 18, 16, 1, 28, 4, 4, 10, 28, -4, 23, 0, 12, 25,
			21, 6, -28, 13, 7};
		private static int tableOffset = 39;

		private ProgressDialog waitDialog;
		private ActOrderBase owner;
		/**
		 * errorTitle and errorMessage are written by sendOrder on the background thread and read
		 * in onPostExecute. While null, the dialog falls back to generic resource strings.
		 */
		private String errorTitle;
		private String errorMessage;

		@Override
		protected final Boolean doInBackground(final CartItem[] items) {
			return sendOrder(items);
		}

		@Override
		protected final void onPostExecute(final Boolean status) {
			// On false, an alert shows the stored error, or the defaults. On true, a success toast
			// appears only when owner.orders is empty.
			owner.onOrderFinished();
			waitDialog.dismiss();
			if (!status){
				new AlertDialog.Builder(owner).
				setTitle(errorTitle != null ? errorTitle : owner.getResources().
						getString(R.string.error)).setMessage(errorMessage != null ?
								errorMessage: owner.getResources().getString(R.string.std_err_try_again)).
								setPositiveButton(decodeString(strTable[24] + 1, strTable[17], tableOffset).intern(), null).show();
			}
			else{
				if (owner.orders.isEmpty())
				Toast.makeText(owner, owner.getResources().getString(R.string.success_bc), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(status);
		}

		public BuyBarcodeTask() {
			super();
			this.waitDialog = null;
			this.errorTitle = null;
			this.errorMessage = null;
			owner = ActOrderBase.this;
		}

		/**
		 * Builds a JSON object with two fields for each item and books it with the item's payload.
		 * On the first response whose byte value is 0, it inserts a record, stores the new row id
		 * on the item, sets status 2, updates the item's row by id and returns true, so later
		 * items are not sent. An empty array, cancellation, or no accepted item all give false.
		 * The database is closed on every path.
		 */
		private Boolean sendOrder(final CartItem[] orders) {
			final SQLiteDatabase write = new DatabaseHelper(owner.getApplicationContext()).getWritableDatabase();
			try {
				for (final CartItem order : orders) {
					// Cancellation is checked only between items, so a request already in flight
					// runs to completion.
					if (isCancelled()) {
						break;
					}
					Integer bc = 35059;
					final JsonDataHolder object = new JsonDataHolder();
					try {
						try {
							object.json.put(JsonDataHolder.decodeString(JsonDataHolder.strTable[22], JsonDataHolder.strTable[22] | 35,
									JsonDataHolder.strTable[22]).intern(), bc);
						}
						catch (JSONException e) {
							// Rethrowing as RuntimeException sends a failed put to the generic
							// Exception handler below.
							throw new RuntimeException(JsonDataHolder.decodeString(JsonDataHolder.strTable[13],
									JsonDataHolder.strTable[13] | 28, 23).intern() + e.getMessage());
						}
						Byte orderStatusId = (byte) 2;
						try {
							object.json.put(JsonDataHolder.decodeString(JsonDataHolder.strTable[22], JsonDataHolder.strTable[22],
									-JsonDataHolder.strTable[31]).intern(), orderStatusId);
						}
						catch (JSONException e) {
							throw new RuntimeException(JsonDataHolder.decodeString(JsonDataHolder.strTable[13],
									JsonDataHolder.strTable[13] | 28, 23).intern() + e.getMessage());
						}

						BookingResponse responseObject = null;
						try {
							ServerApi.getInstance(owner);
							responseObject = ServerApi.fetchBooking(object, order.getPayload());

							// A byte value other than 0 sets no error; the loop moves on, and a
							// later error or the default text decides what the dialog says.
							if (responseObject.getByteValue() == 0) {
								final StoredRecord record = new StoredRecord(
										responseObject.getStringValue());
								// insertOrThrow raises an exception if the insert fails, which the
								// generic handler catches. The finally block below still runs
								// first.
								order.setRecordId(write.insertOrThrow(decodeString(tableOffset & 10, (tableOffset & 10) | 9,
										strTable[20] - 1).intern(), null, record.toContentValues()));
								order.setStatus(2);
								write.update(decodeString(strTable[17], strTable[17] | 20, strTable[17]).intern(),
										order.toContentValues(), decodeString(-strTable[6], strTable[11], strTable[16]).intern(),
										new String[] {order.getId().toString()} );
								return true;
							}
						}
						finally {
							// a transaction id issued by the server is always reported back, also after a failure
							if ((responseObject != null) && (responseObject.getLongValue() != null)
									&& (responseObject.getLongValue() != 0)) {
								// Because this finally block runs before the return above, a
								// successful booking also reports its transaction id, together
								// with bc and status 2.
								JsonRecordBuilder jsonRecordBuilder = new JsonRecordBuilder(
										responseObject.getLongValue(), bc, (byte) 2);
								ServerApi.getInstance(owner);
								ServerApi.fetchConfig(jsonRecordBuilder);
							}
						}
					}
					catch (IOException io) {
						// Errors are recorded and the loop moves on to the next item, so only the
						// last failure's title and message reach the dialog.
						errorMessage = owner.getResources().getString(R.string.serv_comm_err);
						errorTitle = owner.getResources().getString(R.string.netw_err);
						errorMessage = String.format(owner.getResources().getString(R.string.serv_acc_err), io.getClass().toString(), io.getMessage());
					}
					catch (JSONException e) {
						errorMessage = owner.getResources().getString(R.string.json_parse_error);
						errorTitle = owner.getResources().getString(R.string.json_prot_err);
						errorMessage = String.format(owner.getResources().getString(R.string.no_valid_data_serv), e.getClass().toString(), e.getMessage());
					}
					catch (Exception e) {
						errorMessage = owner.getResources().getString(R.string.vtst_err);
						errorTitle = owner.getResources().getString(R.string.std_err);
						errorMessage = String.format(owner.getResources().getString(R.string.std_err_reg), e.getClass().toString(), e.getMessage());
					}
				}
			}
			finally {
				write.close();
			}
			return false;
		}

		@Override
		protected final void onCancelled() {
			// Runs instead of onPostExecute after cancel, for example from the wait dialog's abort
			// button or its cancel listener.
			owner.onOrderFinished();
			waitDialog.dismiss();
			Toast.makeText(owner, owner.getResources().getString(R.string.canceled_bc), Toast.LENGTH_LONG).show();
			super.onCancelled();
		}

		@Override
		protected final void onPreExecute() {
			waitDialog = new ProgressDialog(owner);
			waitDialog.setCancelable(true);
			waitDialog.setTitle(owner.getResources().getString(R.string.pls_wait));
			waitDialog.setMessage(owner.getResources().getString(R.string.do_buy_barcode));
			waitDialog.setIndeterminate(true);
			// The abort button and the cancel listener both receive this task, which lets them
			// cancel it.
			waitDialog.setButton((CharSequence)owner.getResources().getString(R.string.abort), new CancelClickListener(this));
			waitDialog.setOnCancelListener(new CancelDialogListener(this));
			waitDialog.show();
			super.onPreExecute();
		}

		/**
		 * Builds a string of 10 - lengthKey bytes. The first byte is 118 - valueKey, and each next
		 * byte is the previous one plus strTable[index] minus 11, with index starting at 24 -
		 * offsetKey. String(byte[], 0) turns each byte into a char from 0 to 255.
		 */
		private static String decodeString(int lengthKey, int offsetKey, int valueKey){
			byte[] table = strTable;
			int pos = -1;
			byte[] out = new byte[10 - lengthKey];
			int value = 118 - valueKey;
			int index = 23 - offsetKey;
			int last = out.length - 1;
			while(true){
				pos++;
				index++;
				out[pos] = (byte)value;
				if(pos == last)
					return new String(out, 0);
				value = (table[index] + value) - 11;
			}
		}
	}

	/**
	 * With no adapter, only a toast appears. Otherwise foreground dispatch is enabled, so tag
	 * intents reach onNewIntent. If NFC is switched off, a settings dialog appears; if it is on, a
	 * cancelable progress dialog appears, and onNewIntent waits for it.
	 */
	public final void startNfcScan() {
		if (nfcState.nfcAdapter == null) {
			Toast.makeText(this, this.getResources().getString(R.string.no_nfc_dev), Toast.LENGTH_SHORT).show();
		}
		else {
			if (nfcState.nfcAdapter != null) {
				nfcState.nfcAdapter.enableForegroundDispatch(nfcState.activity, nfcState.pendingIntent,
						nfcState.intentFilters, nfcState.techLists);
			}
			if (!(nfcState.nfcAdapter != null && nfcState.nfcAdapter.isEnabled())) {
				nfcState.showNfcDisabledDialog();
			}
			else{
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(decodeString(91, -strTable[34], strTable[38] + 1).intern());
				progressDialog.setMessage(decodeString(strTable[80] + 1, strTable[39] - 1, strTable[39] - 1).intern());
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Only intents whose action matches the decoded string are handled here; all others go to
		// super.
		if (decodeString(strTable[39] - 1, (strTable[39] - 1) | 31, 41).intern().equals(intent.getAction())) {
			lastScanTime = System.currentTimeMillis();
			Tag tag = (Tag)intent.getParcelableExtra(decodeString(111, 31, strTable[14]).intern());
			// A tag scanned before startNfcScan, or after the progress dialog was cancelled, only
			// updates lastScanTime.
			if (progressDialog != null && progressDialog.isShowing()) {
				this.tagHandle = new Card(tag);
				if (Arrays.equals(this.tagHandle.tag.getId(), tag.getId())) {
					progressDialog.dismiss();
					// The card task initializes the card with the orders list. NfcDispatchHandler
					// receives the results.
					this.tagHandle.new CardTask(this.tagHandle.tag, ActOrderBase.this,
							orders, new NfcDispatchHandler(ActOrderBase.this, this), Card.Operation.INITIALIZE, getString(R.string.initialisierung_))
					.execute(new Void[0]);
				}
			}
		}
		else{
			super.onNewIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Is called when the order task has finished or was cancelled.
	 */
	public abstract void onOrderFinished();

	/**
	 * Builds a string of 75 - lengthKey bytes. The first byte is value + 66, and each next byte is
	 * the previous one minus strTable[offset] plus 1, with offset starting at 115 minus the
	 * argument.
	 */
	private static String decodeString(int offset, int value, int lengthKey){
		byte[] table = strTable;
		int pos = 0;
		byte[] out = new byte[75 - lengthKey];
		value += 66;
		offset = 115 - offset;
		int last = (-1 + out.length) - pos;
		while(true){
			out[pos] = (byte)value;
			if(pos++ == last)
				return new String(out, 0);
			value = (value - table[offset]) + 1;
			offset++;
		}
	}

}
