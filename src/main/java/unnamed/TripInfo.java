package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Trip number and organisation, which map to the annotated JSON names.
 */
public final class TripInfo implements Serializable {

	@JsonProperty("fahrtnr") Integer trainNumber;					// trip number
	@JsonProperty("organisation") Integer organisationId;			// organization
	
	/**
	 * 3-byte unsigned trip number, then a 2-byte unsigned organisation. The order is fixed.
	 */
	public TripInfo(ByteBuffer buffer) {	       
        this.trainNumber = ByteUtils.readUInt24(buffer);        
        this.organisationId = ByteUtils.toUnsignedInt(buffer.getShort());
	}
	
	/**
	 * Both values default to 0.
	 */
	public TripInfo() {
		this.trainNumber = new Integer(0);
		this.organisationId = new Integer(0);
	}

	public void writeTo(ByteBuffer buffer) {
		ByteUtils.writeUInt24(trainNumber.intValue(), buffer);
		buffer.putShort(organisationId.shortValue());
	}
}
