package unnamed;

import java.io.Serializable;

/**
 * A service barcode, either a licence or a ticket, held as the text fields it shows.
 */
public final class ServiceTicket implements Serializable {

	public enum Kind {
		LICENCE, TICKET
	}

	/**
	 * No constructor sets the fields, so each stays null or false until a caller fills it.
	 */
	public Kind kind;
	public boolean hasDetails;
	public boolean checkLicence;
	public String ticketType;
	public String ticketTypeName;
	public String route;
	public String serviceClass;
	public String gender;
	public String validFrom;
	public String validTo;
	public String passengerType;
	public String authorizationNumber;
	public String organisationCode;
	public String ticketNumber;
	public String personCount;
	public String issuePoint;
	public String bookingDay;
	public String reservationNumber;
	public String comfortClass;
}
