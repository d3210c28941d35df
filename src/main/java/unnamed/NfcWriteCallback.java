package unnamed;

/**
 * Interface for callbacks that handle the card writing process
 * and update the progress dialog.
 */
public interface NfcWriteCallback {
	/**
	 * Called when a write starts; the default handler does nothing.
	 */
	void onWriteBegin();

	/**
	 * Shows the progress dialog.
	 */
	void showWriteProgress(Integer maximumNumberOfBlocks, String message);

	/**
	 * Updates the progress dialog with a new message and progress value.
	 */
	void updateWriteProgress(String message, Integer... progress);

	/**
	 * Called when the writing process could not be carried out.
	 */
	void onWriteError(Exception error);

	/**
	 * Tells the user the card was removed during the write.
	 */
	void showCardLostDialog();

	/**
	 * Called after the writing process has terminated.
	 */
	void onWriteFinished();
	
	/**
	 * Hands over the card to be written.
	 */
	void onWriteCard(Card card);
}
