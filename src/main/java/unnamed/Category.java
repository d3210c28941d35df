package unnamed;

import com.cyviria.my.traq.R;

/**
 * Means of transport of one leg of a connection, by the leg's transport code, with its icon; the
 * route map draws each category's leg in its own line style and marks the leg's ends with the icon.
 * Bike has 53, a code that ZoneClassifier rates ecological; the categories that only the
 * route map names (Ankunft, Match, NeighbourMatch, Verspaetung) and NONE have codes that no server
 * leg is known to carry.
 */
public enum Category {
	/**
	 * Codes must stay unique: lookup returns the first category whose code matches, so a second
	 * category with the same code could never be looked up.
	 */
	TRAIN(2, R.drawable.ic_train), BUS(4, R.drawable.ic_bus), WALK(50, R.drawable.ic_walk), TAXI(51, R.drawable.ic_taxi),
	Bike(53, R.drawable.ic_bike), Ankunft(60, R.drawable.ic_haltestelle), Match(61, R.drawable.ic_poi),
	NeighbourMatch(62, R.drawable.ic_poi), Verspaetung(63, R.drawable.ic_time_bad), NONE(0, R.drawable.ic_street);

	public final int code;
	public final int iconResId;

	Category(int code, int iconResId) {
		this.code = code;
		this.iconResId = iconResId;
	}

	/** The category of a transport code, or null for an unknown code. */
	public static Category lookup(int code) {
		for (Category category : values()) {
			if (category.code == code) {
				return category;
			}
		}
		// An unknown code gives null, not NONE; NONE answers only to code 0.
		return null;
	}
}
