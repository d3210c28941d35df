/*
 * Maps a byte code to an interned string. The static initializer decodes four strings from the
 * shared byte table into a map under codes 0 to 3. lookup returns the mapped string, or for any
 * other code a fallback decoded on that call.
 */
package unnamed;

import java.util.WeakHashMap;

// string lookup
public final class CodeTable {

    private final static byte[] table = {
        (byte)    5, (byte) 168, (byte) 120, (byte) 189, (byte) 12, (byte) 1,
        (byte)   58, (byte)  48, (byte)   4, (byte)  33, (byte) 15, (byte) 1,
        (byte)   40, (byte)   3, (byte)  18, (byte)  21, (byte) 5, (byte) 28,
        (byte)   15, (byte)  21, (byte)   0, (byte)  28, (byte) 189, (byte)  67,
        (byte)   52, (byte)   6, (byte)  11, (byte)   1, (byte) 58, (byte)  48,
        (byte)    4, (byte)  33, (byte)  15, (byte)   1
        };

    /**
     * Byte keys come from autoboxing, and Java caches every boxed byte value, so the weakly held
     * keys stay reachable and entries are not dropped.
     */
    private final static WeakHashMap entries;
    static {
        entries = new WeakHashMap();
        entries.put((byte) 0, decode(+ table[12], + table[8], 3 + table[8]).intern());
        entries.put((byte) 1, decode(38 - 39 + 37, + table[20], + table[13]).intern());
        entries.put((byte) 2, decode(35, + table[26], + table[13]).intern());
        // Same arguments as code 0, so codes 0 and 3 map to the same interned string.
        entries.put((byte) 3, decode(+ table[12], + table[8], 3 + table[8]).intern());
    }

    public static String lookup(final byte b) {
        if (entries.containsKey(b)) {
            return (String) entries.get(b);
        }
        else {
            // Not cached: each miss decodes again, though intern hands back the same instance.
            return decode(+ table[20], + table[8], + table[20]).intern();
        }
    }
    // decodes a string from the table
    private static String decode(final int valueKey, final int offsetKey, final int lengthKey) {
        final byte[] source;
        final int length;
        source = table;
        int value = 85 - valueKey;
        // Each lengthKey step removes two bytes, e.g. lengthKey 5 gives length 5; length must be
        // at least 1 because the first byte is written before the end check.
        length = 15 - lengthKey * 2;
        int position = 4 + offsetKey * 2;
        final byte[] out;
        out = new byte[length];
        int index = 0;
        do {
            out[index] = (byte) value;
            final int next = index + 1;
            // With hibyte 0, the deprecated constructor makes each char from one byte masked to
            // 0..255, so bytes map one to one onto chars.
            if (next == length) return new String(out, 0);
            // Each next byte is the previous one plus the table entry minus 15; e.g. from 80 with
            // an entry of 20 the next is 85.
            value = (value + source[position]) - 15;
            position = position + 1;
            index = next;
        } while (true);
    }
}
