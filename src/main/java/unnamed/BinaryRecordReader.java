/*
 * Parses a tagged binary record from a ByteBuffer. In strict mode a 16-bit signature that must
 * equal 32545 comes first, then a length field, then a loop of 16-bit tags. Each tag picks a block
 * class whose constructor reads its own bytes from the same buffer, so blocks are consumed
 * strictly in stream order. The loop ends after tag 24376 or a second 24375, and any other tag
 * throws. decodeText builds the exception message fragments from the encodedMessages table.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BinaryRecordReader {
	/**
	 * Running-difference table read by decodeText; some entries are also passed as decodeText
	 * arguments, so editing one byte can change several messages.
	 */
	private static final byte[] encodedMessages = {77, 2, 110, 18, -20, -11, 6, -9, -3, 5, 8, 1, 68, -35, -19, 41, -22, -34, -13, -2, 70, 14, -52, -20, 3, 69, -84, 19, -6, 71, -7, 7, -79, 9, 70, -84, -5, 9, 11, 69, -7, 12, -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10, 83, -78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 70, 14, -45, -40, 2, -1, 84, -66, -3, 69, -73, -5, 52, 26, 7, -73, -10, 83, -78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 84, -8};
	private static int key = 213;
	private int signature;
    public Integer header;
    private int currentTag;
	public RecordType primaryBlockType;
	public RecordHeader secondaryBlock;
	public KeyBlock tailBlock;
	public LengthPrefixedBlock auxBlock;

	public BinaryRecordReader(final ByteBuffer buffer, final boolean strict) {
		super();

		// the signature is only read and checked in strict mode
		if(strict) {
			this.signature = ByteUtils.toUnsignedInt(buffer.getShort());

			if(this.signature != 32545)
				throw new RuntimeException(new StringBuilder(decodeText(37, key & 0b111111, -encodedMessages[67])).append((this.signature)).append((decodeText(48, encodedMessages[27], encodedMessages[61]))).append((this.getClass().getName())).append((decodeText(encodedMessages[61], encodedMessages[41], encodedMessages[61]))).append((32545)).append((decodeText(75, 29, encodedMessages[1]))).toString());
			}

        // In non-strict mode no signature is consumed, so the buffer must already be positioned at
        // this length field.
        this.header = TlvCodec.readLengthField(buffer);

		// There is no end-of-buffer check: a stream lacking a terminating tag makes getShort throw
		// BufferUnderflowException.
		for(boolean tailExpected = false; !tailExpected; ) {
            this.currentTag = ByteUtils.toUnsignedInt(buffer.getShort());

			switch (this.currentTag) {
                case 24375    : {
					// The first 24375 marks the record AUX, and a later 24375 ends the loop after
					// its block is read. For tags 24375, 24398, 24375 the type stays AUX and both
					// aux blocks are read, so auxBlock keeps the second.
					if (this.primaryBlockType == null) {
						this.primaryBlockType = RecordType.AUX;
						}
					else
						tailExpected = true;

					this.auxBlock = new LengthPrefixedBlock(buffer);
					break;
					}
                // Tag 24376 always ends the loop, whatever came before.
                case 24376: {
					this.tailBlock = new KeyBlock(buffer);
					tailExpected = true;
					break;
					}
                case 24398         : {
					// RECORD is set only if no earlier tag set a type; repeated 24398 tags
					// overwrite secondaryBlock.
					if (this.primaryBlockType == null)
						this.primaryBlockType = RecordType.RECORD;

					this.secondaryBlock = new RecordHeader(buffer);
					break;
					}
				default                   	:
					throw new RuntimeException(new StringBuilder(decodeText(75, encodedMessages[1], encodedMessages[1] | 0b100100)).append((this.currentTag)).append((decodeText(48, encodedMessages[27], encodedMessages[61]))).append((this.getClass().getName())).append((decodeText(29, encodedMessages[61], encodedMessages[61]))).append((24376)).append((decodeText(38, 28, encodedMessages[9]))).append((24398)).append((decodeText(38, 28, encodedMessages[9]))).append((24375)).toString());
				}
			}
		}

	// ================================================================================= private methods ================================================================================

	private static String decodeText(int shift, int skip, int limit) {
		// Output has 30 - skip bytes. The first is limit + 39, and each next one subtracts a table
		// entry starting at index 79 - shift; with shift 37 reading starts at index 42.
		byte[] output = new byte[30 - skip];
		int input = 78 - shift;
		int k = -1;
		int c = limit + 39;

		for(; ;) {
			k = k + 1;
			input = input + 1;
			output[k] = (byte) c;

			if(k == output.length - 1) break;

			c = c + -encodedMessages[input];
			}

		// The hibyte constructor with 0 maps each byte to the char of its unsigned value.
		return new String(output, 0).intern();
		}
	}
