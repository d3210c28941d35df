/*
 * Builds a map from short error codes to message strings, with each string rebuilt by decode from
 * one shared table of shorts. createMessageMap makes a new raw HashMap on every call. The keys are
 * Short objects, so a lookup must use a Short; an Integer with the same value does not match,
 * because Short.equals rejects other types. Codes 27 and 33 are decoded from identical arguments
 * and therefore map to equal strings. decode interns its result, so equal messages share one
 * String instance.
 */
package unnamed;

import java.util.HashMap;

public final class ErrorMessages
{
    private final static short[] encodedShorts = {32, -68, 108, -33, -4, 36, 35, 25, 108, -47, 44, 20, 32, 37, 34, 46, 22, -4, 98, -1, -5, 34, -2,
            26, 44, 15, 32, 32, 40, 40, 89, 9, -13, 34, 34, 49, 28, 23, 42, 36, 19, -19, 35, 45, 39, 32, 30, -2, 89, -27, 28, -8, 27, 34, 36, 44, 20, 33,
            30, 40, 40, 104, -187, 187, 30, 20, 115, 0, -9, 24, 44, 27, 34, 28, 40, 36, 23, 32, 48, -8, 27, 30, 51, 20, 31, 32, 40, 40, -137, 186, 25, 37,
            39, 32, 30, 102, -187, 187, 30, 20, 115, 0, -9, 24, 44, 27, 34, 28, 40, 36, 23, 32, 48, -8, 27, 34, 36, 44, 20, 33, 30, 40, 40, 27, 37, 81,
            -163, 151, 43, 32, 20, 37, -4, 36, 35, 25, 95, -27, 28, -2, 26, 44, 15, 32, 32, 40, 40, 104, -22, 51, 36, 67, -44, 37, 22, 117, 0, -19, 34,
            38, 36, 30, 47, 30, -4, 36, 35, 25, 95, -33, 27, 34, 117, -22, 51, 36, 67, -44, 37, 22, 117, 0, -19, 34, 38, 36, 30, 47, 30, -19, 35, 45, 39,
            32, 30, 102, -187, 187, 30, 20, 115, 0, -9, 24, 44, 27, 34, 28, 40, 36, 23, 32, 48, -4, 36, 35, 25, 95, -27, 28, 111, -22, 51, 36, 67, -44,
            37, 22, 117, 0, -19, 34, 38, 36, 30, 47, 30, -3, 34, 27, 35, 36, 36, 33, 40, -2, 89, -33, 27, 34, -137, 186, 25, 37, 39, 32, 30, 4, 44, 20,
            33, 30, 40, 40, -4, 36, 35, 25, 95, -33, 27, 34, -4, 36, 35, 25, 95, -27, 28, 111, -45, 46, 31, 28, 105, -5, 6, 26, 23, 31, 47, 24, 30, 31, 34,
            47, 18, 27, 38, 40, 40, 51, 36, 67, -1, -18, 51, 28, 20, 40, 40, 104, 25, -3, 12, 30, 32, 24, 96, 11, -8, 27, 41, 44, 30, 32, 24, 102, -3, 28,
            21, 58, 26, 29, 24, 40, 40, -19, 34, 38, 112, -2, -4, 36, 35, 25, 95, -33, 27, 34, 8, 28, 36, 44, 12, 50, 36, 30, 16, 50, 37, 20, 31, 102,
            -17, 20, 43, 32, 20, 46, 13, 20, 26, 49, 26, 33, 40, 19, 116, -2, -4, 36, 35, 25, 95, -33, 27, 34};
    /**
     * This field is static and not final. It feeds the arguments for codes 11 (seed | 0x22) and 32
     * (seed + 2), so changing it changes those two messages.
     */
    private static int seed = 204;

