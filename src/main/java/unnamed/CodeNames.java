/*
 * Maps indexes 0 to 3 to labels built once in the static block, and labelFor returns a fallback
 * for any other index. decode's length is 15 - idx*14, so the way seed is masked decides whether
 * it emits one byte or fifteen.
 */
package unnamed;

import java.util.WeakHashMap;

public final class CodeNames {
    private static final byte[] codeBytes = new byte[] {63, 89, 66, -95, 40, 3,
        18, 21, 5, 28, 15, 21, 0, 28, -67, 67, 52, 6,};

    public static String labelFor(byte index) {
        if (labels.containsKey(index)) {
            return (String) labels.get(index);
        }
        // With idx 0 and bytesIndex 0 the fallback is 15 bytes long, reading codeBytes indexes 4
        // through 17, the last entry.
        return decode(codeBytes[12], codeBytes[12] | 20, codeBytes[12]).intern();
    }

    private static final WeakHashMap labels;
    private static int seed = 145;

    static {
        labels = new WeakHashMap();
        byte start = codeBytes[12];
        // seed & 7 is 1, so each of these four labels is a single byte with value 45 + constant*2,
        // and codeBytes is never read. Keys 0 and 3 get identical arguments.
        labels.put((byte) 0, decode(seed & 7, start, start).intern());
        labels.put((byte) 1, decode(seed & 7, seed & 124, codeBytes[12]).intern());
        labels.put((byte) 2, decode(seed & 7, codeBytes[7], codeBytes[12]).intern());
        labels.put((byte) 3, decode(seed & 7, start, start).intern());
    }

    private static String decode(int idx, int constant, int bytesIndex) {
        int lastGeneratedValue;
        int byteValue = 45 + (constant * 2);
        int currentPos = 0;
        int bytesLimit = 4 - (bytesIndex * 4);

        byte[] formatString = new byte[15 - (idx * 14)];

        byte[] bytes = codeBytes;
        do {
            formatString[currentPos++] = (byte) byteValue;
            if (currentPos == formatString.length) {
                break;
            }
            lastGeneratedValue = bytes[bytesLimit] + byteValue;
            bytesLimit++;
            byteValue = lastGeneratedValue - 15;
        } while (true);

        return new String(formatString, 0);
    }
}
