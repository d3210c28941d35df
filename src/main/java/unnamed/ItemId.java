package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The identifier of an application or an entitlement on the card: a number and the organisation
 * that issued it (4 and 2 bytes, unsigned). The callers reach its members by reflection under the
 * names they use: \u02ca reads the number, \u02cb the organisation; both setters are \u02ca, told
 * apart by the argument's type (Long or Integer), as ActCiCoNFCLoc asks for them.
 */
public final class ItemId implements Serializable {
	private Long number;
	private Integer organisation;

	public ItemId() {
		number = 0L;
		organisation = 0;
	}

	public ItemId(ByteBuffer buffer) {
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

	/** Writes the identifier as the constructor reads it. */
	public void \u02ca(ByteBuffer buffer) {
		buffer.putInt(number.intValue());
		buffer.putShort(organisation.shortValue());
	}
}
