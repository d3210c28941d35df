package unnamed;

/**
 * A row of the tariff database's product table.
 */
public final class PriceLookup {

	private static final String[] columns = { "prodID", "id_orga", "bezKurz" };

	public static String[] getColumns() {
		return columns;
	}
}
