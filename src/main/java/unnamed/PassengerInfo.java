package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The passenger part of an entitlement: gender code (1 man, 2 woman), first name, birth date.
 * Read as tag 0xDA, a one-byte length, the gender, the birth date (four BCD bytes) and the name
 * in the rest.
 */
public final class PassengerInfo implements Serializable {
	public static final short TAG = 0xDA;

	public int gender;
	public String firstName;
	public DfDate birthDate;

	public PassengerInfo(ByteBuffer buffer) {
		// The tag byte is skipped without being checked.
		buffer.get();
		int length = ByteUtils.toUnsignedShort(buffer.get());
		gender = buffer.get();
		birthDate = new DfDate(buffer);
		// The length covers the gender (1 byte) and birth date (4 bytes) before the name. E.g.
		// length 0x0C leaves a 7-byte name.
		firstName = ByteUtils.readString(buffer, length - 5);
	}
}
