package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The journey record of a barcode ticket. After the record's two-digit version and four-digit
 * length come a two-character ticket type, a one-digit count of legs, that many DatedRecord
 * validities (outward, then return), a two-digit count of fields, and the fields: a four-character
 * tag "S" plus three digits, then a PrefixedText. Tags this reader knows: S001 product, S009
 * adults ("count-discount-card type", e.g. "2-1-49"), S012 children, S014 comfort class, S015
 * origin, S016 destination, S017 transport, S018 return origin, S019 return destination, S020
 * return transport, S021 via, S023 passenger, S027 identity card. Other tags are read and left.
 */
public final class Journey implements Serializable {

	public static final class Adults implements Serializable {
		public Short count;
		public Short discount;
		public String cardType;
	}

	public PrefixedText product, comfort, passenger, children, idCard, origin, destination, via,
			transport, returnOrigin, returnDestination, returnTransport;
	public Adults adults;
	public int legCount;
	public ArrayList<DatedRecord> validities = new ArrayList<>();
	private Short version;
	private Integer length;
	private String ticketType;

	public Journey(ByteBuffer buffer) {
		// The version is read first because each DatedRecord is parsed with it.
		version = BufferReader.readShortText(buffer);
		length = BufferReader.readIntText(buffer);
		ticketType = BufferReader.readCharsetString(buffer, 2);
		// A single digit, so there are at most nine validities.
		legCount = BufferReader.readByteText(buffer);
		for (int i = 0; i < legCount; i++) {
			validities.add(new DatedRecord(buffer, version));
		}
		int fieldCount = BufferReader.readShortText(buffer);
		for (int i = 0; i < fieldCount; i++) {
			// Every field's text is read, known tag or not, so an unknown tag does not shift the
			// fields after it. A repeated tag overwrites the earlier field.
			String tag = BufferReader.readCharsetString(buffer, 4);
			PrefixedText field = new PrefixedText(buffer);
			switch (tag) {
			case "S001":
				product = field;
				break;
			case "S009":
				// "2-1-49" gives count 2, discount 1 and card type "49". Fewer than three parts
				// throw ArrayIndexOutOfBoundsException, and a part that is not a number throws
				// NumberFormatException.
				String[] parts = field.name.split("-");
				adults = new Adults();
				adults.count = Short.valueOf(parts[0]);
				adults.discount = Short.valueOf(parts[1]);
				adults.cardType = parts[2];
				break;
			case "S012":
				children = field;
				break;
			case "S014":
				comfort = field;
				break;
			case "S015":
				origin = field;
				break;
			case "S016":
				destination = field;
				break;
			case "S017":
				transport = field;
				break;
			case "S018":
				returnOrigin = field;
				break;
			case "S019":
				returnDestination = field;
				break;
			case "S020":
				returnTransport = field;
				break;
			case "S021":
				via = field;
				break;
			case "S023":
				passenger = field;
				break;
			case "S027":
				idCard = field;
				break;
			}
		}
	}
}
