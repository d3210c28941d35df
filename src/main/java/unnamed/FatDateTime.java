package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Packed date and time in the 16-bit FAT-style layout, with year counted from 1990 rather than
 * 1980 and seconds held at 2-second resolution.
 */
public final class FatDateTime implements Serializable {

  private static final byte[] encodedKey = {
      1, 81, -8, 7, 7, -47, 38, 7, -24, 82, 7, 7, 7, -82, 47, 7, -7, 58, 7, -44, 64, 7
  };

  private static TimeZone timeZone = TimeZone.getDefault();

  @JsonProperty("date")
  public Integer dosDate;

  @JsonProperty("time")
  public Integer dosTime;


  /**
   * Gets the Date and Time tagged as ... fat data type
   */
  public FatDateTime(final ByteBuffer buffer) {
    // Reads two big-endian-or-buffer-order unsigned 16-bit words, date first then time; the buffer
    // advances by four bytes.
    dosDate = ByteUtils.toUnsignedInt(buffer.getShort());
    dosTime = ByteUtils.toUnsignedInt(buffer.getShort());
  }

  /**
   * Gets the Date and Time tagged as ... fat data type
   */
  public FatDateTime() {
    // All-zero fields decode in toDate to month -1 and day 0, which the lenient calendar rolls
    // into the previous year.
    dosDate = new Integer(0);
    dosTime = new Integer(0);
  }

  /**
   * Pad a String with '0'es to 16 chars in length
   *
   * @param filler The String to be padded
   * @return The padded String
   */
  private static String padBinary(final String filler) {
    // Left-pads so fixed bit positions line up; a value over 16 bits is left longer and the
    // substrings then read the wrong bits.
    final StringBuffer binary = new StringBuffer(filler);
    while (binary.length() < 16) {
      binary.insert(0, '0');
    }
    return binary.toString();
  }

