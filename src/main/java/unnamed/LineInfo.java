package unnamed;

import java.io.Serializable;

/**
 * The line an entitlement is valid on: line number, service provider and product owner ids.
 */
public final class LineInfo implements Serializable {
	/**
	 * Boxed, so a field stays null until it is set.
	 */
	public Integer lineNumber;
	public Integer serviceProvider;
	public Integer productOwner;
}
