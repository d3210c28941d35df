/*
 * Plain holder for a labelled date range from startDate to endDate plus a note, with two private
 * Integer fields that the constructor sets to null.
 */
package unnamed;

import java.util.Date;

public final class CacheEntry {
	public String label;
	public Date startDate;
	public Date endDate;
	private Integer cachedValue;
	private Integer cachedCount;
	public String note;
			
	public CacheEntry(String label, Date startDate, Date endDate, String note)
	{
		this.label    = label;
		this.startDate = startDate;
		this.endDate = endDate;
		this.cachedValue = null;
		this.cachedCount = null;
		this.note     = note;
	}
}
