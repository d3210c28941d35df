/*
 * Keeps the Menu that onCreateOptionsMenu receives in a private field, then hands the call on to
 * the base controller unchanged.
 */
package unnamed;

import android.view.Menu;
import android.view.View;

import com.cyviria.my.traq.actionbar.ActionBarActivity;

public class ActionBarMenuController extends ActionBarBaseController {
    private View view = null;

    private Menu menu;

    protected ActionBarMenuController(ActionBarActivity activity) {
        super(activity);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }
}
