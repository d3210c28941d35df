/*
 * Parses and checks a license header with a fixed layout: a marker byte that must be 106, a
 * 106-byte header, a 20-byte checksum and a second marker byte that must be -68. That is 128 bytes
 * in all taken from the buffer. The checksum is then compared with DevFlagHelper.digestHex over
 * the header bytes followed by the payload of the given BinaryChunk. A mismatch in either marker
 * or in the checksum throws a RuntimeException, and on success only digest is left readable.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

public final class LicenseHeaderParser {

    /**
     * Holds the first marker byte and is then overwritten by the second one.
     */
    private byte           version;
    private byte[]         header    = new byte[106];
    private byte[]         checksum  = new byte[20];

    private byte[]         payload;
    /**
     * Hex of the header followed by the chunk payload; this is the input to the hash, not its
     * result.
     */
    public String          digest;

    /**
     * Read only by decodeString; its entries 15, 86 and 196 also serve as decodeString arguments
     * in the constructor.
     */
    private static final short[] encodedShorts = { 109, 29, 43, -108, 3, -110,
            17, -14, -35, -21, -26, -50, -20, -46, -34, -88, 2, -16, -16, -31,
            -117, 35, -32, -20, -115, 8, -23, -37, -65, -7, -37, -35, -68, -8,
            -35, -31, -36, -42, -28, -51, 18, -17, -28, -36, -25, -45, -98,
            -16, -50, 17, -14, -35, -21, -26, -50, -20, -26, -122, 40, -23,
            -32, -117, 35, -36, -15, -116, 36, -20, -32, -32, -48, -102, 1, 22,
            -38, -48, -102, 37, -38, -22, -26, -49, -28, -104, -34, 18, -5,
            -36, -33, -25, -48, -102, 50, -47, -29, -28, -99, -45, 40, -23,
            -32, -117, 32, -32, -30, -20, -115, 3, -110, 17, -14, -35, -21,
            -26, -50, -20, -46, -34, -88, 2, -16, -16, -31, -117, 35, -32, -20,
            -115, 8, -23, -37, -65, -7, -37, -35, -68, -8, -35, -31, -36, -42,
            -28, -51, 18, -17, -28, -36, -25, -45, -98, -16, -50, 17, -14, -35,
            -21, -26, -50, -20, -26, -122, 40, -23, -32, -117, 35, -36, -15,
            -116, 43, -40, -18, -27, -39, -48, -102, 1, 22, -38, -48, -102, 37,
            -38, -22, -26, -49, -28, -104, -34, 18, -5, -36, -33, -25, -48,
            -102, 0, -20, -115, 7, -8, -15, -44, -18, -51, -20, -31, -117, 35,
            -32, -20, -115, 12, -9, -19, -33, -51, -27, -35, -52, -14, -35,
            -21, -26, -50, -20, -26, -122, 50, -32, -44, -29, -33, -26, -117,
            45, -38, -39, -28, -21, -117, 44, -37, -22, -117, 35, -32, -25,
            -110, 40, -28, -27, -48, -31, -22, -42, -37, -20, -31, -48, -24,
            -111, 7, -8, -15, -44, -105, 187, -187, -30, -20, -46, -29, -28,
            -110, -34, 18, -5, -36, -33, -25, -48, -102                };

    public LicenseHeaderParser(ByteBuffer wrapper, BinaryChunk section) {

        version = wrapper.get();
        if (version != 106) {
            // The message puts the expected marker and the byte actually read, both as hex,
            // between decoded text pieces.
            throw new RuntimeException(
                    new StringBuilder(decodeString(125 & 459, encodedShorts[196], encodedShorts[196]).intern()).append(BinaryRecord.byteToHex((byte) 106))
                            .append(decodeString(encodedShorts[196], 41, - encodedShorts[15]).intern()).append(BinaryRecord.byteToHex(version)).toString());
        }

        // ByteBuffer.get throws BufferUnderflowException if fewer than 106 or 20 bytes remain, so
        // a short buffer never reaches the checks below.
        wrapper.get(header);
        wrapper.get(checksum);

        version = wrapper.get();
        if (version != -68) {
            throw new RuntimeException(
                    new StringBuilder(decodeString(74, encodedShorts[196], 103).intern()).append(BinaryRecord.byteToHex((byte) -68))
                            .append(decodeString(encodedShorts[196], 41, - encodedShorts[15]).intern()).append(BinaryRecord.byteToHex(version)).toString());
        }

        payload = section.payload;
        // The hex string is turned back into bytes by BinaryRecord.hexToBytes before hashing.
        digest = new StringBuilder(String.valueOf(BinaryRecord.bytesToHex(header))).append(BinaryRecord.bytesToHex(payload)).toString();
        String checksumTest;

        try {
            checksumTest = DevFlagHelper
                    .digestHex(BinaryRecord.hexToBytes(digest));
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // equalsIgnoreCase lets the computed hex and BinaryRecord's hex of the stored checksum
        // differ in letter case.
        if (!checksumTest.equalsIgnoreCase(BinaryRecord.bytesToHex(checksum))) {
            throw new RuntimeException(new StringBuilder(decodeString(125 & 458, - encodedShorts[86], 192).intern()).append(checksumTest)
                    .append(decodeString(encodedShorts[196], 41, - encodedShorts[15]).intern()).append(BinaryRecord.bytesToHex(checksum)).toString());
        }
    }

    // Rebuilds a string from the encoded short table
    private static String decodeString(int j, int k, int l) {
        // Builds j + 16 bytes: the first is 73 - k, and each next one adds encodedShorts[m] + 33
        // to the running total, with m counting up from l + 4 and the cast keeping only the low
        // eight bits.
        int i = -1;
        int m = l + 4;
        int n = 73 - k;
        short[] encoded = encodedShorts;
        byte[] buf = new byte[j + 16];
        int i1 = buf.length - 1;
        while (true) {
            buf[++i] = (byte) n;
            if (i == i1) {
                break;
            }
            n += encoded[m++] + 33;
        }
        return new String(buf, 0);
    }
}
