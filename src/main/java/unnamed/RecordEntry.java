/*
 * Reads one record from a ByteBuffer: flags, offset, depth, a 3-byte total, a mode byte, and an
 * item count. It then reads that many ItemRecord entries from the same buffer, so the reads must
 * stay in this order.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class RecordEntry implements Serializable {

    public byte itemCount;

    public ArrayList<ItemRecord> items;

    public RecordEntry(ByteBuffer buffer) {
        flags = BufferReader.readShortText(buffer);
        offset = BufferReader.readIntText(buffer);
        // depth is read as a raw signed short, while flags and offset go through BufferReader's
        // text readers.
        depth = buffer.getShort();
        total = BufferReader.readInt24(buffer);
        mode = buffer.get();
        itemCount = buffer.get();
        items = new ArrayList<>();
        // itemCount is a signed byte, so it is read as unsigned to count values above 127.
        for (int i = 0; i < (itemCount & 0xFF); i++) {
            items.add(new ItemRecord(buffer));
        }
    }

    private Short flags;
    private Integer offset;
    private Integer total;
    private byte mode;
    private Short depth;
}
