package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a class by its name at run time, for the callers that reach members by reflection.
 */
public final class ReflectionHelper {

	/**
	 * The card model's classes under the original names that the callers pass, by the names they
	 * have in this source tree. One class can stand under several names where the callers use the
	 * same shape (an id with its organisation; a status with its code).
	 */
	private static final Map<String, String> RENAMED = new HashMap<String, String>();
	static {
		RENAMED.put("\u05d9", "unnamed.CardApplication");
		RENAMED.put("\uff9e", "unnamed.CardApplication$Counter");
		RENAMED.put("\u02b9", "unnamed.CardApplication$CounterValue");
		RENAMED.put("\u1427", "unnamed.CardApplication$Owner");
		RENAMED.put("\u1428", "unnamed.CardApplication$OwnerReference");
		RENAMED.put("\ufe73", "unnamed.EntitlementId");
		RENAMED.put("\u02c6", "unnamed.EntitlementId");
		RENAMED.put("CON", "unnamed.StatusCode");
		RENAMED.put("\ufe76", "unnamed.StatusCode");
		RENAMED.put("\u02c7", "unnamed.Entitlement");
		RENAMED.put("\u2071", "unnamed.Entitlement$Header");
		RENAMED.put("\ufe7a", "unnamed.Entitlement$Terms");
		RENAMED.put("\u02b3", "unnamed.Entitlement$Log");
	}

	/**
	 * The class of the given binary name; a name with no class throws the unchecked
	 * TypeNotPresentException, whose cause is the ClassNotFoundException.
	 */
	public static Class<?> classForName(String name) {
		try {
			return Class.forName(RENAMED.containsKey(name) ? RENAMED.get(name) : name);
		} catch (ClassNotFoundException e) {
			throw new TypeNotPresentException(name, e);
		}
	}

	/** The same lookup, under the name ActCiCoNFCLoc calls. */
	public static Class<?> lookup(String name) {
		return classForName(name);
	}

	/** The same lookup, under the name RouteRecord3 calls. */
	public static Class<?> loadClass(String name) {
		return classForName(name);
	}
}
