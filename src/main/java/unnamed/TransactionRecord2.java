package unnamed;

import java.io.Serializable;

/**
 * An entitlement transaction: entitlement id, product, validity, the product's extra data, and
 * where, when and by whom it was issued.
 */
public final class TransactionRecord2 implements Serializable {
	/**
	 * Plain public fields with no constructor; berId and extraPayload are typed only as
	 * Serializable, so any such part fits.
	 */
	public Serializable berId;
	public StopReference productId;
	public FatDateTime validFrom;
	public FatDateTime validTo;
	public Serializable extraPayload;
	public Integer transactionOperatorId;
	public LocationRecord transactionLocationId;
	public FatDateTime transactionTime;
	public SamRecordId transactionId;
}
