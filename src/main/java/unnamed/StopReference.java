package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Stop number and organisation id, each from an unsigned 16-bit field.
 */
public final class StopReference implements Serializable {

  @JsonProperty("nummer")
  public Integer number;

  @JsonProperty("organisation")
  public Integer organisationId;


  /**
   * Necessary for jackson deserialization from JSON.
   */
  public StopReference() {
    // Starts at zero so serialising an empty instance never writes nulls.
    number = new Integer(0);
    organisationId = new Integer(0);
  }

  /**
   * Constructor to initialize with internals
   *
   * @param buffer The ByteBuffer with the payload
   */
  public StopReference(final ByteBuffer buffer) {
    // Number first, then organisation; four bytes consumed.
    number = ByteUtils.toUnsignedInt(buffer.getShort());
    organisationId = ByteUtils.toUnsignedInt(buffer.getShort());
  }

  /**
   * Writes number and organisation, two bytes each.
   */
  public void writeTo(final ByteBuffer buffer) {
    buffer.putShort(number.shortValue());
    buffer.putShort(organisationId.shortValue());
  }
}
