/*
 * Minimal list adapter base: subclasses supply the item count and one view per position, and may
 * return a header view, which defaults to null.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;

public abstract class ListAdapterBase {
	/**
	 * Raw list, so its elements are untyped and need casts.
	 */
	public LinkedList items;
	
	public View getHeaderView(View previousListView, LinearLayout parent) {
		return null;
	}
	
	abstract public int getCount();
	
	abstract public View getView(int position, View previousListView, ViewGroup parent);
}
