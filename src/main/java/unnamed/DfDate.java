package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Calendar date read as ASCII-encoded year, month and day fields.
 */
public final class DfDate implements Serializable {

  @JsonProperty("dfjahr")
  private Integer year;

  @JsonProperty("dfmonat")
  private Short   month;

  @JsonProperty("dftag")
  private Short   day;

  /**
   * Necessary for the jackson parser
   */
  public DfDate() {
  }

  public DfDate(final ByteBuffer buffer) {
    // Year comes from a two-unit field, month and day from single-unit fields, in that order.
    year = (int) ByteUtils.readAsciiShort(buffer).shortValue();
    month = (short) ByteUtils.readAsciiByte(buffer).byteValue();
    day = (short) ByteUtils.readAsciiByte(buffer).byteValue();
  }

  /**
   * Returns the java date reference of this custom data type
   *
   * @return The java date reference of this datetime, or null if all parts are 0
   */
  public final Date toDate() {
    // Any of the three left null by the no-argument constructor throws on unboxing here.
    if (year == 0 && month == 0 && day == 0) return null;
    final Calendar cal = GregorianCalendar.getInstance();
    // Only year, month and day are set; the time of day stays the current one from getInstance.
    cal.set(year, month - 1, day);
    return cal.getTime();
  }
}
