/*
 * Runs Ticket under Robolectric against codes built by TicketCodes. One code holding every record
 * kind checks the parsed fields, a record with an unknown id must be skipped, and a truncated code
 * must fail. A DSA-signed code must verify with the public key registered for its issuer and key
 * id, and must stop verifying once a signature byte changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TicketCodes.bytes;

import java.io.ByteArrayInputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketTest {

	private static Ticket parse(byte[] code) throws Exception {
		return new Ticket(ByteBuffer.wrap(code));
	}

	@Test
	public void readsEachRecordKind() throws Exception {
		// There is no signer, so the signature slot is all zeros and validityKnown is expected to
		// stay false.
		Ticket t = parse(TicketCodes.code("00001", null, bytes(TicketCodes.HEAD), bytes(TicketCodes.LAYOUT),
				bytes(TicketCodes.journey()), TicketCodes.regional(), bytes(TicketCodes.ID)));

		assertEquals(Ticket.Kind.TICKET, t.kind);
		assertEquals("1080", t.issuer);
		assertEquals("108000001", t.certification);
		assertFalse(t.validityKnown);
		assertEquals("1234567890ABCDEFGHIJ", t.order.orderNumber);
		assertEquals(2, t.ticket.rows.size());
		TableRow welt = t.ticket.rows.get(1);
		assertEquals("Welt", welt.text);
		assertEquals(Short.valueOf((short) 2), welt.column);
		assertEquals(3, welt.style);
		assertEquals(2, t.journey.legCount);
		assertEquals("Normalpreis", t.journey.product.name);
		// Discount 1 and card type "49" come from the S009 field "2-1-49" in journey().
		assertEquals(Short.valueOf((short) 1), t.journey.adults.discount);
		assertEquals("49", t.journey.adults.cardType);
		assertEquals("Berlin Hbf", t.journey.destination.name);
		// Index 1 is the second leg, and both legs carry the code "12345678".
		assertEquals("12345678", t.journey.validities.get(1).code);
		assertNull(t.journey.via);
		assertEquals(1, t.regionalTickets.itemCount);
		ItemRecord item = t.regionalTickets.items.get(0);
		assertEquals(Integer.valueOf(7), item.header.size);
		assertEquals(Short.valueOf((short) 9), item.body.shortB);
		assertEquals("01", t.cardId.prefix);
		assertEquals("ABC12345", t.cardId.number);
	}

	@Test
	public void skipsARecordOfUnknownId() throws Exception {
		// The unknown record declares its own length (12 + 4 = 16), which lets the parser step
		// over it and still read LAYOUT.
		Ticket t = parse(TicketCodes.code("00001", null, bytes(TicketCodes.UNKNOWN), bytes(TicketCodes.LAYOUT)));

		assertEquals(2, t.ticket.rows.size());
		assertNull(t.journey);
	}

	@Test(expected = BufferUnderflowException.class)
	public void truncatedCodeFails() throws Exception {
		byte[] code = TicketCodes.code("00001", null, bytes(TicketCodes.HEAD), bytes(TicketCodes.LAYOUT));
		// Dropping the last 10 bytes leaves less packed data than the four-digit length announces,
		// and the test expects that read to underflow.
		parse(Arrays.copyOf(code, code.length - 10));
	}

	@Test
	public void signatureIsCheckedWithTheIssuersKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// The key is registered under 108000002, which is issuer 1080 plus the key id 00002
		// carried in the code's header.
		Ticket.addAsset("108000002", new ByteArrayInputStream(pair.getPublic().getEncoded()));
		byte[] code = TicketCodes.code("00002", pair.getPrivate(), bytes(TicketCodes.LAYOUT));

		Ticket t = parse(code);
		assertTrue(t.validityKnown);
		assertTrue(t.periodKnown);

		// The header takes bytes 0 to 13 and the signature slot bytes 14 to 63, so byte 30 lies
		// inside the signature and the check must fail.
		code[30]++;
		assertFalse(parse(code).periodKnown);
	}
}
