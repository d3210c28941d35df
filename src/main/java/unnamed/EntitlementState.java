package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * An entitlement's use on the card: the product data when it carries any (\u02ca), its last
 * transaction (\u02cb) and the versions of the keys that signed it (\u02ce).
 */
public final class EntitlementState implements Serializable {
	private final ProtocolHeader3 versions;
	private final ProductData productData;
	private final TransactionRecord3 lastTransaction;

	public EntitlementState(ByteBuffer buffer) {
		// The versions stand first in the record. The product-data check below only peeks at the
		// next byte and does not move the position.
		versions = new ProtocolHeader3(buffer);
		// the product data, when the record carries it, stands before the transaction (tag 0x89)
		productData = buffer.get(buffer.position()) == ProductData.TAG ? new ProductData(buffer) : null;
		// When there is no product data, the transaction is read from the byte that was peeked at.
		lastTransaction = new TransactionRecord3(buffer);
	}

	public ProductData \u02ca() {
		return productData;
	}

	public TransactionRecord3 \u02cb() {
		return lastTransaction;
	}

	public ProtocolHeader3 \u02ce() {
		return versions;
	}
}
