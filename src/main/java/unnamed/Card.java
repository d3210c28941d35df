package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import com.cyviria.my.traq.ActOrderBase;
import com.cyviria.my.traq.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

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
	 * Writes the season tickets of an order to the card through IsoDepCard: selects the card's
	 * application, writes one block per ticket (the connection as the server sent it) and marks each
	 * written ticket bought. The callback shows the progress and the end: the card on success, the
	 * lost-card dialog when the card leaves the field, else the error.
	 */
	public final class CardTask extends AsyncTask<Void, Integer, Exception> {
		private final Tag cardTag;
		private final ActOrderBase owner;
		private final ArrayList orders;
		private final NfcWriteCallback callback;
		private final Operation operation;
		private final String message;

		public CardTask(Tag tag, ActOrderBase owner, ArrayList orders, NfcWriteCallback callback, Operation operation,
				String message) {
			this.cardTag = tag;
			this.owner = owner;
			this.orders = orders;
			this.callback = callback;
			this.operation = operation;
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			callback.onWriteBegin();
			callback.showWriteProgress(orders.size(), message);
		}

		@Override
		protected Exception doInBackground(Void... none) {
			IsoDep isoDep = IsoDep.get(cardTag);
			SQLiteDatabase db = new DatabaseHelper(owner.getApplicationContext()).getWritableDatabase();
			try {
				isoDep.connect();
				IsoDepCard card = new IsoDepCard(isoDep);
				card.selectAndRead();
				for (int i = 0; i < orders.size() && operation == Operation.INITIALIZE; i++) {
					CartItem order = (CartItem) orders.get(i);
					byte[] ticket = order.getPayload().json.toString().getBytes(StandardCharsets.UTF_8);
					if (!card.writeBlock(ByteUtils2.toHexString(ticket))) {
						throw new ErrorCodeException(owner.getString(R.string.karte_schreiben_abgelehnt), (short) 0);
					}
					order.setStatus(CartItem.STATUS_BOUGHT);
					db.update(CartItem.TABLE, order.toContentValues(), CartItem.SELECTION_BY_ID,
							new String[] { order.getId().toString() });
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

		@Override
		protected void onProgressUpdate(Integer... written) {
			callback.updateWriteProgress("", written);
		}

		@Override
		protected void onPostExecute(Exception error) {
			callback.onWriteFinished();
			if (error == null) {
				callback.onWriteCard(Card.this);
			} else if (error instanceof TagLostException) {
				callback.showCardLostDialog();
			} else {
				callback.onWriteError(error);
			}
		}
	}
}
