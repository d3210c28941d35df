/*
 * Parses one record from the start of a buffer in a fixed order: two flag bytes, an 8-byte id, a
 * size byte, a one- or two-byte length field, the data bytes, two checksum bytes and an 8-byte
 * trailer. The public payload array holds the length-field bytes followed by the data.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BinaryRecordHeader {

    public byte[] idBytes = new byte[8];
    private byte[] reserved = new byte[8];
    public byte[] trailer = new byte[8];
    private byte flagA, flagB, sizeByte;
    public byte[] payload;
    private byte lengthPrefix;
    private byte lengthByte;
    private byte checksumA, checksumB;

    public BinaryRecordHeader() {

    }

    public BinaryRecordHeader(ByteBuffer b) {
        // Reading always restarts at position 0, whatever the buffer's position was.
        b.position(0);
        flagA = b.get();
        flagB = b.get();
        b.get(idBytes);
        sizeByte = b.get();
        // Vorschau auf das nächste Byte: ist das oberste Bit gesetzt, ist die Länge zwei Bytes lang
        int mark = b.position();
        byte peek = b.get();
        // Maps the signed byte to 0..255 and subtracts 128, so temp is negative exactly when the
        // byte is below 0x80; e.g. 0x05 gives -123 (one-byte field) and 0x81 gives 1 (two-byte
        // field).
        int temp = (peek < 0 ? peek + 256 : peek) - 128;
        // Rewinds so that the branch below reads the peeked byte again as part of the length
        // field.
        b.position(mark);
        byte[] resultBytes;
        if (temp < 0) {
            resultBytes = new byte[1];
            lengthPrefix = 0;
            lengthByte = b.get();
            resultBytes[0] = lengthByte;
        } else {
            resultBytes = new byte[2];
            lengthPrefix = b.get();
            lengthByte = b.get();
            resultBytes[0] = lengthPrefix;
            resultBytes[1] = lengthByte;
        }
        int it = lengthByte;
        // Only the last length byte sets the data size, taken as unsigned; e.g. 0x81 0x10 reads 16
        // data bytes, and 0xF0 alone reads 240.
        int datensatzLen = (it < 0 ? it + 256 : it);
        //Lesen der Rohdaten
        ByteBuffer prefixWrapper = ByteBuffer.allocate(resultBytes.length + datensatzLen);
        prefixWrapper.put(resultBytes);
        byte[] datensatzArr = new byte[datensatzLen];
        b.get(datensatzArr, 0, datensatzLen);
        prefixWrapper.put(datensatzArr);
        payload = prefixWrapper.array();
        //Lesen der Checksumme
        checksumA = b.get();
        checksumB = b.get();
        //Lesen der letzten 8 Bytes
        b.get(trailer, 0, 8);

    }

}
