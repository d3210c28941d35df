/*
 * Drives a smart card over an Android IsoDep link using ISO 7816 style commands. Each public
 * method builds a command APDU, either from byte arrays or as a hex string converted by
 * ByteUtils2, and sends it with IsoDep.transceive. It then checks the reply's trailing status word
 * through isSuccess, which records that word in statusWord. Replies are returned without their
 * status word, parsed into record headers, or reduced to a boolean, and failing statuses mostly
 * become ErrorCodeException carrying the status as a short. Long payloads and replies are split
 * across several APDUs, with a CLA chaining bit on all but the last, and several of these
 * exchanges run while holding a lock on the card's Tag. Message text comes from decodeString,
 * which rebuilds strings from the delta table encodedStrings.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class IsoDepCard {
    /**
     * Delta table read by decodeString: each entry is added to the previous output byte to form
     * the next one, and an index argument maps to the table position 870 - index.
     */
    public static final byte[] encodedStrings = {97, 28, 49, -73, 0, 1, -1, 2, 19, 8, -74, 73, 10, -83, 78, 7, -9, 0, -50, -26, -1,
            2, 19, 8, -74, 37, 13, 0, -50, 71, -2, 15, -48, 29, 19, -19, -65, 78, -5, -6, 5, 12, -84, 69, 13, -12, 9,
            -3, -5, 11, -13, 4, -6, 5, -46, -26, 8, 13, 17, -1, 2, 19, 8, -74, 71, -2, 15, -47, 41, 6, -11, 11, -8, -7,
            8, -8, 9, 6, -84, 69, 13, 0, -3, 3, -56, -26, -1, 2, 19, 8, -74, 37, 13, 0, -50, 46, -1, -45, 73, 10, -83,
            78, 7, -9, 0, -9, -14, 9, -10, -18, 19, -2, 2, 4, 7, 4, -84, 69, 13, 0, -3, 3, -56, -26, -8, 0, 8, 19, -19,
            -2, 18, -1, -15, -17, 30, -17, 13, 5, -18, 2, 17, -11, 6, -1, -78, 69, 13, 0, -3, 3, -56, -26, -2, 15, -47,
            41, 6, -11, 11, -8, -7, 8, -8, 9, 6, -37, 38, -1, -84, 10, 0, 2, -16, -32, 41, 6, -11, 11, -8, -7, 8, -8, 9,
            6, -84, 8, 44, 17, 4, 3, -76, 5, -1, -48, 29, 19, -19, -14, 33, -2, -9, 5, -7, -71, 8, 69, -4, 11, -84, 51,
            18, -2, 18, -3, -13, -69, 45, 24, 14, 0, -18, 6, 2, 5, -7, -62, -9, 19, -4, -15, 13, -4, -13, 11, -43, 52,
            -1, -12, -3, 9, 6, -11, -6, -2, 19, -15, -69, 10, 0, 2, -16, -32, 41, 6, -11, 11, -8, -7, 8, -8, 9, 6, -84,
            65, 11, 0, -7, 14, -83, -1, 2, 19, 8, -74, 37, 13, 0, -24, -26, -1, 2, 19, 8, -74, 71, -2, 15, -48, 29, 19,
            -19, -65, 69, 13, -12, 9, -3, -5, 11, -13, 4, -6, 5, 5, 6, -15, 13, -4, -13, 11, -43, 52, -1, -12, -3, 9, 6,
            -11, -6, -2, 19, -15, -69, 69, 13, 0, -3, 3, -56, -26, -2, 15, -47, 41, 6, -11, 11, -8, -7, 8, -8, 9, 6,
            -84, -1, 2, 19, 8, -74, 37, 13, 0, -50, 83, -14, 7, -7, -2, 17, -46, 35, 3, -7, -69, 78, -5, -6, 5, 12, -84,
            69, 13, -12, 9, -3, -5, 11, -13, 4, -6, 5, -46, -26, 5, -1, -48, 29, 19, -19, -14, 33, -2, -9, 5, -7, -71,
            69, 13, 0, -3, 3, -56, -26, -1, 2, 19, 8, -74, 37, 13, 0, -50, 71, -2, 15, -49, 37, -7, 11, 0, -7, 9, -7,
            -2, -69, 78, -5, -6, 5, 12, -84, 69, 13, -12, 9, -3, -5, 11, -13, 4, -6, 5, -46, -26, -2, 15, -48, 29, 19,
            -19, -65, 46, -1, -45, 73, 10, -83, 78, 7, -9, 0, 15, 13, -9, -3, 19, -54, 34, 13, 2, -11, -3, 3, -6, -2,
            19, -15, -69, 50, 19, 14, 1, -84, 15, 13, -9, -3, 19, -54, 34, 13, 2, -11, -3, 3, -6, -2, 19, -15, -69, 65,
            11, 0, -7, 14, -83, -1, 2, 19, 8, -74, 83, -14, 7, -7, -2, 17, -46, 35, 3, -7, -69, 69, 13, -12, 9, -3, -5,
            11, -13, 4, -6, 5, -8, 5, -3, 15, 13, -9, -3, 19, -54, 34, 13, 2, -11, -3, 3, -6, -2, 19, -15, -69, 69, 13,
            0, -3, 3, -56, -26, 10, 0, 2, -16, -32, 41, 6, -11, 11, -8, -7, 8, -8, 9, 6, -84, 50, 19, 14, 1, -84, -1, 2,
            19, 8, -74, 69, 19, -4, -15, 13, -4, -13, 11, -43, 52, -1, -12, -3, 9, 6, -11, -6, -2, 19, -15, -69, 69, 13,
            0, -3, 3, -56, -26, 19, -4, -15, 13, -4, -13, 11, -43, 52, -1, -12, -3, 9, 6, -11, -6, -2, 19, -15, -69, 69,
            13, 0, -3, 3, -56, -26, -1, 2, 19, 8, -74, 73, 5, 6, -15, 13, -4, -13, 11, -43, 52, -1, -12, -3, 9, 6, -11,
            -6, -2, 19, -15, -69, 69, 13, 0, -3, 3, -56, -26, -14, 9, -10, -18, 19, -2, 2, 4, 7, 4, -58, -26, 19, -19,
            -2, 18, -1, -15, -17, 30, -17, 13, 5, -18, 2, 17, -11, 6, -1, -78, -7, -1, 9, 15, 13, -9, -3, 19, -54, 34,
            13, 2, -11, -3, 3, -6, -2, 19, -15, -69, 8, 44, 17, 4, 3, -76, -1, -45, 73, 10, -83, 78, 7, -9, 0, 10, 0, 2,
            -16, -32, 41, 6, -11, 11, -8, -7, 8, -8, 9, 6, -84, 69, 13, 0, -3, 3, -56, -26, -1, 2, 19, 8, -74, 69, 19,
            -19, -2, 18, -1, -15, -17, 30, -17, 13, 5, -18, 2, 17, -11, 6, -1, -78, 69, 13, 0, -3, 3, -56, -26, -1, 2,
            19, 8, -74, 71, -2, 15, -49, 37, -7, 11, 0, -7, 9, -7, -2, -69, 69, 13, -12, 9, -3, -5, 11, -13, 4, -6, 5,
            5, 6, -15, 13, -4, -13, 11, -43, 52, -1, -12, -3, 9, 6, -11, -6, -2, 19, -15, -69, -1, 2, 19, 8, -74, 80, 5,
            -1, -48, 29, 19, -19, -14, 33, -2, -9, 5, -7, -71, 69, 13, 0, -3, 3, -56, -26, -8, -7, -2, 15, -47, 41, 6,
            -11, 11, -8, -7, 8, -8, 9, 6, -84, 69, 13, 0, -3, 3, -56, -26};
    /**
     * Mixed into some decodeString index arguments through a bit mask: seed & 0x3af is 163 and
     * seed & 0x38f is 131, which give table positions 707 and 739.
     */
    private static int seed = 243;
    /**
     * The NFC link every command goes through; readData, selectApplet and readBinary throw
     * ErrorCodeException with code 1 when it is null.
     */
    public final IsoDep isoDep;
    /**
     * Holds SW1 and SW2 of the most recent reply passed to isSuccess, overwritten on each call
     * whether or not the reply was 90 00.
     */
    private byte[] statusWord = new byte[2];
    private boolean active = true;
    /**
     * Bytes passed to ByteUtils2.buildPacket as the application identifier when selectApplet runs.
     */
    private static byte[] selectCommand = new byte[]{(byte) 0xD2, 0x76, 0x00, 0x01, 0x35, 0x4B, 0x41, 0x4E, 0x4D, 0x30, 0x31, 0x00};
    /**
     * Application identifier used by selectApplet; the constructor points it at the shared static
     * selectCommand array itself, not at a copy.
     */
    private byte[] aid;

    public IsoDepCard(IsoDep isoDep) {
        this.isoDep = isoDep;
        this.aid = selectCommand;
    }


    /**
     * Copies the last two bytes of the buffer's capacity, not its limit, into a new 2-byte buffer
     * using absolute gets, so the source position is untouched; a buffer shorter than two bytes
     * yields 00 00.
     */
    public static ByteBuffer statusOf(ByteBuffer buffer) {
        ByteBuffer status = ByteBuffer.allocate(2);
        if (buffer.capacity() >= 2) {
            status.put(0, buffer.get(buffer.capacity() - 2));
            status.put(1, buffer.get(buffer.capacity() - 1));
        }
        return status;
    }

    /**
     * Stores the trailing status word and checks it for 90 00.
     */
    public final synchronized boolean isSuccess(ByteBuffer reply) {
        // The position is saved and restored in the finally block so callers can read the payload
        // from where they were, which for freshly wrapped replies is index 0.
        int lastPosition = reply.position();
        // Requires at least two bytes, since the status word is taken from the end of the capacity
        // regardless of any limit the caller set.
        reply.position(reply.capacity() - 2);
        try {
            byte sw1 = reply.get();
            byte sw2 = reply.get();
            this.statusWord[0] = sw1;
            this.statusWord[1] = sw2;
            int success1 = (int) ByteUtils2.unsignedByteToLong(sw1);
            int success2 = (int) ByteUtils2.unsignedByteToLong(sw2);
            // Success means SW1 converts to 144 (0x90) and SW2 to 0; a reply ending 6A 82 returns
            // false, with statusWord still updated.
            if (success1 != 144 || success2 != 0) {
                return false;
            }
        } finally {
            reply.position(lastPosition);
        }

        return true;
    }

    private synchronized ByteBuffer selectApplet() throws IOException, ErrorCodeException {
        if (this.isoDep == null) {
            decodeString(140, encodedStrings[9], encodedStrings[25]);
            throw new ErrorCodeException(decodeString(864, encodedStrings[26], encodedStrings[25]), (short) 1);
        } else {
            new ByteUtils2();
            // The select APDU is assembled by ByteUtils2.buildPacket from the AID bytes and their
            // length, 12 here.
            byte[] selectCommand = ByteUtils2.buildPacket(this.aid, this.aid.length);
            ByteBuffer selectFileResult = ByteBuffer.wrap(isoDep.transceive(selectCommand));
            if (!this.isSuccess(selectFileResult)) {
                decodeString(526, encodedStrings[166], encodedStrings[25]);
                selectFileResult.array();
                // Moving to capacity - 2 lets getShort read SW1 SW2 big-endian, so a reply ending
                // 6A 82 becomes the code 0x6A82 (27266).
                selectFileResult.position(selectFileResult.capacity() - 2);
                throw new ErrorCodeException(decodeString(601, encodedStrings[46], encodedStrings[25]), selectFileResult.getShort());
            } else {
                decodeString(364, -encodedStrings[19], encodedStrings[25]);
                // The returned buffer still includes the status word at its end.
                return selectFileResult;
            }
        }
    }

    public final synchronized ByteBuffer selectAndRead() throws IOException, ErrorCodeException {
        // The applet must be selected first; the follow-up GET DATA uses P2 0xF0 with Lc 2 and the
        // data bytes E0 00.
        this.selectApplet();
        return this.readBinary((byte) 0xf0, (byte) 2, (byte) 0xe0, (byte) 0);

    }

    public final synchronized ByteBuffer readData() throws IOException, ErrorCodeException {
        // CLA 00, INS 84, P1 P2 00, Le 08 is the ISO 7816-4 GET CHALLENGE form, asking for 8
        // bytes.
        byte[] command = new byte[]{(byte) 0x00, (byte) 0x84, (byte) 0x00, (byte) 0x00, (byte) 0x08};
        if (this.isoDep == null) {
            decodeString(140, encodedStrings[9], encodedStrings[25]);
            throw new ErrorCodeException(decodeString(140, encodedStrings[9], encodedStrings[25]), (short) 1);
        } else {
            ByteBuffer binaryInfo = ByteBuffer.wrap(isoDep.transceive(command));
            if (!this.isSuccess(binaryInfo)) {
                decodeString(467, encodedStrings[68] - 1, encodedStrings[25]);
                binaryInfo.array();
                binaryInfo.position(binaryInfo.capacity() - 2);
                throw new ErrorCodeException(decodeString(467, encodedStrings[68] - 1, encodedStrings[25]), binaryInfo.getShort());
            } else {
                decodeString(encodedStrings[14] - 1, encodedStrings[1], encodedStrings[25]);
                // isSuccess restored the position to 0, so the relative get copies everything
                // except the two status bytes; a bare 90 00 reply yields an empty buffer.
                byte[] resultB = new byte[binaryInfo.capacity() - 2];
                binaryInfo.get(resultB, 0, binaryInfo.capacity() - 2);
                return ByteBuffer.wrap(resultB);
            }
        }
    }

    /**
     * Reads a BER-TLV object with GET DATA (INS 0xCA, P1 01, P2 offset) and returns it whole, tag
     * and length bytes included, fetching further 256-byte parts when the object does not fit in
     * one reply. Each part is requested in the chained form (CLA 0x10), and a final request with
     * CLA 0x00 closes the exchange.
     */
    @SuppressLint("UseValueOf")
    public final ByteBuffer readBinary(byte offset, byte lenght, byte data1, byte data2) throws IOException, ErrorCodeException {

        byte[] selectCommand1;
        byte[] selectCommand2;
        // A non-positive length selects the short form with only Le 00; otherwise lenght is sent
        // as Lc followed by data1, data2 and Le 00. Because lenght is a byte, values above 127 are
        // negative and also take the short form.
        if (lenght <= 0) {
            selectCommand1 = new byte[]{0x10, (byte) 0xCA, 0x01, offset, 0x00};
            selectCommand2 = new byte[]{0x00, (byte) 0xCA, 0x01, offset, 0x00};
        } else {
            selectCommand1 = new byte[]{0x10, (byte) 0xCA, 0x01, offset, lenght, data1, data2, 0x00};
            selectCommand2 = new byte[]{0x00, (byte) 0xCA, 0x01, offset, lenght, data1, data2, 0x00};

        }

        if (this.isoDep == null) {
            decodeString(426, -encodedStrings[172], encodedStrings[41]);
            throw new ErrorCodeException(decodeString(784, encodedStrings[130], encodedStrings[25]), (short) 1);
        } else {
            // Locks the tag itself, not just this object, so the sequence of transceive calls
            // below runs under one lock shared by other code that locks the same tag.
            synchronized (this.isoDep.getTag()) {
                ByteBuffer binaryInfo = ByteBuffer.wrap(isoDep.transceive(selectCommand1));
                if (!this.isSuccess(binaryInfo)) {
                    decodeString(850, encodedStrings[360], encodedStrings[25]);
                    binaryInfo.array();
                    binaryInfo.position(binaryInfo.capacity() - 2);
                    throw new ErrorCodeException(decodeString(850, encodedStrings[360], encodedStrings[25]), binaryInfo.getShort());
                } else {
                    int dataLen;
                    // Limiting to capacity - 2 makes a too-short header underflow instead of
                    // reading the status bytes as tag or length.
                    binaryInfo.limit(binaryInfo.capacity() - 2);
                    try {
                        byte tag = binaryInfo.get();
                        // A first byte of 0x7F marks a two-byte tag, so its second byte is
                        // skipped.
                        if (tag == 127) {
                            binaryInfo.get();
                        }
                        byte lenTag = binaryInfo.get();
                        // BER length forms: 0x81 means one following length byte, 0x82 two
                        // following bytes, and anything else is the length itself; 82 01 F4 gives
                        // 500. Other long forms such as 0x83 are negative as a byte and are
                        // rejected just below.
                        if (lenTag == -127) {
                            dataLen = (int) ByteUtils.toUnsignedShort(binaryInfo.get());
                        } else if (lenTag == -126) {
                            dataLen = ByteUtils.toUnsignedInt(binaryInfo.getShort());
                        } else {
                            dataLen = (int) lenTag;
                        }
                    } catch (BufferUnderflowException e) {
                        throw new IOException("Card reply is too short", e);
                    }
                    if (dataLen < 0) {
                        throw new IOException("Card reply has an invalid length");
                    }

                    // dataPos is the header size, tag plus length bytes, for example 4 for 7F xx
                    // 81 nn, so dataLen + dataPos is the full TLV size.
                    int dataPos = binaryInfo.position();
                    // Rewinding keeps the header in the copy, and the copy buffer is sized for
                    // header plus value.
                    binaryInfo.rewind();

                    ByteBuffer newReply = ByteBuffer.allocate(dataLen + dataPos);
                    appendReplyData(newReply, binaryInfo);

                    // Fetch the remaining 256-byte parts of the reply
                    int packetsReaded = 1;
                    // Each reply carries up to 256 bytes. With a 600-byte total, 2*256 < 600
                    // fetches a second part, then 3*256 < 600 fails, leaving the third part to the
                    // closing request.
                    while ((packetsReaded + 1) * 256 < dataLen + dataPos) {
                        packetsReaded++;
                        // The same chained command is resent for each further part.
                        binaryInfo = ByteBuffer.wrap(isoDep.transceive(selectCommand1));
                        if (!this.isSuccess(binaryInfo)) {
                            binaryInfo.position(binaryInfo.capacity() - 2);
                            throw new ErrorCodeException(decodeString(850, encodedStrings[360], encodedStrings[25]), binaryInfo.getShort());
                        } else {
                            appendReplyData(newReply, binaryInfo);
                        }
                    }

                    binaryInfo = ByteBuffer.wrap(isoDep.transceive(selectCommand2));
                    if (!this.isSuccess(binaryInfo)) {
                        binaryInfo.position(binaryInfo.capacity() - 2);
                        throw new ErrorCodeException(decodeString(850, encodedStrings[360], encodedStrings[25]), binaryInfo.getShort());
                    } else {
                        // The closing reply is kept only when the object exceeds 256 bytes; for a
                        // 200-byte object it is sent but its data is dropped.
                        if (dataLen + dataPos > 256) {
                            appendReplyData(newReply, binaryInfo);
                        }

                        decodeString(591, encodedStrings[217] - 1, encodedStrings[25]);
                        // flip sets the limit to the bytes actually written and the position to 0
                        // for the caller.
                        newReply.flip();
                        return newReply;
                    }
                }
            }
        }
    }

    /**
     * Copies the reply minus its status word from the start of its backing array, regardless of
     * position or limit.
     */
    private static void appendReplyData(ByteBuffer target, ByteBuffer reply) throws IOException {
        int count = reply.capacity() - 2;
        // Refuses to write past the space sized from the announced TLV length, so a card sending
        // more than it announced is rejected rather than overflowing the buffer.
        if (count > target.remaining()) {
            throw new IOException("Card reply exceeds the announced length");
        }
        target.put(reply.array(), 0, count);
    }

    /**
     * GET DATA with P2 0x11 in the short form (length 0).
     */
    public final synchronized ByteBuffer readPublicInfo() throws IOException, ErrorCodeException {
        return readBinary((byte) 17, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * Same request as readPublicInfo but with P2 0x12.
     */
    public final synchronized ByteBuffer readPrivateInfo() throws IOException, ErrorCodeException {
        return readBinary((byte) 18, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * Sends a hex string as the data of INS 0x2A (P1 00, P2 AE) commands, 175 bytes (350 hex
     * characters) per APDU. It returns false at the first reply that is not 90 00, leaving later
     * parts unsent. isoDep must be non-null, since its tag is locked before anything is sent.
     */
    public final synchronized boolean writeBlock(String block) throws IOException {
        byte[] command = new byte[]{(byte) 0x10, (byte) 0x2a, (byte) 0x00, (byte) 0xae};
        byte[] commandNext = new byte[]{(byte) 0x00, (byte) 0x2a, (byte) 0x00, (byte) 0xae};
        // Byte count of the hex payload; an odd trailing character is not counted.
        int dataLenght = block.length() / 2;
        synchronized (this.isoDep.getTag()) {

            // A payload of 175 bytes or fewer goes out as one command with CLA 0x00.
            if (dataLenght > 175) {

                // Example: 400 bytes gives 2 full packets and 50 left over; 350 bytes gives 2
                // packets and none left over.
                int numberOfPackets = dataLenght / 175;
                int lastDataLenght = dataLenght % 175;
                int i = 0;
                for (int pack = 0; pack < numberOfPackets; ++pack) {

                    int block_start = Math.max(0, i);
                    int block_end = block_start + 350;
                    String dataNext = block.substring(block_start, block_end);
                    String completeBlock;
                    // Full packets use the chaining CLA 0x10 unless this is the last one and
                    // nothing remains, in which case CLA 0x00 ends the chain. With 400 bytes both
                    // full packets are chained and the 50-byte tail ends it.
                    if (lastDataLenght > 0 || pack != numberOfPackets - 1) {

                        new ByteUtils2();
                        // The length field always states 175, the size of a full packet.
                        completeBlock = String.valueOf(ByteUtils2.toHexString(command)) + BinaryRecord.toHexPadded(175, 2) + dataNext;

                    } else {
                        new ByteUtils2();
                        completeBlock = String.valueOf(ByteUtils2.toHexString(commandNext)) + BinaryRecord.toHexPadded(175, 2) + dataNext;
                    }

                    decodeString(seed & 0x3af, 22, encodedStrings[33]);
                    decodeString(765, encodedStrings[4], -encodedStrings[10]);

                    new ByteUtils2();
                    ByteBuffer reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
                    // i is a character offset into block, so it advances by 350 hex characters per
                    // 175-byte packet.
                    i += 350;
                    if (!this.isSuccess(reply)) {
                        decodeString(334, encodedStrings[217] - 1, encodedStrings[33]);
                        statusOf(reply).array();
                        return false;
                    }
                }

                // The tail always goes with CLA 0x00 and its own byte count as the length field.
                if (lastDataLenght > 0) {

                    int block_start = i;
                    int block_end = block_start + (lastDataLenght * 2);
                    String dataNext = block.substring(block_start, block_end);
                    new ByteUtils2();
                    String completeBlock = String.valueOf(ByteUtils2.toHexString(commandNext)) + BinaryRecord.toHexPadded(lastDataLenght, 2) + dataNext;
                    decodeString(409, 21, encodedStrings[33]);

                    // Locking the same tag again is allowed because Java monitors are reentrant.
                    synchronized (this.isoDep.getTag()) {
                        new ByteUtils2();
                        ByteBuffer reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
                        if (!this.isSuccess(reply)) {
                            decodeString(334, encodedStrings[217] - 1, encodedStrings[33]);
                            statusOf(reply).array();
                            return false;
                        }
                    }
                }
            } else {
                new ByteUtils2();
                // The length field is half the character length of block, its byte count.
                String completeBlock = String.valueOf(ByteUtils2.toHexString(commandNext)) + BinaryRecord.toHexPadded(block.length() / 2, 2) + block;
                decodeString(387, 22, encodedStrings[33]);
                new ByteUtils2();
                ByteBuffer reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
                if (!this.isSuccess(reply)) {
                    decodeString(334, encodedStrings[217] - 1, encodedStrings[33]);
                    statusOf(reply).array();
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Sends INS 0x88 (ISO 7816-4 INTERNAL AUTHENTICATE) with P2 0x10 and a fixed Lc of 0x10,
     * followed by key, reciever_key and a decoded trailer, all as hex. The reply minus its status
     * word is returned, and a failure becomes ErrorCodeException with the status as a short. The
     * Lc byte is not derived from the lengths of key and reciever_key.
     */
    public final synchronized ByteBuffer readWithKeys(String key, String reciever_key) throws IOException, ErrorCodeException {
        byte[] command = new byte[]{(byte) 0x00, (byte) 0x88, (byte) 0x00, (byte) 0x10, (byte) 0x10};
        new ByteUtils2();
        String completeBlock = String.valueOf(ByteUtils2.toHexString(command)) + key + reciever_key + decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);

        decodeString(-encodedStrings[32], encodedStrings[8], encodedStrings[12]);

        synchronized (this.isoDep.getTag()) {

            new ByteUtils2();
            ByteBuffer reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
            if (this.isSuccess(reply)) {
                byte[] resultB = new byte[reply.capacity() - 2];
                // The position is still 0 after isSuccess, so this copies all but the last two
                // bytes.
                reply.get(resultB, 0, reply.capacity() - 2);
                return ByteBuffer.wrap(resultB);

            } else {
                decodeString(567, -encodedStrings[19], encodedStrings[12]);
                statusOf(reply).array();
                reply.position(reply.capacity() - 2);
                throw new ErrorCodeException(decodeString(229, -encodedStrings[173], encodedStrings[25]), reply.getShort());
            }
        }

    }

    /**
     * Sends the hash as the data of INS 0x82 (ISO 7816-4 EXTERNAL AUTHENTICATE) with Lc from its
     * byte length. It returns true on 90 00 and otherwise throws ErrorCodeException, so it never
     * returns false.
     */
    @SuppressLint("DefaultLocale")
    public final synchronized boolean verifyHash(String hash) throws IOException, ErrorCodeException {

        byte[] command = new byte[]{(byte) 0x00, (byte) 0x82, (byte) 0x00, (byte) 0x00};

        new ByteUtils2();
        String block = String.valueOf(ByteUtils2.toHexString(command)) + BinaryRecord.toHexPadded(hash.length() / 2, 2) + hash;
        block = block.toLowerCase();
        decodeString(643, encodedStrings[8], encodedStrings[218]);

        synchronized (this.isoDep.getTag()) {
            new ByteUtils2();
            ByteBuffer reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(block)));
            if (this.isSuccess(reply)) {
                return true;
            } else {
                decodeString(256, -encodedStrings[19], encodedStrings[218]);
                statusOf(reply).array();
                reply.position(reply.capacity() - 2);
                throw new ErrorCodeException(decodeString(289, -encodedStrings[173], encodedStrings[25]), reply.getShort());
            }
        }

    }

    /**
     * Sends a select command for a file and parses the reply.
     *
     * @param EEname - path to file
     * @param RAname - record byte sent with the command
     * @return instance of BinaryRecordHeader
     */
    public final synchronized BinaryRecordHeader selectFile(String EEname, byte RAname) throws IOException, ErrorCodeException {
        String name = decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);
        decodeString(encodedStrings[7], encodedStrings[4], encodedStrings[4] | 0x3b);

        new ByteUtils2();
        // Uses class 0x80 with INS 0x54. The rest of the command is concatenated as hex strings in
        // order: a decoded prefix, RAname, two decoded parts, EEname and a decoded trailer.
        String head = String.valueOf(ByteUtils2.toHexString(new byte[]{(byte) 0x80, 0x54}));
        new ByteUtils2();
        String lengthFile = ByteUtils2.toHexPair(RAname);
        String column = decodeString(812, encodedStrings[4], encodedStrings[4] | 0x43);
        String separator = decodeString(746, encodedStrings[7], encodedStrings[7] | 0x39);
        String command = head + name +
                lengthFile + column + separator + EEname + decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);
        decodeString(540, encodedStrings[26], encodedStrings[41]);
        new ByteUtils2();
        ByteBuffer shessionRecord = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(command)));
        if (this.isSuccess(shessionRecord)) {
            byte[] respHId = new byte[shessionRecord.capacity() - 2];
            shessionRecord.get(respHId, 0, shessionRecord.capacity() - 2);
            decodeString(718, -encodedStrings[172], encodedStrings[41]);
            new ByteUtils2();

            // The get above advanced the position, so it is reset to 0 before BinaryRecordHeader
            // reads the reply.
            shessionRecord.position(0);
            BinaryRecordHeader brh = new BinaryRecordHeader(shessionRecord);
            return brh;
        } else {
            decodeString(encodedStrings[4], encodedStrings[4] | 0x14, encodedStrings[41]);
            statusOf(shessionRecord).array();
            // Positions on the status word so getShort yields SW1 SW2 as one big-endian short for
            // the exception.
            shessionRecord.position(shessionRecord.capacity() - 2);
            throw new ErrorCodeException(decodeString(811, -encodedStrings[19], encodedStrings[25]), shessionRecord.getShort());
        }
    }

    /**
     * Builds a nested hex command. The inner payload holds a decoded field, the key's byte length,
     * the key, two decoded parts and DF_name. The outer APDU adds class 0x80, INS 0x50, a decoded
     * field, RAname, the inner payload's byte length and a decoded trailer. The reply is parsed
     * into ByteRecordHeader, and a failing status becomes ErrorCodeException.
     */
    public final synchronized ByteRecordHeader openSession(String key, String DF_name, byte RAname) throws IOException, ErrorCodeException {
        decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);
        String pHeader = decodeString(865, encodedStrings[4], encodedStrings[4] | 0x43);
        decodeString(encodedStrings[7], encodedStrings[4], encodedStrings[4] | 0x3b);
        decodeString(encodedStrings[5], encodedStrings[4], encodedStrings[4] | 0x3b);
        String pFileName = decodeString(encodedStrings[5], encodedStrings[4], encodedStrings[4] | 0x3b);

        new ByteUtils2();
        // key.length() / 2 is the key's byte count, so 32 hex characters give 0x10; the count is
        // cast to a byte before formatting.
        String command = pFileName + ByteUtils2.toHexPair((byte) (key.length() / 2)) + key
                + decodeString(813, encodedStrings[4], encodedStrings[4] | 0x3b)
                + decodeString(814, encodedStrings[4], encodedStrings[4] | 0x43) + DF_name;

        new ByteUtils2();
        String head = String.valueOf(ByteUtils2.toHexString(new byte[]{(byte) 0x80, 0x50}));
        new ByteUtils2();
        String pRAname = ByteUtils2.toHexPair(RAname);
        new ByteUtils2();
        // command is rebuilt around itself, so the length read here is that of the inner payload
        // only.
        command = head + pHeader + pRAname + ByteUtils2.toHexPair((byte) (command.length() / 2)) + command + decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);

        decodeString(184, encodedStrings[58], encodedStrings[218]);
        new ByteUtils2();
        ByteBuffer reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(command)));
        if (this.isSuccess(reply)) {
            byte[] resultB = new byte[reply.capacity() - 2];
            reply.get(resultB, 0, reply.capacity() - 2);

            // The get above moved the position, so it returns to 0 before ByteRecordHeader reads
            // the reply.
            reply.position(0);
            ByteRecordHeader brh = new ByteRecordHeader(reply);
            return brh;
        } else {
            decodeString(743, encodedStrings[217], encodedStrings[218]);
            statusOf(reply).array();
            reply.position(reply.capacity() - 2);
            throw new ErrorCodeException(decodeString(108, encodedStrings[134], encodedStrings[25]), reply.getShort());
        }
    }

    /**
     * Sends an already complete hex APDU unchanged. It returns true on 90 00 and otherwise throws
     * ErrorCodeException with the status as a short, so false is never returned.
     */
    public final synchronized boolean sendRaw(String block) throws IOException, ErrorCodeException {
        String completeBlock = block;
        decodeString(679, encodedStrings[360], encodedStrings[83]);
        new ByteUtils2();
        ByteBuffer reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
        if (this.isSuccess(reply)) {
            return true;
        } else {
            decodeString(487, encodedStrings[8], encodedStrings[83]);
            statusOf(reply).array();
            reply.position(reply.capacity() - 2);
            byte first = encodedStrings[1];
            throw new ErrorCodeException(decodeString(first, first - 3, encodedStrings[25]), reply.getShort());
        }
    }


    /**
     * Sends hex data with INS 0x56, P1 00 and P2 set to offset, up to 255 bytes (510 hex
     * characters) per APDU, and returns the data of the last reply as hex. Chained parts use CLA
     * 0x90, which is class 0x80 with the chaining bit 0x10 set; the final part uses 0x80 and adds
     * a decoded trailer. A failing part throws ErrorCodeException with code 1234 and the status
     * bytes appended to its message.
     */
    public final synchronized String readHex(byte offset, String hex) throws IOException, ErrorCodeException {
        byte[] headNext = new byte[]{(byte) 0x90, (byte) 0x56, (byte) 0x00};
        byte[] head = new byte[]{(byte) 0x80, (byte) 0x56, (byte) 0x00};
        ByteBuffer reply = null;

        int dataLenght = hex.length() / 2;
        synchronized (this.isoDep.getTag()) {

            // Example: 600 bytes gives 2 chained 255-byte parts and a 90-byte final part; a
            // payload of 255 bytes or fewer is sent as a single command.
            if (dataLenght > 255) {

                int numberOfPackets = dataLenght / 255;
                int lastDataLenght = dataLenght % 255;
                int i = 0;
                for (int pack = 0; pack < numberOfPackets; ++pack) {

                    int block_start = Math.max(0, i);
                    int block_end = block_start + 510;
                    String dataNext = hex.substring(block_start, block_end);
                    String completeBlock;
                    // A full part is chained unless it is the last and no tail follows; then it
                    // takes the closing class 0x80 and the trailer.
                    if (lastDataLenght > 0 || pack != numberOfPackets - 1) {

                        new ByteUtils2();
                        completeBlock = String.valueOf(ByteUtils2.toHexString(headNext)) + BinaryRecord.byteToHex(offset) + BinaryRecord.toHexPadded(255, 2) + dataNext;

                    } else {

                        new ByteUtils2();
                        completeBlock = String.valueOf(ByteUtils2.toHexString(head)) + BinaryRecord.byteToHex(offset) + BinaryRecord.toHexPadded(255, 2) + dataNext + decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);
                    }

                    decodeString(701, 21, encodedStrings[12]);
                    decodeString(765, encodedStrings[4], -encodedStrings[10]);

                    new ByteUtils2();
                    reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
                    // Advances the character offset by 510 hex characters per 255-byte part.
                    i += 510;
                    if (!this.isSuccess(reply)) {
                        decodeString(seed & 0x38f, 22, encodedStrings[12]);
                        statusOf(reply).array();
                        throw new ErrorCodeException(decodeString(seed & 0x38f, 22, encodedStrings[12]) + BinaryRecord.bytesToHex(statusOf(reply).array()), (short) 1234);
                    }
                }

                if (lastDataLenght > 0) {

                    int block_start = i;
                    int block_end = block_start + (lastDataLenght * 2);
                    String dataNext = hex.substring(block_start, block_end);
                    new ByteUtils2();
                    String completeBlock = String.valueOf(ByteUtils2.toHexString(head)) + BinaryRecord.byteToHex(offset) + BinaryRecord.toHexPadded(lastDataLenght, 2) + dataNext + decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);
                    decodeString(310, 20, encodedStrings[12]);

                    synchronized (this.isoDep.getTag()) {
                        new ByteUtils2();
                        reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
                        if (!this.isSuccess(reply)) {
                            decodeString(334, encodedStrings[217] - 1, encodedStrings[33]);
                            statusOf(reply).array();
                            throw new ErrorCodeException(decodeString(seed & 0x38f, 22, encodedStrings[12]) + BinaryRecord.bytesToHex(statusOf(reply).array()), (short) 1234);
                        }
                    }
                }
            } else {
                new ByteUtils2();
                String completeBlock = String.valueOf(ByteUtils2.toHexString(head)) + BinaryRecord.byteToHex(offset) + BinaryRecord.toHexPadded(hex.length() / 2, 2) + hex + decodeString(866, encodedStrings[4], encodedStrings[4] | 0x43);
                decodeString(623, 21, encodedStrings[12]);
                new ByteUtils2();
                reply = ByteBuffer.wrap(isoDep.transceive(ByteUtils2.fromHexString(completeBlock)));
                if (!this.isSuccess(reply)) {
                    decodeString(seed & 0x38f, 22, encodedStrings[12]);
                    statusOf(reply).array();
                    throw new ErrorCodeException(decodeString(seed & 0x38f, 22, encodedStrings[12]) + BinaryRecord.bytesToHex(statusOf(reply).array()), (short) 1234);
                }
            }

            // Only the last reply survives the loop; clear resets its position to 0 so that get
            // copies everything but the status word.
            byte[] resultB = new byte[reply.capacity() - 2];
            reply.clear();
            reply.get(resultB);
            return BinaryRecord.bytesToHex(resultB);
        }
    }

    /**
     * Rebuilds a string from the delta-encoded table, starting at 870 - index.
     */
    public static String decodeString(int index, int length, int key) {
        byte[] table = encodedStrings;
        // The first output byte is 115 - key; each following byte adds the next table entry to the
        // previous byte, wrapping to a byte.
        int value = 115 - key;
        // length + 2 bytes are produced from length + 1 table entries starting at 870 - index;
        // with index 864 and length 1, entries 6 and 7 are read and three bytes result. That range
        // must stay inside encodedStrings.
        int size = length + 2;
        int pos = 870 - index;
        int n = -1;
        byte[] out = new byte[size];
        int last = size - 1;
        while (true) {
            n++;
            out[n] = (byte) value;
            if (n == last) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to a char
                // from 0 to 255 without any charset, and intern returns the pooled instance.
                return new String(out, 0).intern();
            }
            value = table[pos] + value;
            pos++;
        }
    }
}
