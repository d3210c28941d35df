/*
 * Trip log entry that Jackson maps to JSON by the annotated names. It reads and writes itself to a
 * ByteBuffer as a date-time, a location record and an unsigned 16-bit sequence number, in that
 * order.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class TripLogRecord implements Serializable {
	@JsonProperty("logtransaktionszeitpunkt")
	public FatDateTime transactionTime;
	@JsonProperty("berloghaltestelleid")
	public LocationRecord stationId;
	@JsonProperty("berlogseqnrfahrtbeginn")
	public Integer sequenceNumber;

	public TripLogRecord() {
		this.transactionTime = new FatDateTime();
		this.stationId = new LocationRecord();
		this.sequenceNumber = new Integer(0);
	}

	public TripLogRecord(ByteBuffer byteBuffer) {
		this.transactionTime = new FatDateTime(byteBuffer);
		this.stationId = new LocationRecord(byteBuffer);
		// Read as unsigned, so a stored short of -1 comes back as 65535; writeTo truncates values
		// above 65535.
		this.sequenceNumber = ByteUtils.toUnsignedInt(byteBuffer.getShort());
	}

	public void writeTo(ByteBuffer byteBuffer) {
		transactionTime.writeTo(byteBuffer);
		stationId.writeTo(byteBuffer);
		byteBuffer.putShort(sequenceNumber.shortValue());
	}
}
