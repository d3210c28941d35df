package unnamed;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import com.cyviria.my.traq.ActOrderBase;
import com.cyviria.my.traq.R;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * A card held to the device, kept by the tag it was discovered with.
 */
public final class Card {

	/** What a CardTask does with the card. */
	public enum Operation {
		/** Writes the ordered season tickets onto the card. */
		INITIALIZE
	}

	public final Tag tag;

	public Card(Tag tag) {
		this.tag = tag;
	}

	/**
	 * Reads the card or writes to it, as it was made. Made with a ResultCallback, it reads the
	 * card's application, its transaction log and the entitlements it names, and hands them to the
	 * callback as one ParcelablePayload. Made with an order, it writes the season tickets of the
	 * order to the card through IsoDepCard: reads the card's application, books each ticket with the
	 * server (ServerApi.fetchTrip) and only for a booked one writes one block (the connection as the
	 * server sent it) and marks the ticket bought. The callback shows the progress and the end: the
	 * card or what it holds on success, the lost-card dialog when the card leaves the field, else
	 * the error; a booking that fails shows BuyBarcodeTask's texts and leaves the card unwritten.
	 */
	public final class CardTask extends AsyncTask<Void, Integer, Object> {
		/** Steps of a read: the application, the transactions, the entitlements. */
		private static final int STEPS = 3;
		private final Tag cardTag;
		private final ResultCallback readCallback;
		private final ActOrderBase owner;
		private final ArrayList orders;
		private final NfcWriteCallback callback;
		private final Operation operation;
		private final String message;
		/** Why the server booked no ticket, as BuyBarcodeTask words it; null while nothing failed. */
		private String errorTitle;
		private String errorMessage;

		/**
		 * Read mode. Every write field stays null, and readCallback being non-null selects this
		 * mode in each step.
		 */
		public CardTask(Tag tag, ResultCallback callback) {
			this.cardTag = tag;
			this.readCallback = callback;
			this.owner = null;
			this.orders = null;
			this.callback = null;
			this.operation = null;
			this.message = null;
		}

		public CardTask(Tag tag, ActOrderBase owner, ArrayList orders, NfcWriteCallback callback, Operation operation,
				String message) {
			this.cardTag = tag;
			this.readCallback = null;
			this.owner = owner;
			this.orders = orders;
			this.callback = callback;
			this.operation = operation;
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			if (readCallback != null) {
				// Tells the callback the read has STEPS steps.
				readCallback.onProgress(Card.this, STEPS);
				return;
			}
			callback.onWriteBegin();
			callback.showWriteProgress(orders.size(), message);
		}

		@Override
		protected Object doInBackground(Void... none) {
			if (readCallback != null) {
				try {
					// IsoDep.get gives null for a tag without IsoDep. The connect call then
					// throws, and the catch hands that on as the error.
					IsoDep isoDep = IsoDep.get(cardTag);
					isoDep.connect();
					try {
						return read(new IsoDepCard(isoDep));
					} finally {
						isoDep.close();
					}
				} catch (Exception e) {
					// Errors are returned as the result rather than thrown; onPostExecute sorts
					// them by type.
					return e;
				}
			}
			IsoDep isoDep = IsoDep.get(cardTag);
			// The database is opened before connecting, so the finally block closes both whichever
			// step fails.
			SQLiteDatabase db = new DatabaseHelper(owner.getApplicationContext()).getWritableDatabase();
			try {
				isoDep.connect();
				IsoDepCard card = new IsoDepCard(isoDep);
				CardApplication application = new CardApplication(card.selectAndRead());
				// Only INITIALIZE writes anything. Any other operation writes nothing and ends as
				// a success.
				for (int i = 0; i < orders.size() && operation == Operation.INITIALIZE; i++) {
					CartItem order = (CartItem) orders.get(i);
					// booked for BuyBarcodeTask's owner and role, with the card's next transaction
					// as check-in/check-out counts it
					JsonRecordReader booking;
					try {
						ServerApi.getInstance(owner);
						// Booked with the application's next transaction number, for example
						// counter 41 gives 42. The counter is read once, before the loop, so every
						// ticket in the order gets the same number.
						booking = ServerApi.fetchTrip(new JsonPayload(0L, 35059, (byte) 2, null,
								application.\u02ce().\u02ca().\u02ca() + 1L, null, null), order.getPayload());
					} catch (IOException io) {
						errorTitle = owner.getString(R.string.netw_err);
						errorMessage = String.format(owner.getString(R.string.serv_acc_err), io.getClass().toString(), io.getMessage());
						// The early return leaves a null result with errorMessage set.
						// onPostExecute checks errorMessage first, so this is not taken as
						// success.
						return null;
					} catch (JSONException e) {
						errorTitle = owner.getString(R.string.json_prot_err);
						errorMessage = String.format(owner.getString(R.string.no_valid_data_serv), e.getClass().toString(), e.getMessage());
						return null;
					}
					try {
						// A booking type other than 0 means the server booked no ticket.
						if (booking.getType() != 0) {
							errorTitle = owner.getString(R.string.error);
							errorMessage = owner.getString(R.string.std_err_try_again);
							return null;
						}
						// The block written is the connection's JSON in UTF-8, handed to
						// writeBlock as a hex string.
						byte[] ticket = order.getPayload().json.toString().getBytes(StandardCharsets.UTF_8);
						if (!card.writeBlock(ByteUtils2.toHexString(ticket))) {
							// A refused write ends the loop. Tickets written before it stay
							// bought.
							throw new ErrorCodeException(owner.getString(R.string.karte_schreiben_abgelehnt), (short) 0);
						}
						// The item is marked bought and saved only after its block is on the card.
						order.setStatus(CartItem.STATUS_BOUGHT);
						db.update(CartItem.TABLE, order.toContentValues(), CartItem.SELECTION_BY_ID,
								new String[] { order.getId().toString() });
					} finally {
						// the server's session is reported back, booked or not
						ServerApi.fetchConfig(new JsonRecordBuilder(booking.getId(), 35059, (byte) 2));
					}
					// Progress counts the tickets written so far: 1 after the first.
					publishProgress(i + 1);
				}
				return null;
			} catch (Exception e) {
				return e;
			} finally {
				db.close();
				try {
					isoDep.close();
				} catch (IOException e) {
					// the card is gone already
				}
			}
		}

