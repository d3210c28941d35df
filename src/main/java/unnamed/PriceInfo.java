package unnamed;

import java.io.Serializable;

/**
 * The price part of an entitlement: price and VAT in hundredths, and the payment type code.
 */
public final class PriceInfo implements Serializable {
	public int price;
	public int vat;
	public Byte paymentType;
}
