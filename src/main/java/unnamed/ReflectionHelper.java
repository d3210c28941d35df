package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a class by its name at run time, for the callers that reach members by reflection.
 */
public final class ReflectionHelper {

	/**
	 * The callers name the card model's classes by their original names; these are the classes
	 * of this tree that stand under them.
	 */
	private static final Map<String, Class<?>> RENAMED = new HashMap<String, Class<?>>();

	static {
		RENAMED.put("\u05d9", CardApplication.class);
		RENAMED.put("\uff9e", CardApplication.Counter.class);
		RENAMED.put("\u02b9", CardApplication.CounterValue.class);
		RENAMED.put("\u1427", ApplicationRecord.class);
		RENAMED.put("\u1428", ApplicationKey.class);
		RENAMED.put("\ufe73", ItemId.class);
		// ItemId stands under two names, as StatusCode does below.
		RENAMED.put("\u02c6", ItemId.class);
		RENAMED.put("CON", StatusCode.class);
		RENAMED.put("\ufe76", StatusCode.class);
		RENAMED.put("\u02c7", Entitlement.class);
		RENAMED.put("\u2071", EntitlementBase.class);
		RENAMED.put("\ufe7a", EntitlementTerms.class);
		RENAMED.put("\u02b3", EntitlementState.class);
		RENAMED.put("\u02b4", EntitlementInfo.class);
		RENAMED.put("\uff70", RouteRecord3.class);
		RENAMED.put("\u1d62", ProductData.class);
		// A nested class goes by its outer name, a dollar sign and its own name, as binary names
		// do.
		RENAMED.put("\u1d62$if", ProductData.Kind.class);
	}

	/**
	 * The class of the given binary name; a name with no class throws the unchecked
	 * TypeNotPresentException, whose cause is the ClassNotFoundException.
	 */
	public static Class<?> lookup(String name) {
		// The map is consulted first, so a mapped name wins even if a class of that name exists.
		Class<?> renamed = RENAMED.get(name);
		if (renamed != null) {
			return renamed;
		}
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Wrapping the checked exception keeps lookup free of a throws clause.
			throw new TypeNotPresentException(name, e);
		}
	}
}
