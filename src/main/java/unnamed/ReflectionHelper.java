package unnamed;

/**
 * Finds a class by its name at run time, for the callers that reach members by reflection.
 */
public final class ReflectionHelper {

	/**
	 * The class of the given binary name; a name with no class throws the unchecked
	 * TypeNotPresentException, whose cause is the ClassNotFoundException.
	 */
	public static Class<?> classForName(String name) {
		try {
			return Class.forName(name);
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
