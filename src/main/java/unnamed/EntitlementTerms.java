package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * What an entitlement grants: its identifier (\u02ca), the product (\u02cb), a count (\u02ce) and
 * its validity from (\u02cf) and until (\u141d).
 */
public final class EntitlementTerms implements Serializable {
	private final ItemId id;
	private final StopReference product;
	private final Integer count;
	private final FatDateTime validFrom;
	private final FatDateTime validTo;

	/**
	 * Field order is fixed by the record: identifier, product, two-byte count, then the two dates.
	 */
	public EntitlementTerms(ByteBuffer buffer) {
		id = new ItemId(buffer);
		product = new StopReference(buffer);
		// Read unsigned, 0 to 65535: FF FF gives 65535, not -1.
		count = ByteUtils.toUnsignedInt(buffer.getShort());
		validFrom = new FatDateTime(buffer);
		validTo = new FatDateTime(buffer);
	}

	public ItemId \u02ca() {
		return id;
	}

	public StopReference \u02cb() {
		return product;
	}

	public Integer \u02ce() {
		return count;
	}

	public FatDateTime \u02cf() {
		return validFrom;
	}

	public FatDateTime \u141d() {
		return validTo;
	}
}
