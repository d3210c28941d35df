/*
 * Removes the wheel layout's child views that fall outside a visible index range and files them in
 * two lazily created caches. Views for real items go to one cache, and views for indices beyond
 * the adapter's bounds on a non-cyclic wheel go to the other. Callers take views back with
 * pollRecycled.
 */
package app.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public final class ItemRecycler {
	
	public List<View> recycledItems;
	public List<View> recycledEmpty;
	private WheelView wheel;
	
	public ItemRecycler(WheelView w) {
		wheel = w;
	}
	
    /**
     * Children are matched to indices from firstItem upward, and the adjusted first index is
     * returned. With firstItem 3, range start 5, length 2 and children for 3 to 6, children 3 and
     * 4 are removed at slot 0, raising firstItem to 5.
     */
    public int recycleItems(LinearLayout layout, int firstItem, Range range) {
        int index = firstItem;
        for (int i = 0; i < layout.getChildCount();) {
            if (!(index >= range.start && index <= range.start + range.length - 1)) {
            	View view = layout.getChildAt(i);
            	int itemIndex = index;
            	int count = wheel.viewAdapter.getCount();
            	// Indices outside 0..count-1 go to the empty-view cache unless the wheel is cyclic.
            	// All other indices go to the item cache.
            	if ((itemIndex < 0 || itemIndex >= count) && !wheel.isCyclic) {
	            	// The cache list is created on first use, so either field stays null until a
	            	// view of its kind is recycled.
	            	List<View> items = recycledEmpty;
					if (items == null)
						items = new LinkedList<View>();
					
            		items.add(view);
	            	recycledEmpty = items;
            	} else {
	            	List<View> items = recycledItems;
					if (items == null)
						items = new LinkedList<View>();
					
            		items.add(view);
	            	recycledItems = items;
            	}
                // The slot is not advanced, because the removal shifts the next child into slot i.
                layout.removeViewAt(i);
                // Only a removal at slot 0 moves the first shown index; removals after a kept
                // child leave it unchanged.
                if (i == 0) {
                    firstItem++;
                }
            } else {
                i++;
            }
            index++;
        }
        return firstItem;
    }
    
    public void clear() {
    	if (recycledItems != null)
    		recycledItems.clear();
        if (recycledEmpty != null)
        	recycledEmpty.clear();
    }
	
	/**
	 * Takes the head of the cache, or returns null when the cache is null or empty.
	 */
	public static View pollRecycled(List<View> cache) {
		View result = null;
		if (cache != null && cache.size() > 0) {
			result = cache.get(0);
			cache.remove(0);
		}
		return result;
	}
}
