/*
 * Thin final subclass that passes its activity straight to ActionBarMenuController and adds no
 * behaviour of its own.
 */
package unnamed;

import com.cyviria.my.traq.actionbar.ActionBarActivity;

public final class ActionBarHelper extends ActionBarMenuController {

	protected ActionBarHelper(ActionBarActivity activity) {
		super(activity);
	}

}
