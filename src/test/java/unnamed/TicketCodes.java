/*
 * Assembles barcodes for the tests: record() and field() wrap text in length-prefixed records and
 * fields, and journey() and regional() build one text record and one binary record. code() joins
 * any records, deflates them and puts the packed bytes behind an ASCII header, a 50-byte signature
 * slot and a four-digit length. Tests turn text records into bytes with bytes(), pass them with
 * regional() to code(), and hand the result to Ticket.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.zip.Deflater;

/**
 * Builds barcodes in the format Ticket reads, for the tests.
 */
public final class TicketCodes {

	public static final String HEAD = "U_HEAD01005310801234567890ABCDEFGHIJ010220241230" + "0DEDE";
	public static final String LAYOUT = record("U_TLAY", "01", "RCT20002"
			+ "0000012010005Hallo" + "0102010130004Welt");
	public static final String ID = record("0080ID", "01", "01ABC12345");
	public static final String UNKNOWN = record("XXXXXX", "01", "abcd");

	/** A journey with outward and return leg valid today, adults, classes and stations. */
	public static String journey() {
		String today = new java.text.SimpleDateFormat("ddMMyyyy").format(new java.util.Date());
		// Each leg is 26 characters: today's date twice in ddMMyyyy form, the code "12345678" and
		// two spaces.
		String leg = today + today + "12345678" + "  ";
		return record("0080BL", "03", "022" + leg + leg + "10" + field("S001", "Normalpreis")
				+ field("S009", "2-1-49") + field("S014", "S2") + field("S015", "Hamburg Hbf")
				+ field("S016", "Berlin Hbf") + field("S017", "ICE") + field("S018", "Berlin Hbf")
				+ field("S019", "Hamburg Hbf") + field("S020", "ICE") + field("S023", "Erika Muster"));
	}

	/** One regional ticket: entitlement 7 of organisation 5, product 3 of organisation 9. */
	public static byte[] regional() {
		ByteBuffer b = ByteBuffer.allocate(60);
		// The four digits declare 52, the record's whole byte length including its 12-byte header,
		// which is how record() counts text records: 12 here plus 7, 6, 12, 8 and 7 bytes for the
		// puts that follow.
		b.put("0080VU01".getBytes()).put(String.format("%04d", 52).getBytes());
		b.putShort((short) 1).put(new byte[3]).put((byte) 1).put((byte) 1);
		b.putInt(7).putShort((short) 5);
		b.putShort((short) 3).putShort((short) 9).putInt(0x58421000).putInt(0x58521000);
		b.put(new byte[] { 0, 1, 44 }).putInt(77).put((byte) 7);
		b.put((byte) 0xDC).put((byte) 1).put((byte) 16).putShort((short) 2).putShort((short) 42);
		// Only the 52 written bytes are copied out; the other 8 bytes of the 60-byte buffer are
		// dropped.
		byte[] out = new byte[b.position()];
		b.rewind();
		b.get(out);
		return out;
	}

	public static String record(String id, String version, String body) {
		// The length counts the 12 characters of id, version and length field as well, so ID's
		// 10-character body gives "0080ID" + "01" + "0022" + body.
		return id + version + String.format("%04d", 12 + body.length()) + body;
	}

	static String field(String tag, String text) {
		// For example, field("S014", "S2") gives "S0140002S2".
		return tag + String.format("%04d", text.length()) + text;
	}

	/** The records packed behind a header naming issuer 1080 and the given key id. */
	public static byte[] code(String keyId, PrivateKey signer, byte[]... records) throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (byte[] r : records) {
			plain.write(r);
		}
		Deflater deflater = new Deflater();
		deflater.setInput(plain.toByteArray());
		deflater.finish();
		byte[] packed = new byte[4096];
		// copyOf trims the buffer to the byte count that deflate returned.
		packed = java.util.Arrays.copyOf(packed, deflater.deflate(packed));
		// The slot is 50 bytes whether or not the code is signed: unsigned it stays all zeros, and
		// signed it holds the DSA signature at its start with zeros after it.
		byte[] signature = new byte[50];
		if (signer != null) {
			Signature dsa = Signature.getInstance("SHA1withDSA");
			dsa.initSign(signer);
			// The signature covers only the deflated bytes, not the header or the length field.
			dsa.update(packed);
			byte[] der = dsa.sign();
			System.arraycopy(der, 0, signature, 0, der.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// These 14 header bytes are "#UT01", issuer 1080 and the five-character key id; issuer and
		// key id together give the certification the test expects, for example 108000001 for key
		// id 00001.
		out.write(("#UT011080" + keyId).getBytes());
		out.write(signature);
		out.write(String.format("%04d", packed.length).getBytes());
		out.write(packed);
		return out.toByteArray();
	}

	public static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
}
