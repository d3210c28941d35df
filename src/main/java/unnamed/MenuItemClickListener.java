/*
 * Turns a click on a view into a menu selection: it calls onMenuItemSelected on the action bar's
 * activity, passing feature id 0 and the item stored at construction.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {
    private final MenuItem menuItem;
    private ActionBarCompat actionBar;

    MenuItemClickListener(ActionBarCompat mThis, MenuItem item) {
        super();
        actionBar = mThis;
        menuItem = item;
    }

    @Override
    public final void onClick(View view) {
        actionBar.activity.onMenuItemSelected(0, menuItem);
    }
}
