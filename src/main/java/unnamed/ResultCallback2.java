/*
 * Callback that receives a single Segment through onResult.
 */
package unnamed;

public interface ResultCallback2 {

	public void onResult(Segment result);
}
