/*
 * Maps byte codes to interned strings. The static initializer decodes 25 strings from one shared
 * encoded table into a map. lookup returns the mapped string, or for a code not in the map a
 * fallback decoded on that call. Each decode call computes its start, first byte and length from
 * three arguments, which mix table entries, literals and masks of seed.
 */
package unnamed;

import java.util.WeakHashMap;

// table of commonly used strings
public final class StringTable {

    /**
     * Serves both as the source of decoded bytes and, through indexed reads such as
     * encodedBytes[273], as a source of decode arguments.
     */
    private final static byte[] encodedBytes = {
        (byte) 127, (byte) 247, (byte) 8, (byte) 219, (byte) 207, (byte)   4, (byte) 13,
        (byte)   9, (byte) 247, (byte) 250, (byte) 17, (byte) 244, (byte)  1, (byte) 17,
        (byte) 251, (byte)   2, (byte)  9, (byte) 42, (byte) 237, (byte) 227, (byte) 251,
        (byte) 252, (byte) 67, (byte) 15, (byte) 250, (byte) 221, (byte) 234, (byte) 243,
        (byte)   4, (byte)  5, (byte) 68, (byte)   6, (byte) 216, (byte) 225, (byte) 21,
        (byte)  239, (byte) 13, (byte) 252, (byte)  3, (byte) 254, (byte) 79, (byte) 220,
        (byte)  231, (byte) 251, (byte) 248, (byte) 250, (byte) 23, (byte) 242, (byte) 16,
        (byte)   58, (byte) 215, (byte) 231, (byte) 16, (byte) 237, (byte) 245, (byte) 12,
        (byte)  241, (byte) 254, (byte) 255, (byte) 244, (byte) 13, (byte)   3, (byte) 11,
        (byte) 245, (byte) 241, (byte) 11, (byte)  5, (byte) 248, (byte) 253, (byte) 9,
        (byte)    5, (byte) 249, (byte) 243, (byte) 245, (byte)  9, (byte) 12, (byte) 238,
        (byte)   17, (byte) 245, (byte) 2, (byte)  1, (byte) 17, (byte) 251, (byte) 2,
        (byte)    9, (byte) 219, (byte) 15, (byte) 254, (byte) 248, (byte) 215,(byte) 5,
        (byte) 146, (byte) 106, (byte) 24, (byte)  1, (byte) 255, (byte) 11, (byte) 242,
        (byte)    3, (byte)  4, (byte) 19, (byte) 247, (byte)  9, (byte) 71, (byte) 200,
        (byte)   237, (byte) 3, (byte) 11, (byte)  8, (byte) 254, (byte) 253, (byte) 11,
        (byte) 71, (byte) 225, (byte) 213, (byte)  9, (byte)  8, (byte)   1, (byte) 255,
        (byte)  254, (byte) 79, (byte) 220, (byte) 231, (byte) 251, (byte) 248, (byte) 250,
        (byte)   23, (byte) 242, (byte) 16, (byte) 73, (byte) 190, (byte)  1, (byte) 245,
        (byte) 84, (byte) 200, (byte) 231, (byte) 16, (byte) 251, (byte) 251, (byte)  10,
        (byte)    2, (byte) 10, (byte) 245, (byte) 228, (byte) 250, (byte) 10, (byte) 254,
        (byte) 253, (byte) 12, (byte)  1, (byte) 238, (byte) 240, (byte)  2, (byte) 16,
        (byte)  249, (byte) 0, (byte) 13, (byte) 245, (byte)  1, (byte)   6, (byte)  3,
        (byte)   15, (byte) 247, (byte) 5, (byte) 248, (byte) 12, (byte)   6, (byte) 245,
        (byte)   15, (byte) 245, (byte)231, (byte) 252, (byte)20, (byte) 253, (byte) 26,
        (byte)  227, (byte)   8, (byte) 253, (byte) 252, (byte) 248, (byte)  1, (byte) 255,
        (byte)  223, (byte)    0, (byte)  3, (byte)  1, (byte) 17, (byte) 254, (byte) 255,
        (byte)  233, (byte)   14, (byte)  255, (byte) 252, (byte) 12, (byte) 245, (byte)  2,
        (byte)   252, (byte) 17, (byte) 245, (byte) 84, (byte) 206, (byte) 221, (byte) 11,
        (byte)   241, (byte)  15, (byte)   6, (byte) 23, (byte) 229, (byte) 248, (byte)  1,
        (byte)    23,  (byte) 24, (byte)   7, (byte) 222, (byte) 255, (byte)   2, (byte) 11,
        (byte)     7, (byte) 247, (byte) 255, (byte) 228, (byte)   5, (byte) 251, (byte)  6,
        (byte)   243, (byte) 233, (byte) 247, (byte) 250, (byte) 17, (byte) 244, (byte)  1,
        (byte)    17, (byte) 251, (byte)   2, (byte)  9, (byte) 227, (byte) 251, (byte) 252,
        (byte)     8, (byte) 251, (byte) 11, (byte) 72, (byte) 250, (byte) 229, (byte) 222,
        (byte)   248, (byte) 16, (byte) 249, (byte) 14, (byte)  3, (byte) 251, (byte) 252,
        (byte)    71, (byte) 225, (byte)  4, (byte) 19, (byte) 132, (byte) 124, (byte) 249,
        (byte)    14, (byte)  3,  (byte)251, (byte) 252, (byte) 67, (byte) 15, (byte) 250,
        (byte)   214, (byte) 4, (byte) 19, (byte) 246, (byte) 34, (byte)  6, (byte) 11,
        (byte)   218, (byte)  233, (byte) 247, (byte) 250, (byte) 17, (byte) 244, (byte)  1,
        (byte)   17,  (byte)251, (byte) 2, (byte)  9, (byte)   227, (byte) 0, (byte) 250,
        (byte)   254, (byte) 11, (byte) 2, (byte) 255, (byte)   8, (byte)   0,  (byte)254,
        (byte)    79, (byte) 220, (byte) 231, (byte) 251, (byte) 248, (byte) 250, (byte) 23,
        (byte)   242, (byte) 16, (byte) 73, (byte) 190, (byte)  1, (byte) 245, (byte) 84,
        (byte)   214, (byte) 229, (byte) 253, (byte) 7, (byte) 6
        };

