package unnamed;

/**
 * A row of the tariff database's product table.
 */
public final class PriceLookup {

	private static final String[] columns = { "prodID", "id_orga", "bezKurz", "bezLang", "cicoArt" };

	public static String[] getColumns() {
		return columns;
	}

	/**
	 * What a product allows at the card terminal, stored as its code in the product table: code 0
	 * a single trip without check-in/check-out (ONE_WAY), code 2 a round trip (ROUND_TRIP). Any
	 * other code (1) is a product that checks in and out, and has no kind of its own.
	 */
	public enum Kind {
		ONE_WAY(0), ROUND_TRIP(2);

		private final int code;

		Kind(int code) {
			this.code = code;
		}

		public static int toCode(Kind kind) {
			return kind.code;
		}

		/** The kind of the code, or null for any other code. */
		public static Kind fromCode(int code) {
			for (Kind kind : values()) {
				if (kind.code == code) {
					return kind;
				}
			}
			return null;
		}
	}
}
