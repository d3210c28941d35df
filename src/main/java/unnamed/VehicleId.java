/*
 * Vehicle identifier made of type code, number and organisation, mapped by Jackson to JSON
 * property names and to a 5-byte binary form.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class VehicleId implements Serializable {
	@JsonProperty("fahrzeugtypcode")
	private Short vehicleTypeCode;
	@JsonProperty("fahrzeugnr")
	private Integer vehicleNumber;
	@JsonProperty("organisation")
	private Integer organization;

	public VehicleId() {
		this.vehicleTypeCode = Short.valueOf((short) 0);
		this.vehicleNumber = new Integer(0);
		this.organization = new Integer(0);
	}

	/**
	 * Reads one byte and then two shorts in the buffer's byte order, widening each through
	 * ByteUtils.
	 */
	public VehicleId(ByteBuffer buffer) {
		this.vehicleTypeCode = ByteUtils.toUnsignedShort(buffer.get());
		this.vehicleNumber = ByteUtils.toUnsignedInt(buffer.getShort());
		this.organization = ByteUtils.toUnsignedInt(buffer.getShort());
	}

	/**
	 * Writes the same 5 bytes in the same order, keeping only the low 8 or 16 bits of each field.
	 */
	public final void writeToBuffer(ByteBuffer buffer) {
		buffer.put(this.vehicleTypeCode.byteValue());
		buffer.putShort(this.vehicleNumber.shortValue());
		buffer.putShort(this.organization.shortValue());
	}
}
