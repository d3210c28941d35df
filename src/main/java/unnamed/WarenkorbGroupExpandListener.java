/*
 * Keeps one group of the cart list open: on each expansion it collapses every other group,
 * counting groups through the activity's adapter and collapsing them on the activity's list view.
 */
package unnamed;

import android.widget.ExpandableListView;

import com.cyviria.my.traq.ActWarenkorb;

public final class WarenkorbGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    private ActWarenkorb cartActivity;

    public WarenkorbGroupExpandListener(ActWarenkorb aCartActivity) {
        cartActivity = aCartActivity;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        // close all other groups
        int count = ActWarenkorb.getAdapter(cartActivity).getGroupCount();
        for (int i = 0; i < count; i++) {
            if (i != groupPosition) {
                ActWarenkorb.getListView(cartActivity).collapseGroup(i);
            }
        }
    }
}
