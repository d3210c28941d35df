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
 * Commands it does not know, or objects it lacks, get an error status word. There is one card at a
 * time: every IsoDep of every tag reaches the same contents, emptied before each test.
 */
@Implements(IsoDep.class)
public class StandInCard extends ShadowIsoDep {

	/** Whether the card carries the application that the select names. */
	public static boolean hasApplication = true;
	/** Every command received, in order. */
	public static final List<byte[]> commands = new ArrayList<>();
	private static final Map<String, byte[]> objects = new HashMap<>();
	private static final Map<String, Integer> sent = new HashMap<>();
	/** The transactions the card was asked to open (INS 50), in order. */
	public static final List<byte[]> opened = new ArrayList<>();
	private static final byte[] CARD_ID = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};

	@Resetter
	public static void reset() {
		hasApplication = true;
		commands.clear();
		objects.clear();
		sent.clear();
		opened.clear();
	}

	/** Stores a data object under its P2 and GET DATA selector, e.g. (F0, E5 01) for record 1. */
	public static void put(int p2, int selector, int number, byte[] object) {
		objects.put(key((byte) p2, new byte[] {(byte) selector, (byte) number}), object);
	}

	@Implementation
	@Override
	protected byte[] transceive(byte[] apdu) {
		commands.add(apdu);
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
			int from = 5 + 2 + apdu[6] + 2;
			for (int n = 0xFE; n >= 1; n--) {
				byte[] older = objects.remove(key((byte) 0xF0, new byte[] {(byte) 0xE5, (byte) n}));
				if (older != null) {
					put(0xF0, 0xE5, n + 1, older);
				}
			}
			put(0xF0, 0xE5, 1, Arrays.copyOfRange(apdu, from, 5 + (apdu[4] & 0xFF)));
			return status(ByteBuffer.allocate(24).put(new byte[2]).put(CARD_ID).put(CARD_ID).put((byte) 0).put((byte) 4)
					.putInt(opened.size()).array(), 0x9000);
		}
		if (apdu[1] != (byte) 0xCA) {
			return status(new byte[0], 0x6D00);
		}
		String key = key(apdu[3], apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + apdu[4]) : new byte[0]);
		byte[] object = objects.get(key);
		if (object == null) {
			return status(new byte[0], 0x6A88);
		}
		int from = sent.containsKey(key) ? sent.get(key) : 0;
		int to = apdu[0] == 0x10 ? Math.min(object.length, from + 256) : object.length;
		sent.put(key, apdu[0] == 0x10 ? to : 0);
		return status(Arrays.copyOfRange(object, from, to), 0x9000);
	}

	private static String key(byte p2, byte[] data) {
		return p2 + ":" + Arrays.toString(data);
	}

	private static byte[] status(byte[] data, int statusWord) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, data.length);
		out.write(statusWord >> 8);
		out.write(statusWord);
		return out.toByteArray();
	}
}
