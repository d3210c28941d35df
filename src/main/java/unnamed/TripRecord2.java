/*
 * Serializable transaction record made of a FatDateTime followed by a LocationRecord. The
 * ByteBuffer constructor and writeTo use this same order, so a written record reads back field by
 * field.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class TripRecord2 implements Serializable {
	
	@JsonProperty("logtransaktionszeitpunkt") FatDateTime transactionTime;	// transaction time
	@JsonProperty("berloghaltestelleid") LocationRecord stopId;				// stop of the transaction
	
	public TripRecord2(ByteBuffer buffer) {
		this.transactionTime = new FatDateTime(buffer);
		this.stopId = new LocationRecord(buffer);
	}
	
	/**
	 * The default record uses each field type's no-argument constructor.
	 */
	public TripRecord2() {
		this.transactionTime = new FatDateTime();
		this.stopId = new LocationRecord();
	}

	public void writeTo(ByteBuffer buffer) {
		transactionTime.writeTo(buffer);
		stopId.writeTo(buffer);
	}
}
