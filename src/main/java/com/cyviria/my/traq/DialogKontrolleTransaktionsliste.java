/*
 * Shows, in a dialog, the card entries that belong to one selected transaction. newInstance stores
 * a payload and a list position in the argument bundle, and onCreate reads them back. onCreate
 * then walks the card list built by CardValidityChecker and keeps each entry whose reflectively
 * read key and number both equal those of the selected transaction, storing the matches in
 * records. onCreateDialog creates the adapter before starting loader 0, so onLoadFinished and
 * onLoaderReset always have an adapter to refill or clear. The bundle keys and the dialog title
 * are produced by decodeString from the shared encoded table.
 */
package com.cyviria.my.traq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ParcelablePayload;
import unnamed.CardValidityChecker;
import unnamed.ReflectionHelper;
import unnamed.TransactionRecord3;
import unnamed.TransactionListAdapter;
import unnamed.TransactionListLoader;

public class DialogKontrolleTransaktionsliste extends DialogFragment implements LoaderManager.LoaderCallbacks
{
	/**
	 * Created in onCreateDialog; both loader callbacks dereference it.
	 */
	private TransactionListAdapter adapter;
	/**
	 * Stays null until onCreate completes the matching loop, and is read from outside through
	 * getRecords.
	 */
	private ArrayList records = null;
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance();
	/**
	 * decodeString reads this as a run of byte deltas, and single entries are also used directly
	 * as seeds for its calls.
	 */
	private static final byte[] encoded = new byte[] { 78, 69, -23, 116, -13, 19, -15, 14, -12, 5, 5, 15, -11, 0, 7, 14, -9, 0, 16, -5, -5, 14, -40, 39, -8, 3, 21, 32, -15, 15, 7, -16, 12, 11, -9, 8, 1, -7, 11, -13, 19, -15, 14, -12, 17, -6, -1, -29, 31, 21, -17 };

	public DialogKontrolleTransaktionsliste()
	{
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		List list = (List) data;
		// Clearing before re-adding makes the adapter mirror only the latest load instead of
		// accumulating rows across reloads.
		this.adapter.clear();

		for (Transaction transaction : (List<Transaction>) list) {
			this.adapter.add(transaction);
		}
	}

	/**
	 * Static accessor for records; it returns null if onCreate has not yet run or has thrown.
	 */
	public static ArrayList getRecords(DialogKontrolleTransaktionsliste dialogKontrolleTransaktionsliste)
	{
		return dialogKontrolleTransaktionsliste.records;
	}

	public static DateFormat getDateFormat(DialogKontrolleTransaktionsliste dialogKontrolleTransaktionsliste)
	{
		return dialogKontrolleTransaktionsliste.dateFormat;
	}

	/**
	 * The two key expressions here must stay identical to those in onCreate, or the lookups there
	 * find nothing.
	 */
	public static DialogKontrolleTransaktionsliste newInstance(ParcelablePayload d, Integer pos)
	{
		DialogKontrolleTransaktionsliste f = new DialogKontrolleTransaktionsliste();

		Bundle args = new Bundle();

		args.putParcelable(decodeString(encoded[13], encoded[36], encoded[36]).intern(), d);
		args.putInt(decodeString(35, encoded[13], encoded[36]).intern(), pos);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);

			Bundle bundle = this.getArguments();
			// If no parcelable is stored under this key, getParcelable returns null and the next
			// access to input.extras fails.
			ParcelablePayload input = bundle.<ParcelablePayload> getParcelable(decodeString(encoded[13], encoded[36], encoded[36]).intern());
			int transactionIdx = bundle.getInt(decodeString(35, encoded[13], encoded[36]).intern());

			CardValidityChecker idx = new CardValidityChecker(getActivity(), input);
			// pos from newInstance selects the transaction whose identifier every card entry is
			// compared against.
			Object transaction = input.extras.get(transactionIdx);

