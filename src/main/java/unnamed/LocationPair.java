/*
 * Mutable holder pairing a JsonItemList with an ItemListResponse; both fields start null.
 */
package unnamed;

public final class LocationPair {
	public JsonItemList first;
	public ItemListResponse second;
}
