package unnamed;

import java.util.Date;

/**
 * One stop passed within a leg of a connection (a child row of the trip details): its name, the
 * arrival and departure there, and a note such as the platform.
 */
public final class SessionItem {

	public final String label;
	public final Date startDate;
	public final Date endDate;
	public final String note;

	/**
	 * Nothing is checked or copied: the Date objects are shared, and any argument may be null.
	 */
	public SessionItem(String label, Date startDate, Date endDate, String note) {
		this.label = label;
		this.startDate = startDate;
		this.endDate = endDate;
		this.note = note;
	}
}
