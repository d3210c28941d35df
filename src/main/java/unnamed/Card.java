package unnamed;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A card held to the device, kept by the tag it was discovered with.
 */
public final class Card {

	public final Tag tag;

	public Card(Tag tag) {
		this.tag = tag;
	}

	/**
	 * Reads the card's application, its transaction log and the entitlements it names, and hands
	 * them to the callback as one ParcelablePayload.
	 */
	public final class CardTask extends AsyncTask<Void, Integer, Object> {
		/** Steps of a read: the application, the transactions, the entitlements. */
		private static final int STEPS = 3;
		private final Tag cardTag;
		private final ResultCallback callback;

		public CardTask(Tag tag, ResultCallback callback) {
			this.cardTag = tag;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			callback.onProgress(Card.this, STEPS);
		}

		@Override
		protected Object doInBackground(Void... none) {
			try {
				IsoDep isoDep = IsoDep.get(cardTag);
				isoDep.connect();
				try {
					return read(new IsoDepCard(isoDep));
				} finally {
					isoDep.close();
				}
			} catch (Exception e) {
				return e;
			}
		}

		private ParcelablePayload read(IsoDepCard card) throws Exception {
			CardApplication application = new CardApplication(card.selectAndRead());
			publishProgress(1);
			// The log's records are read until the card answers that there is no next one.
			ArrayList<TransactionRecord3> transactions = new ArrayList<TransactionRecord3>();
			try {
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
			callback.onUpdate(progress);
		}

		@Override
		protected void onPostExecute(Object result) {
			callback.onFinish();
			if (result instanceof TagLostException) {
				callback.onStart();
			} else if (result instanceof Exception) {
				callback.onError((Exception) result);
			} else {
				callback.onResult((ParcelablePayload) result);
			}
		}
	}
}
