package unnamed;

/**
 * The taxi services that the settings offer; the chosen id is stored as a decimal string. The ids
 * are the codes that ServerApi.loadSession and ConnectionListAdapter know (1, 6, 17, 34).
 */
public final class TaxiService {
	/**
	 * Kept in id order; compare gives the name order for the list, while get indexes this array
	 * directly.
	 */
	private static final TaxiService[] SERVICES = {
			new TaxiService(1, "Region 1"),
			new TaxiService(6, "Region 6"),
			new TaxiService(17, "Region 17"),
			new TaxiService(34, "Region 34")};

	public final int id;
	private final String name;

	private TaxiService(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public static int count() {
		return SERVICES.length;
	}

	public static TaxiService get(int index) {
		// An index outside 0 to count() - 1 throws ArrayIndexOutOfBoundsException.
		return SERVICES[index];
	}

	/**
	 * Orders by name, as the list shows them.
	 */
	public static int compare(TaxiService first, TaxiService second) {
		return first.name.compareToIgnoreCase(second.name);
	}

	/**
	 * The name of the service with this id, or null for an unknown id.
	 */
	public static String getName(int id) {
		for (TaxiService service : SERVICES) {
			if (service.id == id) {
				return service.name;
			}
		}
		// Callers must expect null for an id that is not in the table.
		return null;
	}
}
