package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * An entitlement's product data, as its state on the card carries it (tag 0x85 and a BER length):
 * tagged parts, each read by its own reader. A part that is missing stays null; a tag that no
 * reader takes throws. The getters are the ones TicketInfoBuilder calls: the passenger (\u02cb),
 * the price (\u02ca), the identification (\u02cf), the line (\u141d) and the route (\u02ce); \u02bb
 * is the kind, which the Details button asks for.
 */
public final class ProductData implements Serializable {
	public static final byte TAG = (byte) 0x85;

	/** The kinds of product data: \u02ca is the one read from the parts below. */
	public enum Kind {
		\u02ca
	}

	private PassengerInfo passenger;
	private PriceInfo price;
	private EfsIdentifier identifier;
	private LineInfo line;
	private RouteRecord2 route;

	public ProductData(ByteBuffer buffer) {
		// Skips the tag byte, which is not checked here against TAG.
		buffer.get();
		int end = Entitlement.readLength(buffer);
		// The length counts only the content, so the end is taken from the position after the
		// length bytes.
		end += buffer.position();
		while (buffer.position() < end) {
			// Reads the tag without moving the position, because each part's reader is handed the
			// buffer at its own tag.
			short tag = ByteUtils.toUnsignedShort(buffer.get(buffer.position()));
			if (tag == PassengerInfo.TAG) {
				passenger = new PassengerInfo(buffer);
			} else if (tag == PriceInfo.TAG) {
				price = new PriceInfo(buffer);
			} else if (EfsIdentifier.EXPECTED_TAG.equals(tag)) {
				identifier = new EfsIdentifier(buffer);
			} else if (ProdLogRecord.expectedTag.equals(tag)) {
				// The log record is kept only as its line info.
				line = new ProdLogRecord(buffer).toLineInfo();
			} else if (RouteRecord2.EXPECTED_TAG.equals(tag)) {
				route = new RouteRecord2(buffer);
			} else {
				// An unknown tag cannot be stepped over, since its length is not read here, so the
				// whole product data fails.
				throw new RuntimeException("unknown product data part " + tag);
			}
		}
	}

	public Kind \u02bb() {
		return Kind.\u02ca;
	}

	public PassengerInfo \u02cb() {
		return passenger;
	}

	public PriceInfo \u02ca() {
		return price;
	}

	public KeyedItem \u02cf() {
		return identifier;
	}

	public LineInfo \u141d() {
		return line;
	}

	public RouteRecord2 \u02ce() {
		return route;
	}
}
