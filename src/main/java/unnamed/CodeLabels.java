/*
 * Maps byte codes to label strings. The static block fills a WeakHashMap at class load, and
 * labelFor returns the stored label or one fallback string. Every string comes from decode, which
 * walks codeBytes with adding offsets, so changing any codeBytes entry alters every label that
 * reads past it.
 */
package unnamed;

import java.util.WeakHashMap;

public final class CodeLabels {
    private static final byte[] codeBytes = new byte[] {83, 109, -1, -66, -7,
        -25, -38, -15, 0, 17, -30, -25, -10, 7, -27, -18, 10, -10, -6, -25, 6,
        -33, -21, 2, -29, 29, -29, -2, -16, -2, -23, 76, -51, -44, -7, -14, -3,
        -2, -12, -13, 1, 61, -41, -53, -1, -2, -9, -11, -6, 46, -38, -30, -25,
        -10, 7, 61, -23, -37, -29, -26, -9, -7, 8, -13, -18, 1, -5, -22, -27,
        -6, -13, -14, -15, -1, -1, -54, -7, -7, 8, -13, -5, -12, -13, 55, -47,
        -33, -14, 10, -13, -5, -21, -7, 5, 11, 7, -56, 3, -5, -22, -21, -10, 7,
        -12, -13, -2, -5, -12, -19, 7, -17, -33, 4, -11, -14, 2, -21, -8, -14,
        7, -21, 74, -60, -45, 1, -47, 5, -7, -13, -19, 1, 2, -25, -10, 7, 4,
        -23, 45, -43, -10, -17, -6, 59, -75, -6, -26, 3, -28, -26, -9, 7, -21,
        7, -6, -25, 6, -42, 5, -15, -11, -2, -23, -1, -5, -15, 5, -6, -13, -14,
        -15, -1, -1,};

    public static String labelFor(byte code) {
        // code is autoboxed to Byte, so stored keys must also be Byte, which is why every put
        // casts with (byte); an Integer key would never match. Byte values are cached, so the weak
        // keys stay reachable and entries are not dropped.
        if (labels.containsKey(code)) {
            return (String) labels.get(code);

        }
        return decode(-codeBytes[67], codeBytes[136], -codeBytes[38]);
    }

    private static final WeakHashMap labels;
    /**
     * seed is initialised before the static block below runs, because field initialisers and
     * static blocks execute in textual order; moving it after the block would leave it 0 there.
     */
    private static int seed = 229;

    static {
        labels = new WeakHashMap();
        byte start = codeBytes[8];
        // codeBytes[8] is 0 and -codeBytes[46] is 9, so this call builds 12 bytes, reading
        // codeBytes from index 155 - 118 = 37 onward.
        labels.put((byte) 0, decode(start, start | 118, -codeBytes[46]));
        labels.put((byte) 1, decode(-codeBytes[46], 151, codeBytes[8]));

        labels.put((byte) 3, decode(seed & 56, (seed & 56) - 1, codeBytes[62]));
        labels.put((byte) 5,
            decode(-codeBytes[14], seed & 336, codeBytes[92]));
        labels.put((byte) 6, decode(codeBytes[20], 107, -codeBytes[15]));
        labels.put((byte) 7, decode(-codeBytes[5], 87, codeBytes[92]));
        labels.put((byte) 8, decode(20, seed >>> 2, codeBytes[16]));
        labels.put((byte) 14, decode(seed & 62, 80, -codeBytes[35]));
        labels.put((byte) 17,
            decode(codeBytes[20], -codeBytes[7], codeBytes[111]));
        // Keys 19 through 23 get identical arguments, so they share one interned string instance.
        labels.put((byte) 19, decode(-codeBytes[5], -codeBytes[22],
            codeBytes[111]));
        labels.put((byte) 20, decode(-codeBytes[5], -codeBytes[22],
            codeBytes[111]));
        labels.put((byte) 21, decode(-codeBytes[5], -codeBytes[22],
            codeBytes[111]));
        labels.put((byte) 22, decode(-codeBytes[5], -codeBytes[22],
            codeBytes[111]));
        labels.put((byte) 23, decode(-codeBytes[5], -codeBytes[22],
            codeBytes[111]));
        labels.put((byte) 24, decode(seed & 62, 149, codeBytes[20]));
        labels.put((byte) 25,
            decode(-codeBytes[10], -codeBytes[46], codeBytes[13]));
        labels.put((byte) 26,
            decode(-codeBytes[22], 141, codeBytes[92]));
        labels.put((byte) 27,
            decode(35, 134, -codeBytes[35]));
        labels.put((byte) 28, decode(-codeBytes[10], codeBytes[8],
            -codeBytes[35]));
    }

    /**
     * The first byte is 107 - start and the array holds size + 3 bytes. Each next byte subtracts
     * codeBytes[off2] + 8, with off2 starting at 155 - position, and the (byte) cast wraps any
     * overflow.
     */
    private static String decode(int start, int position, int size) {
        int offset = - start + 107;
        int idx = 0;
        int off2 = 155 - position;
        byte[] bytes = codeBytes;
        int len = size + 3;
        byte[] bytes1 = new byte[len];
        int lim = len - 1;
        while (true) {
            bytes1[idx] = (byte) offset;
            if (idx == lim) break;
            offset += -bytes[off2] - 8;
            off2++;
            idx++;
        }

        return new String(bytes1, 0).intern();
    }
}
