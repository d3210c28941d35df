package unnamed;

/**
 * A row of the tariff database's product table.
 */
public final class PriceLookup {

	private static final String[] columns = {};

	public static String[] getColumns() {
		return columns;
	}
}
