/*
 * Makes the ticket list keep one group open: when a group expands, every other group counted by
 * the activity's adapter is collapsed on the activity's ticket list.
 */
package unnamed;

import android.widget.ExpandableListView;

import com.cyviria.my.traq.ActFahrkarte;

public final class FahrkarteGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    private ActFahrkarte fahrkarte;

    public FahrkarteGroupExpandListener(ActFahrkarte fahrkarte) {
        this.fahrkarte = fahrkarte;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        // close all other groups
        int numGroups = ActFahrkarte.getAdapter(fahrkarte).getGroupCount();
        for (int i = 0; i < numGroups; i++) {
            if (i != groupPosition) {
                ActFahrkarte.getTicketList(fahrkarte).collapseGroup(i);
            }
        }
    }
}
