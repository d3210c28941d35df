package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.cyviria.my.traq.DialogKontrolleTransaktionsliste;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds display rows for the dialog's transactions off the UI thread and caches the last list,
 * clearing superseded lists so stale entries are not shown.
 */
public final class TransactionListLoader extends AsyncTaskLoader {
	private static final byte[] encodedLabels = {59, 36, 14, -4, -11, 15, -33, -35, 5, 4, -6, 64, -64, -4, 3, -11, 15, -33, -35, 5, 4, -6, 64, -58, -3, -11, 15, -51, -23, 14, -1, -4, 12, -11, 2, -4, -11, 15, -41, -34, 3, -4, 4, 5, 5, 2, 9};
	private List<DialogKontrolleTransaktionsliste.Transaction> items;
	private DialogKontrolleTransaktionsliste dialog;


	public TransactionListLoader(final DialogKontrolleTransaktionsliste dialog, final FragmentActivity context) {
		super(context);
		this.dialog = dialog;
		}

	@Override
	// Runs on the UI thread
	public final void deliverResult(final Object data) {
		publishResult((List)data);
		}

	@Override
	// Runs on a worker thread
	public final Object loadInBackground() {
		final List<DialogKontrolleTransaktionsliste.Transaction> list = new ArrayList<DialogKontrolleTransaktionsliste.Transaction>();

		// Every record must carry its log part with a location of non-null number and
		// organisation, and a time; a null in any of these throws a NullPointerException on the
		// worker thread.
		for(final TransactionRecord3 tr : (ArrayList<TransactionRecord3>) DialogKontrolleTransaktionsliste.getRecords(dialog)) {
			final DialogKontrolleTransaktionsliste.Transaction t = this.dialog.new Transaction();

			// Only primary-type records get a kind-specific suffix after the amount; other records
			// show the amount alone.
			if(TransactionRecord3.TransactionType.CONTEXTUAL.equals(tr.transactionType))
				switch(tr.header.transactionType) {

					case 11	:
							t.label = String.valueOf(tr.reducedTransactionName) + decodeText(-encodedLabels[30], -encodedLabels[30] - 1, -encodedLabels[4]);
							break;
					case 12	:
							t.label = String.valueOf(tr.reducedTransactionName) + decodeText(encodedLabels[30] + 1, encodedLabels[30] + 1, encodedLabels[30] + 1);
							break;
					case 27:
							t.label = String.valueOf(tr.reducedTransactionName) + decodeText(encodedLabels[30] + 1, encodedLabels[30] + 1, encodedLabels[30] + 1 | 0b100000);
							break;
					default:
							t.label = String.valueOf(tr.reducedTransactionName) + decodeText(encodedLabels[30] + 1, encodedLabels[30] + 1, encodedLabels[30] + 1 | 0b10101);
						}
			else
				t.label = tr.reducedTransactionName;


			final Integer primaryId = tr.header.location.number;
			final Integer secondaryId = tr.header.location.organisation;
			// A matching course name wins; otherwise the code falls back to primary id plus the
			// stored value, and then to primary id plus secondary id.
			final CourseRecord cr = CourseRecord.findById(this.dialog.getActivity(), primaryId, secondaryId);

			if(cr != null)
				t.code = cr.getName();
			else {
				final StoredRecord2 src = StoredRecord2.loadById(this.dialog.getActivity(), secondaryId);

				if(src != null)
					t.code = new StringBuilder(primaryId.toString()).append(decodeText(-encodedLabels[4], -encodedLabels[30], -encodedLabels[4])).append((src.getStoredValue())).toString();
				else
					t.code = new StringBuilder(primaryId.toString()).append(decodeText(-encodedLabels[4], -encodedLabels[30], -encodedLabels[4])).append((secondaryId.toString())).toString();
				}

			t.text = DialogKontrolleTransaktionsliste.getDateFormat(this.dialog).format(tr.header.transactionTime.toDate());

			list.add(t);
			}

		return list;
		}

	@Override
	// Runs on the UI thread
	public final void onCanceled(final Object data) {
		// A cancelled load's list is cleared because it will never be delivered.
		final List<DialogKontrolleTransaktionsliste.Transaction> list = (List<DialogKontrolleTransaktionsliste.Transaction>)data;

		if(list != null && list.size() > 0) {
			list.clear();
			}
		}

	/**
	 * Delivers only while started; after a reset the incoming list is cleared and dropped instead
	 * of cached.
	 */
	private void publishResult(final List<DialogKontrolleTransaktionsliste.Transaction> results) {
		if (isReset()) {
			// The Loader has been reset; return ASAP
			if (results != null) {
			// Clear the data set received from a prior query
				results.clear();
				}

			return;
			}
		// Hold a reference to the old data
		final List<DialogKontrolleTransaktionsliste.Transaction> oldResults = this.items ;
		this.items = results;

		if (isStarted()) {
			// If the Loader is in a started state, deliver the results to the
			// client. The superclass method does this for you.
			super.deliverResult(results);
			}

		// Invalidate the old data set (which may differ from the applied one).
		if(oldResults != null && oldResults != results && oldResults.size() > 0) {
			oldResults.clear();
			}
		}

	@Override
	protected final void onReset() {
		super.onReset();
		// Cancels any running load before the cached list is cleared, so a finishing task cannot
		// publish into a reset loader.
		onStopLoading();

		// Clear the (old) data set prior to releasing it
		if(this.items != null && this.items.size() > 0) {
			this.items.clear();
			}

		this.items = null;
		}

	@Override
	// Runs on the UI thread
	protected final void onStartLoading() {
		if (this.items != null) {
			publishResult(this.items);
			}

		if(takeContentChanged() || this.items == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
			}
		}

	@Override
	// Runs on the UI thread
	protected final void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
		}

	// ============================================ private methods ============================================

	private static String decodeText(int shift, int skip, int limit) {
		// Output length is 12 - shift, so shift must stay below 12; reading starts at
		// encodedLabels[limit + 4].
		byte[] output = new byte[12 - shift];
		int input = limit + 4;
		int k = -1;
		int c = skip * 15 + 32;

		for(; ;) {
			k = k + 1;
			output[k] = (byte) c;

			if(k == output.length - 1) break;

			c = c + (2 + (-encodedLabels[input]));
			input = input + 1;
			}

		return new String(output, 0).intern();
		}
	}
