package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * An id on the card: a number of four bytes and the organisation that gave it, two bytes (an
 * entitlement's id, and the card application's own). Callers reach it by reflection under the
 * card model's original names (see ReflectionHelper), hence the accessor names: \u02ca() the
 * number, \u02cb() the organisation, \u02ca(Long) and \u02ca(Integer) set them, \u02ca(ByteBuffer)
 * writes the id.
 */
public final class EntitlementId implements Serializable {

	private Long number;
	private Integer organisation;

	public EntitlementId() {
		number = 0L;
		organisation = 0;
	}

	public EntitlementId(ByteBuffer buffer) {
		number = ByteUtils.toUnsignedLong(buffer.getInt());
		organisation = ByteUtils.toUnsignedInt(buffer.getShort());
	}

	public Long \u02ca() {
		return number;
	}

	public Integer \u02cb() {
		return organisation;
	}

	public void \u02ca(Long number) {
		this.number = number;
	}

	public void \u02ca(Integer organisation) {
		this.organisation = organisation;
	}

	public void \u02ca(ByteBuffer buffer) {
		buffer.putInt(number.intValue());
		buffer.putShort(organisation.shortValue());
	}
}
