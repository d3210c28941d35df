package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class LogRecord implements Serializable {

    @JsonProperty("tag") private Short tag;
    @JsonProperty("len") private Short length;
    @JsonProperty("logapplikationsseqnummer") public Integer applicationSeq;
    @JsonProperty("lognmtransaktionid") public SamRecordId transactionId;
    @JsonProperty("logtransaktionsoperatorid") public Integer operatorId;
    @JsonProperty("logterminalid") public ProviderRecord terminalId;
    @JsonProperty("logtransaktionszeitpunkt") public FatDateTime transactionTime;
    @JsonProperty("logtransaktionsortid") public LocationRecord location;
    @JsonProperty("logtransaktionstyp") public Short transactionType;

    /**
     * A value of -1 marks fields that were never read. The tag is still 137.
     */
    public LogRecord() {
        tag = 137;
        length = -1;
        applicationSeq = -1;
        transactionId = new SamRecordId();
        operatorId = -1;
        terminalId = new ProviderRecord();
        transactionTime = new FatDateTime();
        location = new LocationRecord();
        transactionType = -1;
    }
    /**
     * Only the tag is validated. The declared length is read but not checked against the bytes
     * consumed.
     */
    public LogRecord(final ByteBuffer buf) {
        tag = ByteUtils.toUnsignedShort(buf.get());
        if (tag != 137) {
            throw new RuntimeException(decode(45, - table[6], - table[6] - 5).intern() + tag + decode(+ table[33], + table[13], - table[6]).intern() + getClass().getName() + decode(+ table[33], + table[33], + table[33]).intern() + 137 + decode(- table[35], + table[36], - table[6]).intern());
        }
        length = ByteUtils.toUnsignedShort(buf.get());
        // The two-byte fields are widened as unsigned to 0..65535.
        applicationSeq = ByteUtils.toUnsignedInt(buf.getShort());
        transactionId = new SamRecordId(buf);
        operatorId = ByteUtils.toUnsignedInt(buf.getShort());
        terminalId = new ProviderRecord(buf);
        transactionTime = new FatDateTime(buf);
        location = new LocationRecord(buf);
        transactionType = ByteUtils.toUnsignedShort(buf.get());
    }
    // decodes a string from the table
    private static String decode(final int valueKey, final int lengthKey, final int offsetKey) {
        final byte[] source;
        final int length;
        int position;
        source = table;
        length = 18 - lengthKey;
        int value = 39 + valueKey;
        position = 21 - offsetKey * 2;
        int index = 0;
        final byte[] out;
        out = new byte[length];
        final int last;
        last = -1 + length;
        do {
            out[index] = (byte) value;
            position = position + 1;
            final int current = index;
            index = current + 1;
            if (current == last) return new String(out, 0);
            value += source[position];
        } while (true);
    }
    /**
     * Indexes 6, 13, 33, 35 and 36 are also read as decode keys.
     */
    private final static byte[] table = {
        (byte) 15, (byte) 193, (byte) 21, (byte) 210, (byte) 249,
        (byte) 79, (byte) 247, (byte) 186, (byte) 84, (byte) 5,
        (byte) 247, (byte) 245, (byte) 187, (byte) 7, (byte) 20,
        (byte) 253, (byte) 187, (byte) 84, (byte) 237, (byte) 6,
        (byte) 185, (byte) 7, (byte) 249, (byte) 73, (byte) 10,
        (byte) 173, (byte) 78, (byte) 1, (byte) 5, (byte) 172,
        (byte) 67, (byte) 12, (byte) 3, (byte) 0, (byte) 243,
        (byte) 254, (byte) 17, (byte) 172, (byte) 8
        };

    /**
     * Writes the record as the constructor reads it: tag 137, the content length 27, then the fields.
     */
    public void writeTo(final ByteBuffer buf) {
        buf.put((byte) 137).put((byte) 27);
        buf.putShort(applicationSeq.shortValue());
        transactionId.writeTo(buf);
        buf.putShort(operatorId.shortValue());
        terminalId.writeTo(buf);
        transactionTime.writeTo(buf);
        location.writeTo(buf);
        buf.put(transactionType.byteValue());
    }
}
