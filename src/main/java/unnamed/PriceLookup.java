package unnamed;

/**
 * A row of the tariff database's product table.
 */
public final class PriceLookup {

	private static final String[] columns = { "prodID", "id_orga", "bezKurz" };

	public static String[] getColumns() {
		return columns;
	}

	/** A product for one way, or there and back; stored as its code. */
	public enum Kind {
		ONE_WAY, ROUND_TRIP;

		public static int toCode(Kind kind) {
			return kind.ordinal() + 1;
		}

		/** The kind of the code, or null for an unknown one. */
		public static Kind fromCode(int code) {
			return code >= 1 && code <= values().length ? values()[code - 1] : null;
		}
	}
}
