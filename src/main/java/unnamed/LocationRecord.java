/*
 * Holds one location as a type, a number and an organisation, named for JSON by the annotations
 * and read from or written to a ByteBuffer in one fixed field order that both directions share.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class LocationRecord implements Serializable {
	@JsonProperty("orttyp")
	public Short type;

	@JsonProperty("ortnr")
	public Integer number;

	@JsonProperty("organisation")
	public Integer organisation;

	public LocationRecord() {
		type = new Short((short) 0);
		number = new Integer(0);
		organisation = new Integer(0);
	}

	public LocationRecord(ByteBuffer buf) {
		type = ByteUtils.toUnsignedShort(buf.get());
		number = ByteUtils.readUInt24(buf);
		organisation = ByteUtils.toUnsignedInt(buf.getShort());
	}

	/**
	 * byteValue and shortValue keep only the low 8 and 16 bits, so a type above 255 or an
	 * organisation above 65535 loses its high bits when written.
	 */
	public void writeTo(ByteBuffer buf) {
		buf.put(type.byteValue());
		ByteUtils.writeUInt24(number.intValue(), buf);
		buf.putShort(organisation.shortValue());
	}
}
