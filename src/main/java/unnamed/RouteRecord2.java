/*
 * Parses a tag-length-value route list: a tag byte that must equal 220, a length byte, and that
 * many payload bytes copied into a private buffer. The payload starts with a list-type byte and a
 * 16-bit organisation, and the list type picks which helper reads the rest into the room, tp,
 * start and target fields. List types come in pairs that share a layout: the first of each pair
 * reads three-byte values and the second reads two-byte values. The fields carry Jackson property
 * names, and the no-argument constructor gives an instance with defaults.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class RouteRecord2 implements Serializable {

    private static final byte[] stringTable = {
            34, -68, -42, -116, -9, -7, 78, -5, -6, 5, 12, -84, 66, 3, 6, -10, 13, 0, 6, -84,
            76, 8, -70, -14, 51, 29, -11, -2, -67, 40, -4, 27, -29, 13, -2, -33, -12, 51, -37, 3, 2, 51, 0, -69, -7, 78,
            -5, -6, 5, 12, -84, 66, 3, 6, -10, 13, 0, 6, -84, 76, 8, -70, -14, 51, 29, -11, -2, -67, 34, 13, -2, 18,
            -11, -8, 10, 9, -26, 1, 13, -51, 33, 45, -2, -11, 6, -2, -57, -12, 51, -37, 3, 2, 51, 0, -69, -7, 79, -9,
            -70, 84, 5, -9, -11, -69, 7, 20, -3, -69, 84, -19, 6, -71, 7, 29, 10, 1, -15, 9, 6, 5, -9, -80, 7, -7, 73,
            10, -83, 78, 1, 5, -84, 67, 12, 3, 0, -13, -2, 17, -84, 8
    };

    /**
     * Used only as a bit mask on some of the arguments passed to decodeString.
     */
    private static int stringKey = 251;

    @JsonProperty("tag")
    private Short tag;

    @JsonProperty("len")
    private Short length;
    @JsonProperty("listentyp")
    private Short listType;

    @JsonProperty("organisation")
    public Integer organisation;

    @JsonProperty("raumnr")
    public Long roomNumber;
    @JsonProperty("vontp")
    public Long fromTp;
    @JsonProperty("nachtp")
    public Long toTp;
    @JsonProperty("viatp")
    public Long[] viaTps;
    @JsonProperty("tps")
    public Long[] tpList;
    @JsonProperty("starthst")
    public Long startHost;

    @JsonProperty("zielhsts")
    public Long[] targetHosts;

    @JsonProperty("zielhstsraw")
    public byte[] targetHostsRaw;

    /**
     * Compared with equals against the tag byte after ByteUtils.toUnsignedShort converts it.
     */
    public static final Short EXPECTED_TAG = new Short((short) 220);

    /**
     * Defaults are list type 1, zero length, organisation, room and tp values, and empty arrays.
     * tag, startHost and targetHosts stay null.
     */
    public RouteRecord2() {
        length = new Short((short) 0);
        listType = new Short((short) 1);
        organisation = new Integer(0);
        roomNumber = new Long(0);
        fromTp = new Long(0);
        toTp = new Long(0);
        viaTps = new Long[0];
        tpList = new Long[0];
        targetHostsRaw = new byte[0];
    }

    public RouteRecord2(ByteBuffer buffer) {
        tag = ByteUtils.toUnsignedShort(buffer.get());
        if (!tag.equals(EXPECTED_TAG)) {
            // The message joins decoded text pieces with the tag found, the class name,
            // EXPECTED_TAG and a hex dump of the buffer's whole backing array. array() throws for
            // a buffer without an accessible array.
            throw new RuntimeException(
                    decodeString(stringKey & 47, stringTable[81], stringTable[71]) + tag
                    + decodeString(stringKey & 45, stringTable[17], stringTable[17] | 28) + getClass().getName()
                    + decodeString(stringTable[0], stringTable[17], stringTable[17]) + EXPECTED_TAG
                    + decodeString(stringKey & 54, stringTable[40], stringTable[40] | 117) + BinaryRecord.bytesToHex(buffer.array())
            );
        }
        // The length is read from one unsigned byte, so a payload holds at most 255 bytes.
        length = ByteUtils.toUnsignedShort(buffer.get());

        byte[] data = new byte[length];
        // This get throws BufferUnderflowException if fewer than length bytes remain. Otherwise it
        // moves the outer buffer past exactly this record, leaving the position at whatever
        // follows.
        buffer.get(data);

        // Wrapping the copy limits every remaining() count below to this record's payload.
        // Trailing data in the outer buffer therefore never becomes a tp or target, and any bytes
        // the helpers leave here are simply dropped.
        ByteBuffer record = ByteBuffer.wrap(data);

        listType = ByteUtils.toUnsignedShort(record.get());
        organisation = ByteUtils.toUnsignedInt(record.getShort());

        // Each helper gets true for three-byte values and false for two-byte ones. For example,
        // length 15 with type 0x01 leaves 12 bytes after list type and organisation: room 3, from
        // 3, to 3, and one via value of 3.
        switch (listType) {
            case 0x01:
                readRoomVonNachAndVia(record, true);
                break;

            case 0x04:
                readRoomVonNachAndVia(record, false);
                break;

            case 0x05:
                readRoomAndTps(record, true);
                break;

            case 0x08:
                readRoomAndTps(record, false);
                break;

            case 0x09:
                readVonNachAndVia(record, true);
                break;

            case 0x0c:
                readVonNachAndVia(record, false);
                break;

            case 0x0d:
                readTps(record, true);
                break;

            case 0x10:
                readTps(record, false);
                break;

            case 0x11:
                readStartAndRoomVia(record, true);
                break;

            case 0x14:
                readStartAndRoomVia(record, false);
                break;

            case 0x15:
                readStartAndRoomTps(record, true);
                break;

            case 0x18:
                readStartAndRoomTps(record, false);
                break;

            case 0x19:
                readStartAndVonNach(record, true);
                break;

            case 0x1c:
                readStartAndVonNach(record, false);
                break;

            case 0x1d:
                readStartAndTps(record, true);
                break;

            case 0x20:
                readStartAndTps(record, false);
                break;

            case 0x21:
                readStartAndTargets(record, true);
                break;

            case 0x24:
                readStartAndTargets(record, false);
                break;

            // Types 0x25 and 0x28 keep everything after the organisation unparsed in
            // targetHostsRaw.
            case 0x25:
                targetHostsRaw = new byte[record.remaining()];
                record.get(targetHostsRaw);
                break;

            case 0x28:
                targetHostsRaw = new byte[record.remaining()];
                record.get(targetHostsRaw);
                break;

            // 0x29 and 0x2a read a three-byte start value, and 0x2b and 0x2c a two-byte one,
            // before keeping the remaining bytes raw.
            case 0x29:
                startHost = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(record));
                targetHostsRaw = new byte[record.remaining()];
                record.get(targetHostsRaw);
                break;

            case 0x2a:
                startHost = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(record));
                targetHostsRaw = new byte[record.remaining()];
                record.get(targetHostsRaw);
                break;

            case 0x2b:
                startHost = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(record.getShort()));
                targetHostsRaw = new byte[record.remaining()];
                record.get(targetHostsRaw);
                break;

            case 0x2c:
                startHost = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(record.getShort()));
                targetHostsRaw = new byte[record.remaining()];
                record.get(targetHostsRaw);
                break;

            // These two types carry only a start value, and any further payload bytes are ignored.
            case 0x31:
                startHost = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(record));
                break;

            case 0x32:
                startHost = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(record.getShort()));
                break;

            // An unrecognised list type aborts parsing with a message that contains the value
            // read.
            default:
                throw new RuntimeException(
                        decodeString(stringKey & 45, -stringTable[38], stringTable[74]) + listType
                        + decodeString(stringTable[17], stringTable[17], stringTable[96])
                );
        }
    }

    /**
     * Reads a start value, then as many targets as whole values fit in the bytes left. For
     * example, 8 bytes in two-byte mode give 4 targets, and 7 bytes in three-byte mode give 2 with
     * one byte unread.
     */
    private void readStartAndTargets(ByteBuffer buffer, boolean atMostThreeBytes) {
        startHost = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        int targetCount = buffer.remaining() / (atMostThreeBytes ? 3 : 2);
        int j;

        if(targetCount >= 0) {
            targetHosts = new Long[targetCount];
            j = 0;
            while (j < targetCount) {
                targetHosts[j] = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
                ++j;
            }
        }
    }

    /**
     * Reads the start value first, then leaves the rest of the payload to readTps.
     */
    private void readStartAndTps(ByteBuffer buffer, boolean atMostThreeBytes) {
        startHost = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        readTps(buffer, atMostThreeBytes);
    }

    /**
     * Reads the start value first, then delegates the from, to and via values to readVonNachAndVia
     * in the same width.
     */
    private void readStartAndVonNach(ByteBuffer buffer, boolean atMostThreeBytes) {
        startHost = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        readVonNachAndVia(buffer, atMostThreeBytes);
    }

    /**
     * Reads the start value first, then the room and tps through readRoomAndTps in the same width.
     */
    private void readStartAndRoomTps(ByteBuffer buffer, boolean atMostThreeBytes) {
        startHost = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        readRoomAndTps(buffer, atMostThreeBytes);
    }

    /**
     * Reads the start value first, then the room, optional from and to, and via values through
     * readRoomVonNachAndVia.
     */
    private void readStartAndRoomVia(ByteBuffer buffer, boolean atMostThreeBytes) {
        startHost = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        readRoomVonNachAndVia(buffer, atMostThreeBytes);
    }

    /**
     * Replaces tpList rather than appending to it. A trailing partial value, such as 2 bytes in
     * three-byte mode, is left unread.
     */
    private void readTps(ByteBuffer buffer, boolean atMostThreeBytes) {
        int tpCount = buffer.remaining() / (atMostThreeBytes ? 3 : 2);
        if(tpCount >= 0) {
            this.tpList = new Long[tpCount];
            for (int i = 0; i < tpCount; ++i) {
                tpList[i] = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
            }
        }
    }

    /**
     * From and to are read without a length check, so a payload shorter than two values throws
     * BufferUnderflowException. The whole values after them become viaTps.
     */
    private void readVonNachAndVia(ByteBuffer buffer, boolean atMostThreeBytes) {
        fromTp = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        toTp = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        int routeCount = buffer.remaining() / (atMostThreeBytes ? 3 : 2);
        if(routeCount >= 0) {
            this.viaTps = new Long[routeCount];
            for (int i = 0; i < routeCount; ++i) {
                viaTps[i] = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
            }
        }
    }

    /**
     * After the room value, all remaining whole values become tpList, and with nothing left it
     * becomes an empty array.
     */
    private void readRoomAndTps(ByteBuffer buffer, boolean atMostThreeBytes) {
        roomNumber = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        int tpCount = buffer.remaining() / (atMostThreeBytes ? 3 : 2);

        this.tpList = new Long[tpCount];
        for (int i = 0; i < tpCount; ++i) {
            tpList[i] = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        }
    }

    /**
     * Unlike readVonNachAndVia, from and to are optional here. If nothing follows the room value,
     * both are set to 0 and viaTps ends up empty.
     */
    private void readRoomVonNachAndVia(ByteBuffer buffer, boolean atMostThreeBytes) {
        roomNumber = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        if (buffer.remaining() > 0) {
            fromTp = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
            toTp = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        } else {
            fromTp = 0L;
            toTp = 0L;
        }
        int routeCount = buffer.remaining() / (atMostThreeBytes ? 3 : 2);

        this.viaTps = new Long[routeCount];
        for (int i = 0; i < routeCount; ++i) {
            viaTps[i] = atMostThreeBytes ? ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer)) : ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(buffer.getShort()));
        }
    }

    /**
     * Produces 52 - lengthKey bytes starting at firstChar + 0x27, adding stringTable[++offset] for
     * each later byte, so the deltas are read from 123 - offsetKey onward. Unlike the other
     * classes' decoders, this one interns the result itself.
     */
    private static String decodeString(int lengthKey, int firstChar, int offsetKey) {
        int offset = 122 - offsetKey;
        int length = 52 - lengthKey;

        byte [] bytes = new byte[length];
        int c = firstChar + 0x27;
        for (int i = 0; ; ) {
            bytes[i] = (byte) c;
            if (i++ == (-1 + length))
                break;
            c += stringTable[++offset];
        }

        return new String(bytes, 0).intern();
    }
}