    public static HashMap createMessageMap()
    {
        final HashMap map = new HashMap();
        // For each entry, the first decode argument sets the length (skey + 5), the second sets
        // where reading starts in the table (370 - ekey), and the third sets the first character
        // (key + 65).
        map.put(Short.valueOf((short) 11), decode(-encodedShorts[237], seed | 0x22,-encodedShorts[22]));
        map.put(Short.valueOf((short) 12), decode(encodedShorts[257], encodedShorts[284] + 1,-encodedShorts[22]));
        map.put(Short.valueOf((short) 16), decode(encodedShorts[7], encodedShorts[18],-encodedShorts[22]));
        map.put(Short.valueOf((short) 22), decode(encodedShorts[67], encodedShorts[67]|0x143,-encodedShorts[19]));
        map.put(Short.valueOf((short) 23), decode(-encodedShorts[19], -encodedShorts[19]|0x7c,-encodedShorts[19]));
        map.put(Short.valueOf((short) 24), decode(-encodedShorts[19], -encodedShorts[19]|0x160,encodedShorts[350]));
        map.put(Short.valueOf((short) 2), decode(-encodedShorts[20], 291,encodedShorts[257]));
        map.put(Short.valueOf((short) 27), decode(encodedShorts[257], encodedShorts[257]|0x81,encodedShorts[319]-1));
        map.put(Short.valueOf((short) 18), decode(-encodedShorts[20], -encodedShorts[20]|0xf2,encodedShorts[370]));
        map.put(Short.valueOf((short) 30), decode(encodedShorts[37], 69,encodedShorts[16]));
        map.put(Short.valueOf((short) 31), decode(encodedShorts[11], encodedShorts[11]|0x89,-encodedShorts[22]));
        map.put(Short.valueOf((short) 32), decode(encodedShorts[330], seed + 2,-encodedShorts[22]));
        map.put(Short.valueOf((short) 33), decode(encodedShorts[257], encodedShorts[257]|0x81,encodedShorts[319]-1));
        map.put(Short.valueOf((short) 1), decode(-encodedShorts[22], 329,encodedShorts[67]));
        map.put(Short.valueOf((short) 37), decode(encodedShorts[11], encodedShorts[11]|0xa1,encodedShorts[67]));
        map.put(Short.valueOf((short) 20), decode(-encodedShorts[237], encodedShorts[340] + 1,encodedShorts[296]));
        map.put(Short.valueOf((short) 21), decode(encodedShorts[286], 257,encodedShorts[257]));
        map.put(Short.valueOf((short) 38), decode(encodedShorts[69], encodedShorts[69]|0x127,encodedShorts[257]));
        map.put(Short.valueOf((short) 25), decode(-encodedShorts[237], 120,-encodedShorts[364]));
        map.put(Short.valueOf((short) 39), decode(encodedShorts[330], 282,-encodedShorts[364]));
        map.put(Short.valueOf((short) 15), decode(-encodedShorts[20], encodedShorts[38],encodedShorts[257]));
        map.put(Short.valueOf((short) 28), decode(encodedShorts[25], 348,-encodedShorts[19]));
        map.put(Short.valueOf((short) 29), decode(encodedShorts[330], 231,-encodedShorts[19]));
        map.put(Short.valueOf((short) 0), decode(encodedShorts[358], encodedShorts[11],encodedShorts[11]));
        map.put(Short.valueOf((short) 34), decode(encodedShorts[31], 366,-encodedShorts[22]));
        map.put(Short.valueOf((short) 35), decode(encodedShorts[31], encodedShorts[57],encodedShorts[67]));
        map.put(Short.valueOf((short) 36), decode(encodedShorts[25] - 1, encodedShorts[67],encodedShorts[314]));
        return map;
    }

    /**
     * Produces skey + 5 bytes. The first byte is key + 65, and each later byte is the previous one
     * minus shorts[i] plus 33. i starts at 370 - ekey and rises by one per byte; for example, ekey
     * 291 makes the first step read index 79. Each value is cut to its low 8 bits before it is
     * stored.
     */
    private static String decode(int skey, int ekey, int key)
    {
        int offset = 0;
        final int v = key + 65;
        final byte[] buffer = new byte[skey + 5];
        final short[] shorts = encodedShorts;
        int i = 369 - ekey;
        int x = v;

        while (true)
        {
            i += 1;
            byte b = (byte) x;
            int z = offset;
            offset += 1;
            buffer[z] = b;
            if (offset == buffer.length) break;
            x = -shorts[i] + x + 33;
        }

        return new String(buffer, 0).intern();
    }

}
