package unnamed;

/**
 * How one connection stands among the connections found, on one axis (time, cost, ecology), as
 * ZoneClassifier rates it; NONE shows no icon. The value travels as an int extra.
 */
public enum Rating {
	BAD(0), MEDIUM(1), GOOD(2), NONE(3);

	public final int value;

	Rating(int value) {
		this.value = value;
	}

	/** The rating of the given value; an unknown value gives NONE. */
	public static Rating fromValue(int value) {
		for (Rating rating : values()) {
			if (rating.value == value) {
				return rating;
			}
		}
		// Any value outside 0 to 3 maps to NONE rather than throwing.
		return NONE;
	}
}
