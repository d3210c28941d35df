package unnamed;

/**
 * Receives the result of parsing a scanned barcode into a Ticket.
 */
public interface ParseCallback {

	void onTicketParsed(Ticket ticket);

	/**
	 * Receives the exception that ended a parse.
	 */
	void onParseError(Exception e);
}
