/*
 * Reads a table from a ByteBuffer: flags, size, a label read with length 4, a row count, then that
 * many TableRow records. Each row consumes its own bytes from the shared buffer, so the field
 * order here must match the data layout.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class NamedTable implements Serializable {

    public ArrayList<TableRow> rows;

    public NamedTable(ByteBuffer buffer) {
        flags = BufferReader.readShortText(buffer);
        size = BufferReader.readIntText(buffer);
        label = BufferReader.readCharsetString(buffer, 4);
        rowCount = BufferReader.readIntText(buffer);
        rows = new ArrayList<>();
        // A row count of zero or less leaves rows empty.
        for (int i = 0; i < rowCount; i++) {
            rows.add(new TableRow(buffer));
        }
    }

    private Short flags;
    private Integer size;
    private Integer rowCount;
    private String label;
}
