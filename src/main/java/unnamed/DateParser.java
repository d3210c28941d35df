package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the 8-character day-month-year dates of the barcode records (DatedRecord).
 */
public final class DateParser {

	/**
	 * Parses a date written as ddMMyyyy, e.g. 01022024 for 1 February 2024; null when the text is
	 * not such a date.
	 */
	public static Date parseDate(String text) {
		// A new format on each call, since SimpleDateFormat keeps state while parsing and is not
		// safe to share between threads.
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
		// Non-lenient, so 32012024 or 01132024 is rejected instead of rolling over into the next
		// month or year. The result is midnight in the device's default time zone.
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
