/*
 * Decides, for each entry of a ParcelablePayload's extras list, whether it is within its validity
 * period and checkCardRecord reports false for it, and caches each answer by list position.
 * isWithinValidity walks the entry through chains of reflective getters to reach its start and end
 * dates, then asks checkCardRecord, which reads further values the same way and consults
 * LicenseStore. isSelected wraps isWithinValidity so callers need not declare Throwable. The cache
 * array is sized from the extras list at construction, so that list is expected to keep its size.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;
import java.util.Date;

/**
 * Check the validity of given entries, using a caching scheme.
 */
public final class CardValidityChecker {
	public final FragmentActivity activity;
	public final ParcelablePayload cardList;
	public Boolean isValid;
	private Boolean[] cache;

	public CardValidityChecker(FragmentActivity activity, ParcelablePayload list) {
		this.activity = activity;
		cardList = list;
		// One slot per extra, where null means not yet computed. Each entry is therefore evaluated
		// at most once, and later calls return the stored answer even after the clock has passed
		// its end date.
		cache = new Boolean[list.extras.size()];
	}

	public final boolean isWithinValidity(Serializable extra) throws Throwable {
		// The extra must be in the list: indexOf gives -1 otherwise, and the cache access then
		// throws ArrayIndexOutOfBoundsException.
		int index = cardList.extras.indexOf(extra);

		if (cache[index] == null) {
			Date now = new Date();
			// the reflective calls rethrow the cause of any failure
			Object entry;
			try {
				entry = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca").invoke(extra);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object details;
			try {
				details = ReflectionHelper.lookup("\u2071").getMethod("\u02cb").invoke(entry);
			} catch (Throwable e) {
				throw e.getCause();
			}
			FatDateTime validFrom;
			try {
				validFrom = (FatDateTime) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cf").invoke(details);
			} catch (Throwable e) {
				throw e.getCause();
			}
			boolean validRange;
			// Both bounds are strict: a start equal to now fails before(), and an end equal to now
			// fails after(). Example: valid from yesterday until tomorrow gives true, while a
			// start in the future skips the end lookup and gives false.
			if (validFrom.toDate().before(now)) {
				Object entry2;
				try {
					entry2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca").invoke(extra);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object details2;
				try {
					details2 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb").invoke(entry2);
				} catch (Throwable e) {
					throw e.getCause();
				}
				FatDateTime validUntil;
				try {
					validUntil = (FatDateTime) ReflectionHelper.lookup("\ufe7a").getMethod("\u141d").invoke(details2);
				} catch (Throwable e) {
					throw e.getCause();
				}
				validRange = validUntil.toDate().after(now);
			} else {
				validRange = false;
			}
			// The record check runs even when the range is already false, so its reflective
			// lookups and LicenseStore call happen for every uncached entry.
			boolean validRecord = checkCardRecord(extra);
			// Stores true only when the entry is in range and checkCardRecord is false; an entry
			// in range whose kind is 19 stores false.
			cache[index] = validRange && !validRecord;
		}
		return cache[index];
	}

	/**
	 * Whether the entry counts as chosen for the control: it lies within its validity and is not
	 * blocked. Failures are rethrown unchanged without being declared.
	 */
	public final boolean isSelected(Serializable extra) {
		try {
			return isWithinValidity(extra);
		} catch (Throwable e) {
			// The throw keyword only satisfies the compiler; rethrow throws by itself, so no value
			// is ever returned here.
			throw CardValidityChecker.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
	 * clause. The cast is erased at runtime, so the original checked or unchecked throwable
	 * propagates as it is.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Reads a Long, an Integer and two Shorts from the entry through reflective getter chains,
	 * fetching the entry and its intermediate objects again for each value. It returns true at
	 * once for kind 19, and otherwise returns the result of LicenseStore.hasLicenseRecord with a
	 * fixed first argument of 1. A null kind makes shortValue throw NullPointerException.
	 */
	public final boolean checkCardRecord(Serializable extra) throws Throwable {
		Object entry;
		try {
			entry = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca").invoke(extra);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object details;
		try {
			details = ReflectionHelper.lookup("\u2071").getMethod("\u02cb").invoke(entry);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object licenseInfo;
		try {
			licenseInfo = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca").invoke(details);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Long license;
		try {
			license = (Long) ReflectionHelper.lookup("\u02c6").getMethod("\u02ca").invoke(licenseInfo);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object entry2;
		try {
			entry2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca").invoke(extra);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object details2;
		try {
			details2 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb").invoke(entry2);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object licenseInfo2;
		try {
			licenseInfo2 = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca").invoke(details2);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Integer valid;
		try {
			valid = (Integer) ReflectionHelper.lookup("\u02c6").getMethod("\u02cb").invoke(licenseInfo2);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object entry3;
		try {
			entry3 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca").invoke(extra);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object recordInfo;
		try {
			recordInfo = ReflectionHelper.lookup("\u2071").getMethod("\u02ce").invoke(entry3);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Short number;
		try {
			number = (Short) ReflectionHelper.lookup("\ufe76").getMethod("\u02cb").invoke(recordInfo);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object entry4;
		try {
			entry4 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca").invoke(extra);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object recordInfo2;
		try {
			recordInfo2 = ReflectionHelper.lookup("\u2071").getMethod("\u02ce").invoke(entry4);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Short kind;
		try {
			kind = (Short) ReflectionHelper.lookup("\ufe76").getMethod("\u02ca").invoke(recordInfo2);
		} catch (Throwable e) {
			throw e.getCause();
		}
		// The || short-circuits, so LicenseStore is not consulted when kind is 19.
		return kind.shortValue() == 19
				|| LicenseStore.hasLicenseRecord(activity, Integer.valueOf(1), license, valid, number);
	}

}
