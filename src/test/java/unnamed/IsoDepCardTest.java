/*
 * Robolectric test that reads an ISO-DEP card through IsoDepCard. StandInCard replaces IsoDep: it
 * holds data objects keyed by P2 and GET DATA selector, answers reads, and logs every command in
 * static state. holdCard clears that state and builds a fresh tag. The test then fills the card
 * and reads the directory, then transaction records until the card reports an error, then two
 * entitlements, one long enough to need chained reads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.class)
public class IsoDepCardTest {

	private IsoDep isoDep;
	/**
	 * The shadow behind isoDep; its put and commands are static, so they are shared by every
	 * IsoDep.
	 */
	private StandInCard card;

	@Before
	public void holdCard() throws Exception {
		// The static maps and lists persist between tests, so they are cleared before each one.
		StandInCard.takeAway();
		// ISO_DEP is tag technology 3.
		Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
		isoDep = IsoDep.get(tag);
		card = Shadow.extract(isoDep);
	}

	/** A transaction record as LogRecord reads it: tag 0x89, length 27, then its fields. */
	private static byte[] logRecord(int sequence, int date, int time, int stop, int type) {
		// 2 header bytes plus 27 content bytes make 29. The id is 0x01000000 + sequence, and the
		// stop is 0x10 followed by stop, so 0x22 reads as location 0x1022; the last byte is the
		// transaction type.
		return ByteBuffer.allocate(29).put((byte) 0x89).put((byte) 27)
				.putShort((short) sequence)
				.putInt(0x01000000 + sequence).put(new byte[] {0, 0, 7})
				.putShort((short) 42)
				.put((byte) 1).putShort((short) 501).putShort((short) 42)
				.putShort((short) date).putShort((short) time)
				.put((byte) 203).put(new byte[] {0, 0x10, (byte) stop}).putShort((short) 42)
				.put((byte) type).array();
	}

	/** An entitlement as a data object with a two-byte tag and a length over two bytes. */
	private static byte[] entitlement(int size, int fill) {
		// Two tag bytes, then 0x82 saying two length bytes follow, then the size: a 5-byte header
		// before the content.
		ByteBuffer object = ByteBuffer.allocate(5 + size).put((byte) 0x7F).put((byte) 0x21).put((byte) 0x82).putShort((short) size);
		while (object.hasRemaining()) {
			// Each content byte is fill + position, cut to a byte, so parts returned in the wrong
			// order or place would not match.
			object.put((byte) (fill + object.position()));
		}
		return object.array();
	}

	@Test
	public void readsTheDirectoryTheTransactionsAndTwoEntitlements() throws Exception {
		// Directory object E0 with 3 content bytes.
		byte[] directory = {(byte) 0xE0, 3, 1, 1, 2};
		card.put(0xF0, 0xE0, 0, directory);
		// 2020-03-14 08:15:30 and 2020-03-14 09:02:00 in FAT layout, years from 1990
		card.put(0xF0, 0xE5, 1, logRecord(1, (30 << 9) | (3 << 5) | 14, (8 << 11) | (15 << 5) | 15, 0x21, 11));
		// 09:02:00: minutes 2, and seconds 0 in two-second units; the first record's 15 means 30
		// seconds.
		card.put(0xF0, 0xE5, 2, logRecord(2, (30 << 9) | (3 << 5) | 14, (9 << 11) | (2 << 5), 0x22, 12));
		byte[] shortEntitlement = entitlement(40, 1);
		// 560 content bytes plus the 5-byte header give 565, more than two 256-byte parts.
		byte[] longEntitlement = entitlement(560, 2);
		card.put(0xF0, 0xE8, 1, shortEntitlement);
		card.put(0xF0, 0xE8, 2, longEntitlement);

		isoDep.connect();
		IsoDepCard reader = new IsoDepCard(isoDep);
		// The directory comes back as a ByteBuffer, compared by its remaining content.
		assertEquals(ByteBuffer.wrap(directory), reader.selectAndRead());

		// Records are read until the card answers with an error status word.
		List<LogRecord> transactions = new ArrayList<>();
		try {
			// The loop ends only by exception: record 3 is missing, the card answers with an error
			// status, and readBinary throws ErrorCodeException.
			for (byte n = 1; ; n++) {
				transactions.add(new LogRecord(reader.readBinary((byte) 0xF0, (byte) 2, (byte) 0xE5, n)));
			}
		} catch (ErrorCodeException endOfRecords) {
			// record 3 is not on the card
		}
		assertEquals(2, transactions.size());
		assertEquals(Short.valueOf((short) 11), transactions.get(0).transactionType);
		assertEquals(Short.valueOf((short) 12), transactions.get(1).transactionType);
		assertEquals(Integer.valueOf(0x1022), transactions.get(1).location.number);
		assertEquals(Long.valueOf(0x01000002L), transactions.get(1).transactionId.sequenceNumber);
		// GregorianCalendar months start at 0, so 2 is March.
		assertEquals(new GregorianCalendar(2020, 2, 14, 8, 15, 30).getTime(), transactions.get(0).transactionTime.toDate());

		assertEquals(ByteBuffer.wrap(shortEntitlement), reader.readBinary((byte) 0xF0, (byte) 2, (byte) 0xE8, (byte) 1));
		// 565 bytes come in three parts: two with CLA 10 and the rest with CLA 00.
		int before = card.commands.size();
		assertEquals(ByteBuffer.wrap(longEntitlement), reader.readBinary((byte) 0xF0, (byte) 2, (byte) 0xE8, (byte) 2));
		// 565 = 256 + 256 + 53, so exactly three GET DATA commands.
		assertEquals(3, card.commands.size() - before);
		// The last part is asked on CLA 00: INS CA, P1 01, P2 F0, Lc 2, selector E8 02, Le 0.
		assertArrayEquals(new byte[] {0x00, (byte) 0xCA, 0x01, (byte) 0xF0, 2, (byte) 0xE8, 2, 0},
				card.commands.get(card.commands.size() - 1));
	}
}
