package unnamed;

/**
 * Receives the steps of reading a card, the read-side twin of NfcWriteCallback.
 */
public interface ResultCallback {

	/** The read begins; the progress runs up to the given number of steps. */
	void onProgress(Card card, Integer maximumNumberOfBlocks);

	/** The read has come to the given step. */
	void onUpdate(Integer... progress);

	/** The card went away during the read. */
	void onStart();

	/** The read has ended, whatever its outcome; called before the outcome. */
	void onFinish();

	/** The card could not be read. */
	void onError(Exception error);

	/** What the card holds. */
	void onResult(ParcelablePayload payload);
}
