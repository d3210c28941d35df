package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Class representing the identifier of a SAM record.
 * <p>
 * An object of this class is composed of two parts: a sequence number and a SAM-record number.
 **/
public final class SamRecordId implements Serializable {

   /**
    * The sequence number.
    */
   @JsonProperty("samseqnr")
   public Long sequenceNumber;

   /**
    * The SAM-record number.
    */
   @JsonProperty("samnr")
   public Integer samNumber;

   /**
    * Constructor of the SamRecordId class. Default field values: sequence number and SAM number: 0
    * */
   public SamRecordId() {
      sequenceNumber = new Long(0L);
      samNumber = new Integer(0);
   };

   public SamRecordId(final ByteBuffer buffer) {
      // The 4-byte int is read as unsigned, so the sequence number stays in 0..4294967295 instead
      // of going negative.
      sequenceNumber = ByteUtils.toUnsignedLong(buffer.getInt());
      // Reads a 3-byte unsigned value; order matters, consuming 7 bytes from the buffer's position
      // after the 4-byte read.
      samNumber = ByteUtils.readUInt24(buffer);
   }

   /**
    * Writes the 4-byte sequence number and the 3-byte SAM number, as the constructor reads them.
    */
   public void writeTo(final ByteBuffer buffer) {
      buffer.putInt(sequenceNumber.intValue());
      ByteUtils.writeUInt24(samNumber.intValue(), buffer);
   }
}
