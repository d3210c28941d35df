/*
 * Reads, builds and writes a record tagged 139 whose content is 51 bytes. The content is a
 * sequence number, an entitlement id whose class ReflectionHelper.lookup finds at run time, five
 * nested records that read and write themselves, an 8-byte MAC and a version byte. Reading checks
 * the tag, checks the length against the buffer, and checks that exactly 9 bytes remain for MAC
 * and version after the nested records. Failures pass through rethrow, so checked exceptions leave
 * the reading constructor and writeTo without being declared.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class RouteRecord3 implements Serializable {

    @JsonProperty("tag") private Short tag;
    @JsonProperty("len") private Short length;
    @JsonProperty("berlogseqnr") public Integer sequenceNumber;
    /**
     * Typed Serializable because its class is only known at run time through reflection.
     */
    @JsonProperty("berberechtigungid") public Serializable permissionId;
    @JsonProperty("prodproduktid") public StopReference product;
    @JsonProperty("berloglinievariante") LineVariant lineVariant;
    @JsonProperty("berlogfahrtid") TripInfo tripId;
    @JsonProperty("fahrtabschntransbeginn") public TripLogRecord tripSegmentBegin;
    @JsonProperty("fahrtabschntransvorgaenger") TripRecord2 tripSegmentPrevious;
    /**
     * Kept as a String made from the raw bytes with the platform charset.
     */
    @JsonProperty("mackontrolle") String mac;
    @JsonProperty("versionkkontrolle") Short controlVersion;

    /**
     * Mutable static that only feeds decode arguments; e.g. seed & 0x77 is 17 and seed - 1 is 152.
     */
    private static int seed = 153;

    public RouteRecord3() throws Throwable {
        tag = 139;
        length = 0;
        sequenceNumber = 0;
        try {
            // newInstance wraps an exception from the constructor in an InvocationTargetException;
            // getCause rethrows the constructor's own exception.
            permissionId = (Serializable) ReflectionHelper.lookup("ˆ").getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            throw e.getCause();
        }
        product = new StopReference();
        lineVariant = new LineVariant();
        tripId = new TripInfo();
        tripSegmentBegin = new TripLogRecord();
        tripSegmentPrevious = new TripRecord2();
        // Eight zero bytes, matching the fixed 8-byte MAC that writeTo pads to.
        mac = new String(new byte[8]);
        controlVersion = 0;
    }
    public RouteRecord3(final ByteBuffer buf) {
        try {
            this.tag = ByteUtils.toUnsignedShort(buf.get());
            if (this.tag != 139) {
                throw new RuntimeException(decode(32, table[4], table[5]) + this.tag + decode(table[121], table[51], table[4]) + this.getClass().getName() + decode(table[121], 54, seed & 0x77) + 139 + decode(- table[87], table[51], table[51]));
            }
            this.length = ByteUtils.toUnsignedShort(buf.get());
            // Marks the first content byte so the bytes consumed by the fields can be counted.
            final int start = buf.position();
            final short remaining = (short) (buf.limit() - buf.position());
            // The length must be exactly 51 and fit in what is left; e.g. length 51 with 40 bytes
            // remaining throws before any field is read.
            if (this.length != 51 || this.length > remaining) {
                throw new RuntimeException(decode(32, 79, - table[29]) + this.length + decode(table[21], - table[31], table[0]) + remaining + decode(- table[87], - table[70], table[70]) + decode(table[51], table[51] | 0x92, table[26]) + this.tag + decode(table[121], table[8], table[5]) + this.getClass().getName());
            }
            this.sequenceNumber = ByteUtils.toUnsignedInt(buf.getShort());
            try {
                // Same class as in the no-argument constructor, here built through its ByteBuffer
                // constructor with this buffer, between the sequence number and the product in the
                // layout.
                this.permissionId = (Serializable) ReflectionHelper.lookup("ˆ").getDeclaredConstructor(ByteBuffer.class).newInstance(buf);
            } catch (Throwable e) {
                throw e.getCause();
            }
            this.product = new StopReference(buf);
            this.lineVariant = new LineVariant(buf);
            this.tripId = new TripInfo(buf);
            this.tripSegmentBegin = new TripLogRecord(buf);
            this.tripSegmentPrevious = new TripRecord2(buf);
            // Of the 51 content bytes, exactly 9 must be left for the 8-byte MAC and the version
            // byte; e.g. if the fields so far consumed 42 bytes, 51 - 42 = 9 passes.
            if (this.length - (buf.position() - start) != 9) {
                throw new RuntimeException(decode(32, seed - 1, table[35]) + this.getClass().getName() + decode(table[121], 41, table[23]));
            }
            final byte[] macBytes = new byte[8];
            buf.get(macBytes);
            this.mac = new String(macBytes);
            this.controlVersion = ByteUtils.toUnsignedShort(buf.get());
        } catch (Throwable e) {
            // rethrow throws the caught object itself; the throw keyword here only tells the
            // compiler the path ends.
            throw rethrow(e);
        }
    }
    /** The entitlement this transaction used, for the callers that reach it by reflection. */
    public Serializable \u02cb() {
        return permissionId;
    }

    // decodes a string from the table
    private static String decode(final int valueKey, final int offsetKey, final int lengthKey) {
        final byte[] source;
        int position; int value; int next; int last; int index;
        final int length;
        source = table;
        // Length is lengthKey plus 1 and the first byte is 116 minus valueKey.
        length = 1 + lengthKey;
        final int hibyte = 0;
        value = 116 - valueKey;
        index = 0;
        position = 4 + offsetKey;
        last = length - 1;
        final byte[] out;
        out = new byte[length];
        do {
            // Position moves before each read, so the first entry used is table[5 + offsetKey].
            position = position + 1;
            out[index] = (byte) value;
            next = index + 1;
            if (index == last) return new String(out, hibyte).intern();
            // Each next byte is the previous minus the table entry plus 1; e.g. from 100 with
            // entry 4 the next is 97.
            value = value + (-1 * source[position]) + 1;
            index = next;
        } while (true);
    }
    private final static byte[] table = {
        (byte) 23, (byte) 216, (byte) 98, (byte) 250, (byte) 10, (byte) 8,
        (byte) 178, (byte) 10,(byte) 71, (byte) 173, (byte) 252, (byte) 10,
        (byte) 12, (byte) 70, (byte) 250, (byte) 237, (byte) 4, (byte) 70,
        (byte) 173, (byte) 20, (byte) 251, (byte) 72, (byte) 250, (byte) 13,
        (byte) 191, (byte) 234, (byte) 6, (byte) 16, (byte) 70, (byte) 189,
        (byte) 4, (byte) 238, (byte) 20, (byte) 66, (byte) 175, (byte) 14,
        (byte) 249, (byte) 13, (byte) 249, (byte) 252, (byte) 6, (byte) 252,
        (byte) 8, (byte) 72, (byte) 228, (byte) 30, (byte) 8, (byte) 184,
        (byte) 247, (byte) 84, (byte) 179, (byte) 0, (byte) 252, (byte) 85,
        (byte) 171, (byte) 22, (byte) 246, (byte) 4, (byte) 6, (byte) 8,
        (byte) 184, (byte) 247, (byte) 84, (byte) 179, (byte) 0, (byte) 252,
        (byte) 85, (byte) 190, (byte) 245, (byte) 254, (byte) 1, (byte) 14,
        (byte) 3, (byte) 240, (byte) 85, (byte) 249, (byte) 252, (byte) 13,
        (byte) 173, (byte) 252, (byte) 10, (byte) 12, (byte) 70, (byte) 250,
        (byte) 237, (byte) 4, (byte) 70, (byte) 181, (byte) 8, (byte) 248,
        (byte) 8, (byte) 244, (byte) 13, (byte) 73, (byte) 178, (byte) 10,
        (byte) 71, (byte) 191, (byte) 234, (byte) 6, (byte) 16, (byte) 70,
        (byte) 189, (byte) 4, (byte) 238, (byte) 20, (byte) 66, (byte) 184,
        (byte) 247, (byte) 84, (byte) 179, (byte) 0, (byte) 252, (byte) 85,
        (byte) 190, (byte) 245, (byte) 254, (byte) 1, (byte) 14, (byte) 3,
        (byte) 240, (byte) 77, (byte) 188, (byte) 249, (byte) 3, (byte) 0,
        (byte) 85, (byte) 191, (byte) 254, (byte) 70, (byte) 228, (byte) 30,
        (byte) 236, (byte) 5, (byte) 6, (byte) 13, (byte) 179, (byte) 14,
        (byte) 245, (byte) 9, (byte) 2, (byte) 69, (byte) 181, (byte) 8,
        (byte) 248, (byte) 8, (byte) 244, (byte) 13, (byte) 73, (byte) 228,
        (byte) 30, (byte) 20, (byte) 251, (byte) 72, (byte) 228, (byte) 30,
        (byte) 250, (byte) 237, (byte) 4, (byte) 70, (byte) 181, (byte) 8,
        (byte) 248, (byte) 8, (byte) 244, (byte) 13, (byte) 73, (byte) 178,
        (byte) 10,(byte) 71, (byte) 250
        };

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased and callers infer T as RuntimeException, so any caught
        // throwable, checked or not, is thrown unchanged without a throws clause; the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Writes the record as the constructor reads it: tag 139, the content length 51, then the fields;
     * the entitlement id writes itself through its own write method.
     */
    public void writeTo(final ByteBuffer buf) {
        try {
            buf.put((byte) 139).put((byte) 51);
            buf.putShort(sequenceNumber.shortValue());
            try {
                // The entitlement class writes itself through a public method of that name taking
                // a ByteBuffer; invoke wraps its exceptions in InvocationTargetException,
                // unwrapped by getCause.
                ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", ByteBuffer.class).invoke(permissionId, buf);
            } catch (Throwable e) {
                throw e.getCause();
            }
            product.writeTo(buf);
            lineVariant.writeTo(buf);
            tripId.writeTo(buf);
            tripSegmentBegin.writeTo(buf);
            tripSegmentPrevious.writeTo(buf);
            final byte[] macBytes = new byte[8];
            final byte[] macText = mac.getBytes();
            // Encodes with the platform charset, then cuts to 8 bytes or pads with zeros; e.g. a
            // 5-byte text gives 5 bytes and 3 zeros.
            System.arraycopy(macText, 0, macBytes, 0, Math.min(8, macText.length));
            buf.put(macBytes);
            buf.put(controlVersion.byteValue());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
}