    private static int seed;
    private final static WeakHashMap strings;
    static {
        // Must be set before the puts below that read seed; left unset it would be 0 and give
        // other arguments.
        seed = 220;
        // Keys are autoboxed Bytes, which Java caches, so the weakly held keys stay reachable.
        strings = new WeakHashMap();
        strings.put((byte) 0, decode(- encodedBytes[76], 289, 44));
        strings.put((byte) 1, decode(+ encodedBytes[7], 276, - encodedBytes[42]));
        strings.put((byte) 2, decode(+ encodedBytes[6], + encodedBytes[49], 44));
        strings.put((byte) 3, decode(+ encodedBytes[155], - encodedBytes[32], - encodedBytes[207]));
        // seed + 1 gives 221.
        strings.put((byte) 11, decode(- encodedBytes[76], seed + 1, + encodedBytes[93]));
        strings.put((byte) 16, decode(+ encodedBytes[174], + encodedBytes[129], 39));
        // seed & 0x170 is 220 & 368, which is 80.
        strings.put((byte) 17, decode(+ encodedBytes[93], seed & 0x170, - encodedBytes[25]));
        // Negative keys are codes of 128 or more as unsigned bytes; -56 through -44 cover 200 to
        // 212.
        strings.put((byte) -56, decode(+ encodedBytes[34], + encodedBytes[30], - encodedBytes[273]));
        strings.put((byte) -55, decode(+ encodedBytes[62], encodedBytes[62] | 0x84, - encodedBytes[182]));
        strings.put((byte) -54, decode(+ encodedBytes[34], 90, + encodedBytes[6]));
        // seed | 0x22 is 254.
        strings.put((byte) -53, decode(+ encodedBytes[10], seed | 0x22, + encodedBytes[29]));
        strings.put((byte) -52, decode(- encodedBytes[26], + encodedBytes[257] - 1, + encodedBytes[174]));
        strings.put((byte) -51, decode(+ encodedBytes[62], + encodedBytes[155], + encodedBytes[29]));
        strings.put((byte) -50, decode(+ encodedBytes[212], 174, + encodedBytes[29]));
        strings.put((byte) -49, decode(+ encodedBytes[93], 237, + encodedBytes[174]));
        strings.put((byte) -48, decode(+ encodedBytes[100], 197, + encodedBytes[155]));
        strings.put((byte) -47, decode(- encodedBytes[143], 114, + encodedBytes[46]));
        // seed & 0x3ef is 204.
        strings.put((byte) -46, decode(+ encodedBytes[93], seed & 0x3ef, 39));
        strings.put((byte) -45, decode(- encodedBytes[26], 230, + encodedBytes[174]));
        strings.put((byte) -44, decode(- encodedBytes[26], + encodedBytes[7], 44));
        // -5 through -1 cover unsigned codes 251 to 255.
        strings.put((byte) -5, decode(+ encodedBytes[93], 111, - encodedBytes[33]));
        strings.put((byte) -4, decode(+ encodedBytes[93], 150, 39));
        // seed & 0x3f0 is 208.
        strings.put((byte) -3, decode(- encodedBytes[207], seed & 0x3f0, - encodedBytes[25]));
        strings.put((byte) -2, decode(- encodedBytes[143], 240, + encodedBytes[270]));
        strings.put((byte) -1, decode(+ encodedBytes[172], 185, + encodedBytes[38]));
    }

    public static String lookup(final byte b) {
        // The byte is boxed, so it matches the keys by value.
        if (strings.containsKey(b)) {
            return (String) strings.get(b);
        }
        // Not cached: each miss decodes again, though intern returns the same instance.
        return decode(+ encodedBytes[10], 104, - encodedBytes[42]);
    }
    // decodes a string from the encoded table
    private static String decode(final int lengthKey, final int offsetKey, final int valueKey) {
        final int length;
        int position; int value; int next; int last; int index; int hibyte;
        final byte[] source;
        index = 0;
        source = encodedBytes;
        // Length is 32 minus lengthKey and reading starts at 293 minus offsetKey, so a larger
        // offsetKey starts earlier; e.g. offsetKey 289 starts at index 4.
        length = 32 - lengthKey;
        position = 293 - offsetKey;
        value = 110 - valueKey;
        hibyte = 0;
        final byte[] out;
        out = new byte[length];
        last = length - 1;
        do {
            out[index] = (byte) value;
            next = index + 1;
            // Each char is its byte masked to 0..255, since hibyte is 0.
            if (index == last) return new String(out, hibyte).intern();
            // Each next byte is the previous minus the table entry plus 2; e.g. from 100 with
            // entry 5 the next is 97.
            value = value + (-1 * source[position]) + 2;
            position = position + 1;
            index = next;
        } while (true);
    }
}