			// resolve the identifier of the selected transaction through reflective getters
			Object transactionData;
			// Each reflective call is wrapped so that the exception thrown by the invoked method
			// itself, taken from the wrapper's cause, is the one propagated to the outer handler.
			try {
				transactionData = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(transaction, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object transactionRef;
			try {
				transactionRef = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(transactionData, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object targetId;
			try {
				targetId = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(transactionRef, null);
			} catch (Throwable e) {
				throw e.getCause();
			}

			ArrayList<TransactionRecord3> results = new ArrayList<TransactionRecord3>();

			// keep every card entry whose identifier matches the selected transaction
			Iterator iterator = idx.cardList.items.iterator();
			while (iterator.hasNext()) {
				TransactionRecord3 rec = (TransactionRecord3) iterator.next();
				Object recordId;

				// Identifier source by priority: the entitlement part (detail) first, then firstSource, then
				// secondSource; an entry with none of them is skipped.
				if (rec.detail != null) {
					Serializable serial = rec.detail;
					try {
						recordId = ReflectionHelper.lookup("\uff70").getMethod("\u02cb", null).invoke(serial, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
				} else if (rec.firstSource != null) {
					recordId = rec.firstSource.permissionId;
				} else if (rec.secondSource != null) {
					recordId = rec.secondSource.permissionId;
				} else {
					// An entry without any identifier source gets null here and is skipped by the
					// check below.
					recordId = null;
				}

				if (recordId != null) {
					Long targetKey;
					try {
						targetKey = (Long) ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", null).invoke(targetId, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Object recordKey;
					try {
						recordKey = ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", null).invoke(recordId, null);
					} catch (Throwable e) {
						throw e.getCause();
					}

					// Both parts must match: a target with key 5 and number 2 rejects a record
					// with key 5 and number 3, while key 5 and number 2 is added. Long.equals is
					// true only for a Long with the same value.
					if (targetKey.equals(recordKey)) {
						Integer targetNumber;
						try {
							targetNumber = (Integer) ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(targetId, null);
						} catch (Throwable e) {
							throw e.getCause();
						}
						Object recordNumber;
						try {
							recordNumber = ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(recordId, null);
						} catch (Throwable e) {
							throw e.getCause();
						}

						if (targetNumber.equals(recordNumber)) {
							results.add(rec);
						}
					}
				}
			}

			// Assigned only after the whole loop succeeds, so an exception anywhere leaves records
			// null.
			this.records = results;
		} catch (Throwable thrown) {
			// sneakyThrow itself throws the original throwable unchanged; the outer throw only
			// tells the compiler that this branch ends, which lets onCreate pass on checked
			// exceptions it cannot declare.
			throw DialogKontrolleTransaktionsliste.<RuntimeException> sneakyThrow(thrown);
		}
	}

	@Override
	public Loader<List<Transaction>> onCreateLoader(int id, Bundle args)
	{
		// The loader receives this fragment as well as the activity.
		return new TransactionListLoader(DialogKontrolleTransaktionsliste.this, getActivity());
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		this.adapter.clear();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		this.adapter = new TransactionListAdapter(DialogKontrolleTransaktionsliste.this, getActivity());
		LoaderManager lm = getLoaderManager();
		// Loader id 0 with no arguments; this runs after the adapter exists, so the callbacks it
		// triggers can fill it.
		lm.initLoader(0, null, this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null listener on the negative button only dismisses the dialog, and the adapter rows
		// are given no click handler.
		builder.setTitle(decodeString(encoded[32], encoded[36], encoded[13]).intern()).setNegativeButton(R.string.abort, null).setAdapter(this.adapter, null);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Row type that onLoadFinished adds to the adapter; as an inner class, each instance is tied
	 * to an enclosing fragment.
	 */
	public final class Transaction
	{
		private DialogKontrolleTransaktionsliste owner;

		public Transaction()
		{
		}

		public Transaction(DialogKontrolleTransaktionsliste fragment)
		{
			this.owner = fragment;
		}

		public String label;
		public String code;
		public String text;
	}

	/**
	 * Builds a string of 24 - 11 * lengthSeed bytes. The first byte is 84 + 28 * valueSeed, and
	 * each following byte adds encoded[++j] - 2 to the previous one, reading from index 39 -
	 * indexSeed onward. A lengthSeed of 2 gives two bytes; 3 or more gives a negative size and
	 * throws.
	 */
	private static String decodeString(final int indexSeed, final int lengthSeed, final int valueSeed)
	{
		final byte[] val = new byte[24 - 11 * lengthSeed];

		final int max = val.length - 1;
		int i = -1;
		int g = 84 + 28 * valueSeed;
		int j = 38 - indexSeed;

		while (true) {
			i++;
			val[i] = (byte) g;

			if (i == max) {
				break;
			}

			g = (g + encoded[++j]) + -2;
		}

		// This String constructor maps each byte to a char with high byte 0, so values span 0 to
		// 255 with no charset decoding.
		return new String(val, 0);
	}

	// rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
