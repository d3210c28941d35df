/*
 * Requires implementers to expose a String label and a Short code.
 */
package unnamed;

public interface KeyedItem {

  public String getLabel();

  public Short getCode();
}
