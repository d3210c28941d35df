package unnamed;

/**
 * The features a licence can grant. JsonEntity.hasEntry matches a licence entry's primary string
 * against name, which is the constant's own name.
 */
public enum ActionType {
	SET_FIXED_LOCATION,
	MODULE_UNLOCK,
	LAUNCH_CICO,
	SET_VALUES,
	PRIMARY,
	UNLOCK;

	/**
	 * Holds the constant's own name, so renaming a constant changes the licence string it matches.
	 */
	public final String name = name();
}
