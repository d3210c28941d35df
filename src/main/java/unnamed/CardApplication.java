package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The card's application as the select returns it (tag E0 and a BER length): its record
 * (\u02cb), the instance numbers of the entitlements it holds (\u02cf) and the directory of their
 * base data (\u141d). After the directory the record may hold the application's transaction
 * counter (\u02ce, two bytes; 0 when absent) and, under its tag 0xEC, the extended record with the
 * application's unique id (\u02bb, SectionHolder). \u02ca() is the size of the record and
 * \u02ca(ByteBuffer) writes it back as it was read; an application made with no record is empty.
 */
public final class CardApplication implements Serializable {
	private final byte[] record;
	private ApplicationRecord application;
	private KeyMaterial instances;
	private final List<EntitlementBase> directory = new ArrayList<EntitlementBase>();
	private Counter counter = new Counter(0);
	/**
	 * Transient: after deserialization this is null, while the other fields survive.
	 */
	private transient SectionHolder extended;

	public CardApplication() {
		record = new byte[0];
	}

	public CardApplication(ByteBuffer buffer) {
		// The start is kept so that the copied record includes the tag and the length bytes.
		int start = buffer.position();
		if ((buffer.get() & 0xFF) != 0xE0) {
			throw new IllegalArgumentException("no application record at " + start);
		}
		int end = Entitlement.readLength(buffer);
		// The length counts from the end of the length bytes. For example, start 0 with a one-byte
		// length of 0x20 puts the position at 2, so end is 34.
		end += buffer.position();
		application = new ApplicationRecord(buffer);
		instances = new KeyMaterial(buffer);
		// The entry count is an unsigned byte, 0 to 255.
		for (int count = buffer.get() & 0xFF; count > 0; count--) {
			directory.add(new EntitlementBase(buffer));
		}
		if (buffer.position() < end) {
			// The counter is present only when bytes remain before end; otherwise it stays 0.
			counter = new Counter(ByteUtils.toUnsignedInt(buffer.getShort()));
		}
		// Peeks at the tag without moving the position, so SectionHolder reads from the tag
		// itself.
		if (buffer.position() < end && (buffer.get(buffer.position()) & 0xFF) == 0xEC) {
			try {
				extended = new SectionHolder(buffer);
			} catch (DataFormatException e) {
				throw new IllegalArgumentException(e);
			}
		}
		// The copy covers start to end, including any bytes not parsed. Afterwards the buffer
		// position is at end.
		record = new byte[end - start];
		buffer.position(start);
		buffer.get(record);
	}

	public ApplicationRecord \u02cb() {
		return application;
	}

	public KeyMaterial \u02cf() {
		return instances;
	}

	public List<EntitlementBase> \u141d() {
		return directory;
	}

	public Integer \u02ca() {
		return record.length;
	}

	public void \u02ca(ByteBuffer buffer) {
		buffer.put(record);
	}

	public Counter \u02ce() {
		return counter;
	}

	public SectionHolder \u02bb() {
		return extended;
	}

	/** The application's transaction counter: \u02ca() holds its value. */
	public static final class Counter implements Serializable {
		private final CounterValue value;

		Counter(int count) {
			value = new CounterValue(count);
		}

		public CounterValue \u02ca() {
			return value;
		}
	}

	/** The number of transactions the application has made: \u02ca(). */
	public static final class CounterValue implements Serializable {
		private final Integer value;

		CounterValue(int value) {
			this.value = value;
		}

		public Integer \u02ca() {
			return value;
		}
	}
}
