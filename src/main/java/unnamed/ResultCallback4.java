/*
 * Callback that receives a KarteData value through onDataLoaded.
 */
package unnamed;

public interface ResultCallback4 {
	void onDataLoaded(ExpandableKarteAdapter.KarteData karteData);
}
