package unnamed;

import android.nfc.tech.IsoDep;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stand-in for the NFC card behind an IsoDep (test data, not the card's code): it answers the
 * application select and GET DATA (INS CA) for the data objects it holds, in parts of 256 bytes
 * while CLA 10 asks for more and the rest on CLA 00, as IsoDepCard.readBinary reads them.
 * For check-in/check-out it answers the session (INS 54) and takes a signed transaction (INS 50)
 * as its newest transaction record. Commands it does not know, or objects it lacks, get an error
 * status word.
 */
@Implements(IsoDep.class)
public class StandInCard extends ShadowIsoDep {

	// One card is held at a time: every IsoDep that the tag gives talks to it.
	/** Whether the card carries the application that the select names. */
	public static boolean hasApplication = true;
	/** Every command received, in order. */
	public static final List<byte[]> commands = new ArrayList<>();
	/**
	 * Data objects keyed by P2 and selector; see key().
	 */
	private static final Map<String, byte[]> objects = new HashMap<>();
	/**
	 * For each object, where the last CLA 10 part ended. Any other CLA resets it to 0.
	 */
	private static final Map<String, Integer> sent = new HashMap<>();
	/** The transactions the card was asked to take (INS 50), in order. */
	public static final List<byte[]> opened = new ArrayList<>();
	private static final byte[] CARD_ID = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};

	@Resetter
	public static void takeAway() {
		hasApplication = true;
		commands.clear();
		objects.clear();
		sent.clear();
		opened.clear();
	}

	/** Stores a data object under its P2 and GET DATA selector, e.g. (F0, E5 01) for record 1. */
	public static void put(int p2, int selector, int number, byte[] object) {
		// Putting an object again under the same P2 and selector replaces the old one.
		objects.put(key((byte) p2, new byte[] {(byte) selector, (byte) number}), object);
	}

	/**
	 * Holds a card as the control module reads it: an application (number 4711 of organisation 9)
	 * with two entitlements, product 3 of organisation 9 each, valid from the given date (FAT
	 * layout, years from 1990) for two years, and one check-in with each in the log. The first
	 * carries product data, the second none.
	 */
	public static void holdTwoEntitlements(int fromDate) {
		// 2 + 77 = 79 of the 80 bytes are written: int, short, two bytes, 0x90 with its 16, the
		// count 2 and two 25-byte bases.
		ByteBuffer directory = ByteBuffer.allocate(80).put((byte) 0xE0).put((byte) 77)
				.putInt(4711).putShort((short) 9).put((byte) 0).put((byte) 1)
				.put((byte) 0x90).put((byte) 16).put(new byte[] {1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})
				.put((byte) 2).put(base(1, fromDate)).put(base(2, fromDate));
		// Only the bytes written so far are kept.
		put(0xF0, 0xE0, 0, Arrays.copyOf(directory.array(), directory.position()));
		for (int n = 1; n <= 2; n++) {
			put(0xF0, 0xE5, n, transaction(n, fromDate));
			byte[] info = ("Fahrgast " + n).getBytes();
			byte[] product = n == 1 ? PRODUCT_DATA : new byte[0];
			// 0x81 is followed by a single length byte, so the total must stay under 256. The
			// first entitlement has 25 + 5 + 53 + 82 + 1 + 10 = 176, the second 123 with no
			// product data.
			ByteBuffer entitlement = ByteBuffer.allocate(200).put((byte) 0x7F).put((byte) 0x21).put((byte) 0x81)
					.put((byte) (25 + 5 + product.length + 82 + 1 + info.length)).put(base(n, fromDate))
					.put(new byte[] {(byte) 0x91, 3, 1, 1, 1}).put(product).put(transaction(n, fromDate))
					.put((byte) info.length).put(info);
			put(0xF0, 0xE8, n, Arrays.copyOf(entitlement.array(), entitlement.position()));
		}
	}

	/**
	 * Product data: card number 12345678 (medium 1), line 107 of organisation 9, Frau Anna born
	 * 1985-04-12, 12.34 with 7% VAT paid by code 1, and route stops 0x1021 and 0x1022 of 9.
	 */
	public static final byte[] PRODUCT_DATA = {(byte) 0x85, 51,
			(byte) 0xD7, 9, 1, '1', '2', '3', '4', '5', '6', '7', '8',
			(byte) 0xD8, 7, 0, 9, 0, 107, 0, 0, 9,
			(byte) 0xDA, 9, 2, 0x19, (byte) 0x85, 0x04, 0x12, 'A', 'n', 'n', 'a',
			(byte) 0xDB, 7, 0, 0x04, (byte) 0xD2, 0, 0x02, (byte) 0xBC, 1,
			(byte) 0xDC, 9, 0x0D, 0, 9, 0, 0x10, 0x21, 0, 0x10, 0x22};

	/** An entitlement's base data: pointer n, id 100 + n of organisation 9, product 3 of 9. */
	private static byte[] base(int n, int fromDate) {
		// 25 bytes. The year field starts at bit 9, so adding 2 << 9 to fromDate makes the end two
		// years later.
		return ByteBuffer.allocate(25).put((byte) 0xC0).put((byte) 1).put((byte) n)
				.putInt(100 + n).putShort((short) 9).putShort((short) 3).putShort((short) 9).putShort((short) 1)
				.putShort((short) fromDate).putShort((short) 0).putShort((short) (fromDate + (2 << 9))).putShort((short) 0)
				.put((byte) 0).put((byte) 1).array();
	}

	/** A check-in (type 11) at stop 0x1020 + n of organisation 9 with entitlement 100 + n. */
	private static byte[] transaction(int n, int date) {
		// 2 + 80 = 82 bytes: a 27-byte record body, the 0x8B header, 12 bytes of entitlement
		// reference and 39 zero bytes. The time is 08:15:00.
		return ByteBuffer.allocate(82).put((byte) 0x89).put((byte) 80).putShort((short) n)
				.putInt(0x01000000 + n).put(new byte[] {0, 0, 7}).putShort((short) 42)
				.put((byte) 1).putShort((short) 501).putShort((short) 42)
				.putShort((short) date).putShort((short) ((8 << 11) | (15 << 5)))
				.put((byte) 203).put(new byte[] {0, 0x10, (byte) (0x20 + n)}).putShort((short) 9).put((byte) 11)
				.put((byte) 0x8B).put((byte) 51).putShort((short) n).putInt(100 + n).putShort((short) 9)
				.putShort((short) 3).putShort((short) 9).put(new byte[30]).put(new byte[9]).array();
	}

	@Implementation
	@Override
	protected byte[] transceive(byte[] apdu) {
		commands.add(apdu);
		// Every select succeeds or fails on hasApplication alone, whatever application it names.
		if (apdu[1] == (byte) 0xA4) {
			return hasApplication ? status(new byte[0], 0x9000) : status(new byte[0], 0x6A82);
		}
		if (apdu[0] == (byte) 0x80 && apdu[1] == 0x54) {
			// the session record: flags, the card's id, a length-prefixed challenge, checksum, trailer
			return status(ByteBuffer.allocate(30).put(new byte[2]).put(CARD_ID).put((byte) 0).put((byte) 4)
					.putInt(commands.size()).put(new byte[2]).put(CARD_ID).array(), 0x9000);
		}
		if (apdu[0] == (byte) 0x80 && apdu[1] == 0x50) {
			// the MAC (tag 81) and a two-byte part come before the signed record: it becomes the
			// newest transaction record (E5 01), the older ones move one on
			opened.add(apdu);
			// Start of the record: the 5-byte header, the MAC's tag and length, the MAC itself and
			// the two-byte part. An 8-byte MAC gives 5 + 2 + 8 + 2 = 17.
			int from = 5 + 2 + apdu[6] + 2;
			// Records move from the highest number down so that none overwrites one not yet moved.
			// The search starts at FE, so that record ends up at FF.
			for (int n = 0xFE; n >= 1; n--) {
				byte[] older = objects.remove(key((byte) 0xF0, new byte[] {(byte) 0xE5, (byte) n}));
				if (older != null) {
					put(0xF0, 0xE5, n + 1, older);
				}
			}
			// The record runs to the end of the command data at 5 + Lc, with Lc read unsigned.
			put(0xF0, 0xE5, 1, Arrays.copyOfRange(apdu, from, 5 + (apdu[4] & 0xFF)));
			return status(ByteBuffer.allocate(24).put(new byte[2]).put(CARD_ID).put(CARD_ID).put((byte) 0).put((byte) 4)
					.putInt(opened.size()).array(), 0x9000);
		}
		// Anything other than GET DATA gets 6D00.
		if (apdu[1] != (byte) 0xCA) {
			return status(new byte[0], 0x6D00);
		}
		// The key is P2 plus the command data, that is the selector. A command of 5 bytes or fewer
		// has no selector.
		String key = key(apdu[3], apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + apdu[4]) : new byte[0]);
		byte[] object = objects.get(key);
		if (object == null) {
			return status(new byte[0], 0x6A88);
		}
		int from = sent.containsKey(key) ? sent.get(key) : 0;
		// CLA 10 gets up to 256 bytes from where the last part ended, and any other CLA gets all
		// the rest. 565 bytes therefore come as 256, 256 and 53.
		int to = apdu[0] == 0x10 ? Math.min(object.length, from + 256) : object.length;
		// The position is reset after the final part, so the next read starts again from the
		// object's beginning.
		sent.put(key, apdu[0] == 0x10 ? to : 0);
		return status(Arrays.copyOfRange(object, from, to), 0x9000);
	}

	private static String key(byte p2, byte[] data) {
		return p2 + ":" + Arrays.toString(data);
	}

	private static byte[] status(byte[] data, int statusWord) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, data.length);
		// The status word goes after the data, big-endian. write(int) keeps only the low 8 bits of
		// its argument.
		out.write(statusWord >> 8);
		out.write(statusWord);
		return out.toByteArray();
	}
}
