/*
 * Reads one ExtendedRecord from the buffer; its DataFormatException propagates from the
 * constructor.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class SectionHolder {

    public ExtendedRecord payload;

    public SectionHolder(final ByteBuffer buf) throws DataFormatException {
        payload = new ExtendedRecord(buf);
    }
}
