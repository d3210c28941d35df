package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * A scanned barcode ticket. The code starts with "#UT", a two-digit version, the issuer's
 * four-character code, a five-character key id, a 50-byte DSA signature (DER, zero-padded) of the
 * compressed data, and the four-digit length of the compressed data, which follows. Unpacked
 * (HeaderInfo.inflate) it is a run of records, each a six-character id followed by its own
 * two-digit version and four-digit length (counting the id): U_HEAD (issuer, order number, order
 * date ddMMyyyyHHmm), U_TLAY (the printed layout, a NamedTable), 0080BL (the Journey), 0080VU
 * (regional tickets, a RecordEntry), 0080ID (identity card type and number). Records of other ids
 * are skipped by their length.
 * <p>
 * The ticket definitions are the issuers' DSA public keys (X.509 encoded), each under the name
 * issuer code plus key id. validityKnown tells that the key of the ticket is known, periodKnown
 * that the signature checks out under it.
 */
public final class Ticket implements Serializable {

	public enum Kind {
		SERVICE, TRANSACTION, TICKET
	}

	public static final class Order implements Serializable {
		public Date orderDate;
		public String orderNumber;
	}

	public static final class CardId implements Serializable {
		public String prefix;
		public String number;
	}

	/**
	 * Shared by every ticket and filled by addAsset; a ticket read before its key is added gets
	 * validityKnown false.
	 */
	private static final HashMap<String, byte[]> definitions = new HashMap<>();

	public Kind kind = Kind.TICKET;
	public ServiceTicket serviceTicket;
	public TransactionRecord2 transaction;
	public String certification;
	public String issuer;
	public boolean validityKnown;
	public boolean periodKnown;
	public Order order;
	public Journey journey;
	public Serializable supplement;
	public CardId cardId;
	public TransactionRecord cardRecord;
	public RecordEntry regionalTickets;
	public NamedTable ticket;

	public static boolean isCached() {
		return !definitions.isEmpty();
	}

	/** Keeps the definition read from the stream under the given name. */
	public static void addAsset(String name, InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Reads to the end of the stream in 1024-byte chunks; a later add under the same name
		// replaces the earlier key.
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		definitions.put(name, bytes.toByteArray());
	}

	public Ticket(ByteBuffer buffer) throws DataFormatException, IOException, java.util.zip.DataFormatException {
		String magic = BufferReader.readCharsetString(buffer, 3);
		if (!magic.equals("#UT")) {
			throw new DataFormatException("Not a ticket barcode: it starts with \"" + magic + "\", not \"#UT\"");
		}
		// The two-digit version is read and not kept.
		BufferReader.readShortText(buffer);
		issuer = BufferReader.readCharsetString(buffer, 4);
		// The definition name is the issuer code followed by the key id, nine characters; issuer
		// ABCD with key 00001 gives ABCD00001.
		certification = issuer + BufferReader.readCharsetString(buffer, 5);
		// The field is always 50 bytes, whatever the DER length inside it.
		byte[] signature = new byte[50];
		buffer.get(signature);
		// The length is four decimal digits, so the compressed data is at most 9999 bytes.
		byte[] compressed = new byte[BufferReader.readIntText(buffer)];
		buffer.get(compressed);
		byte[] key = definitions.get(certification);
		validityKnown = key != null;
		if (validityKnown) {
			try {
				Signature check = Signature.getInstance("SHA1withDSA");
				check.initVerify(KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(key)));
				check.update(compressed);
				// Only the DER sequence is verified: two header bytes plus the length byte at
				// index 1, leaving out the zero padding; a length byte of 0x2C gives 46 bytes.
				periodKnown = check.verify(signature, 0, 2 + (signature[1] & 0xff));
			} catch (GeneralSecurityException e) {
				periodKnown = false;
			}
		}
		// The records are read whether or not the key is known or the signature holds.
		ByteBuffer records = ByteBuffer.wrap(HeaderInfo.inflate(compressed));
		while (records.hasRemaining()) {
			String id = BufferReader.readCharsetString(records, 6);
			switch (id) {
			case "U_HEAD":
				readHead(records);
				break;
			case "U_TLAY":
				// The layout is kept both as ticket and as the supplement.
				supplement = ticket = new NamedTable(records);
				break;
			case "0080BL":
				journey = new Journey(records);
				break;
			case "0080VU":
				regionalTickets = new RecordEntry(records);
				break;
			case "0080ID":
				BufferReader.readShortText(records);
				// The length counts the 12-character record header, and the number follows a
				// 2-character prefix, so it is length - 14 characters; a length of 24 gives 10.
				int length = BufferReader.readIntText(records);
				cardId = new CardId();
				cardId.prefix = BufferReader.readCharsetString(records, 2);
				cardId.number = BufferReader.readCharsetString(records, length - 14).trim();
				break;
			default:
				BufferReader.readShortText(records);
				// The length includes the id, the version and the length text already read (6 + 2
				// + 4 = 12), so only the rest is skipped.
				int skip = BufferReader.readIntText(records) - 12;
				records.position(records.position() + skip);
			}
		}
	}

	private void readHead(ByteBuffer records) throws DataFormatException {
		BufferReader.readShortText(records);
		// The record length is not used; the head is read field by field, 4 + 20 + 12 + 5 = 41
		// characters after its header.
		BufferReader.readIntText(records);
		// the carrier, the same as the header's issuer
		records.position(records.position() + 4);
		order = new Order();
		order.orderNumber = BufferReader.readCharsetString(records, 20).trim();
		String date = BufferReader.readCharsetString(records, 12);
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than
			// fail; only text that does not match throws.
			order.orderDate = new SimpleDateFormat("ddMMyyyyHHmm").parse(date);
		} catch (ParseException e) {
			throw new DataFormatException("Order date is not ddMMyyyyHHmm: " + date);
		}
		// flag, language and second language
		records.position(records.position() + 5);
	}
}
