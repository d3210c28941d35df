package unnamed;

import java.io.Serializable;

/**
 * A customer card record carried in a barcode: fixed-width text fields and counts.
 */
public final class TransactionRecord implements Serializable {
	/**
	 * All fields are public and unset until filled; statusCode and recordCount are boxed, so they
	 * may be null.
	 */
	public String balanceText;
	public String merchantName;
	public String cardNumber;
	public String timestamp;
	public String ownerName;
	public String location;
	public String description;
	public String footer;
	public String terminalId;
	public Integer statusCode;
	public Integer recordCount;
	public byte flags;
}
