package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The price part of an entitlement: price and VAT in hundredths, and the payment type code.
 * Read as tag 0xDB, a one-byte length, price and VAT three bytes each, and the payment type.
 */
public final class PriceInfo implements Serializable {
	public static final short TAG = 0xDB;

	public int price;
	public int vat;
	public Byte paymentType;

	public PriceInfo(ByteBuffer buffer) {
		// The tag and length bytes are skipped unchecked, so the value bytes are always read as 3
		// + 3 + 1.
		buffer.get();
		buffer.get();
		// Hundredths: 00 04 B0 reads 1200, that is 12.00.
		price = ByteUtils.readUInt24(buffer);
		vat = ByteUtils.readUInt24(buffer);
		paymentType = buffer.get();
	}
}