  /**
   * See <code>parseDate</code> for more about the bit <b>representation</b>.
   * The method separates the properties of this data type with an
   * <b>accuracy</b> of <u>2 seconds</u>.
   * <p/>
   * NOTE: This method always sets 0 <i>milliseconds</i>.
   *
   * @return The more human friendly java.util.Date ...
   */
  public final Date toDate() {
    // Starts from the current time, but every field from year to millisecond is overwritten below,
    // so nothing of now survives.
    final GregorianCalendar greg = new GregorianCalendar();
    greg.setTimeZone(timeZone);
    String tmp = Integer.toBinaryString(dosDate);
    tmp = (tmp.length() != 16) ? padBinary(tmp) : tmp;
    // Top 7 bits are the year offset from 1990, so 0 to 127 maps to 1990 to 2117.
    final String subString1 = tmp.substring(0, 7);
    final int i1 = Integer.parseInt(subString1, 2) + 1990;
    // Bits 7 to 10 hold a 1-based month; subtracting one gives Calendar's 0-based month.
    final String subString2 = tmp.substring(7, 11);
    final int i2 = Integer.parseInt(subString2, 2) - 1;
    final String subString3 = tmp.substring(11, 16);
    final int i3 = Integer.parseInt(subString3, 2);
    greg.set(Calendar.YEAR, i1);
    greg.set(Calendar.MONTH, i2);
    greg.set(Calendar.DATE, i3);

    tmp = Integer.toBinaryString(dosTime);
    tmp = (tmp.length() != 16) ? padBinary(tmp) : tmp;
    // Hour in the top 5 bits, minute in the next 6, and seconds halved in the low 5; for example
    // 0x6B6E gives 13:27:28.
    greg.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tmp.substring(0, 5), 2));
    greg.set(Calendar.MINUTE, Integer.parseInt(tmp.substring(5, 11), 2));
    greg.set(Calendar.SECOND, Integer.parseInt(tmp.substring(11, 16), 2) * 2);
    greg.set(Calendar.MILLISECOND, 0);

    return greg.getTime();
  }

  /**
   * This method returns the data structure formatted as a string.
   *
   * @return The String of this data type
   */
  @Override
  public final String toString() {

    // Same bit split as toDate, but the month stays 1-based here because it is only printed.
    String tmp = Integer.toBinaryString(dosDate);
    tmp = (tmp.length() != 16) ? padBinary(tmp) : tmp;
    final String sY = tmp.substring(0, 7);
    final String sM = tmp.substring(7, 11);
    final String sD = tmp.substring(11, 16);
    final int year = Integer.parseInt(sY, 2) + 1990;
    final int month = Integer.parseInt(sM, 2);
    final int day = Integer.parseInt(sD, 2);

    tmp = Integer.toBinaryString(dosTime);
    tmp = (tmp.length() != 16) ? padBinary(tmp) : tmp;
    final String hh = tmp.substring(0, 5);
    final String mm = tmp.substring(5, 11);
    final String ss = tmp.substring(11, 16);
    final int hour = Integer.parseInt(hh, 2);
    final int minute = Integer.parseInt(mm, 2);
    final int second = Integer.parseInt(ss, 2) * 2;

    // Fields print as day, month, year, then hour, minute and second, without zero padding.
    return new StringBuilder(String.valueOf(day)).
        append(decode(encodedKey[3], encodedKey[0], encodedKey[0] - 1).intern()).
        append(String.valueOf(month)).
        append(decode(encodedKey[3], encodedKey[0], encodedKey[0] - 1).intern()).
        append(String.valueOf(year)).
        append(decode(encodedKey[0] - 1, encodedKey[0], encodedKey[0] - 1).intern()).
        append(String.valueOf(hour)).
        append(decode(13, encodedKey[0], encodedKey[0] - 1).intern()).
        append(String.valueOf(minute)).
        append(decode(13, encodedKey[0], encodedKey[0] - 1).intern()).
        append(String.valueOf(second)).
        toString();
  }

  /**
   * <br><br>This method is responsible of <i>ASSIGNING</i> the time according to
   * all members of the data structure. An empty or unparsable String yields
   * the current time.
   *
   * @param datetime A String in prim:string representation
   */
  public final void parseDate(final String datetime) {
    Date date;
    // A null string throws here; only an empty one falls back to the current time.
    if (!datetime.isEmpty()) {
      try {
        final SimpleDateFormat sdf =
            new SimpleDateFormat(decode(34, encodedKey[0] - 1, encodedKey[0]).intern());
        sdf.setTimeZone(timeZone);
        date = sdf.parse(datetime);
      } catch (final ParseException e) {
        date = new Date();
      }
    } else {
      date = new Date();
    }
    // The same static time zone is used for parsing and splitting so a parsed wall-clock time
    // keeps its fields.
    final Calendar cal = Calendar.getInstance();
    cal.setTimeZone(timeZone);
    cal.setTime(date);

    // date
    dosDate = (cal.get(Calendar.YEAR) - 1990 << 9) +
        (cal.get(Calendar.MONTH) + 1 << 5) +
        cal.get(Calendar.DAY_OF_MONTH);
    // time
    dosTime = (cal.get(Calendar.HOUR_OF_DAY) << 11) +
        (cal.get(Calendar.MINUTE) << 5) +
        cal.get(Calendar.SECOND) / 2;
  }

  // Decodes a string from the key table.
  private static String decode(final int val1, final int val2, final int val3) {
    // Builds each string from a start character plus running deltas from the key table.
    final int len = val1 * 2 + 32;
    final int inc = 19 - val2 * 18;
    int off = 22 - val3 * 18;

    int offs = 0;
    final byte[] ret = new byte[inc];

    int keyInt = len;
    do {
      ret[offs++] = (byte) keyInt;
      if (offs == inc) return new String(ret, 0);
      keyInt = encodedKey[off++] + keyInt - 7;
    } while (true);
  }

  /**
   * Writes the date and the time, two bytes each, as the constructor reads them.
   */
  public final void writeTo(final ByteBuffer buffer) {
    buffer.putShort(dosDate.shortValue());
    buffer.putShort(dosTime.shortValue());
  }
}