		private ParcelablePayload read(IsoDepCard card) throws Exception {
			CardApplication application = new CardApplication(card.selectAndRead());
			publishProgress(1);
			// The log's records are read until the card answers that there is no next one.
			ArrayList<TransactionRecord3> transactions = new ArrayList<TransactionRecord3>();
			try {
				// n is a byte, so after 127 it wraps to -128 and the loop stops: at most 127 log
				// records are read.
				for (byte n = 1; n > 0; n++) {
					transactions.add(new TransactionRecord3(card.readBinary((byte) 0xF0, (byte) 2, (byte) 0xE5, n)));
				}
			} catch (ErrorCodeException endOfLog) {
				// no record n
			}
			publishProgress(2);
			// Each instance number the application names is one entitlement record; the
			// directory's entry with that pointer tells which.
			ArrayList<Serializable> entitlements = new ArrayList<Serializable>();
			// Instance 0 is skipped. Each instance reads at most one record (the break), and an
			// instance with no directory entry reads none.
			for (byte instance : application.\u02cf().authorityInstance.getBytes()) {
				for (EntitlementBase entry : application.\u141d()) {
					if (instance != 0 && entry.\u02ca().pointer.byteValue() == instance) {
						ByteBuffer record = card.readBinary((byte) 0xF0, (byte) 2, (byte) 0xE8, instance);
						entitlements.add(new Entitlement(record));
						break;
					}
				}
			}
			publishProgress(STEPS);
			return new ParcelablePayload(application, transactions, entitlements);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (readCallback != null) {
				readCallback.onUpdate(progress);
			} else {
				callback.updateWriteProgress("", progress);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (readCallback != null) {
				// onFinish comes before the result, error or tag-lost callback.
				readCallback.onFinish();
				// TagLostException is tested before the general Exception case, because it is one
				// too.
				if (result instanceof TagLostException) {
					readCallback.onStart();
				} else if (result instanceof Exception) {
					readCallback.onError((Exception) result);
				} else {
					readCallback.onResult((ParcelablePayload) result);
				}
				return;
			}
			callback.onWriteFinished();
			// Checked before the null result, because a failed booking also returns null.
			if (errorMessage != null) {
				// as BuyBarcodeTask ends: the cart shows what is left, then why the booking failed
				owner.onOrderFinished();
				new AlertDialog.Builder(owner).setTitle(errorTitle).setMessage(errorMessage).setPositiveButton(R.string.ok, null)
						.show();
			} else if (result == null) {
				callback.onWriteCard(Card.this);
			} else if (result instanceof TagLostException) {
				callback.showCardLostDialog();
			} else {
				callback.onWriteError((Exception) result);
			}
		}
	}
}
