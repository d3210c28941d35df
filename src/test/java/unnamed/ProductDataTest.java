package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ProductDataTest {

	/** Product data holding the given parts, followed by a byte that is not its own. */
	private static ByteBuffer carrying(byte[] parts) {
		// The tag, one length byte, the parts and then 0x89 make parts.length + 3 bytes. flip()
		// makes the buffer readable from the tag onward.
		return ByteBuffer.allocate(parts.length + 3).put(ProductData.TAG).put((byte) parts.length).put(parts)
				.put((byte) 0x89).flip();
	}

	@Test
	public void aMissingPartStaysNullAndAnUnknownTagIsRefused() {
		// One part with tag D7 and length 3: the byte 1 followed by the text "42".
		ByteBuffer card = carrying(new byte[] {(byte) 0xD7, 3, 1, '4', '2'});
		ProductData data = new ProductData(card);
		assertEquals("42", data.\u02cf().getLabel());
		assertNull(data.\u02cb());
		assertNull(data.\u02ca());
		assertNull(data.\u141d());
		assertNull(data.\u02ce());
		// what follows the product data is left for the transaction
		assertEquals((byte) 0x89, card.get());

		try {
			new ProductData(carrying(new byte[] {(byte) 0xD9, 1, 0}));
			fail();
		} catch (RuntimeException e) {
			// 0xD9 is 217 when read unsigned, which is how the message gives the tag.
			assertEquals("unknown product data part 217", e.getMessage());
		}
	}
}
