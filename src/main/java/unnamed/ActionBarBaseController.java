/*
 * Chooses an action bar controller by Android API level and gives default behaviour that
 * subclasses can override. Callers get an instance from create, and the activity passed in is kept
 * in a protected field for subclasses. The base methods do nothing: hideMenuItems returns false,
 * onCreateOptionsMenu returns true, and getMenuInflater returns the inflater it was given.
 */
package unnamed;

import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;

import com.cyviria.my.traq.actionbar.ActionBarActivity;

public abstract class ActionBarBaseController
{
    protected ActionBarActivity activity;


    /**
     * API 14 and later gets ActionBarHelper, API 11 to 13 gets ActionBarMenuController, and
     * anything older gets ActionBarCompat. The newest level is checked first, so each API level
     * matches exactly one branch.
     */
    public static ActionBarBaseController create(ActionBarActivity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return new ActionBarHelper(activity);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return new ActionBarMenuController(activity);
        }
        else
        {
            return new ActionBarCompat(activity);
        }
    }

    protected ActionBarBaseController(ActionBarActivity activity)
    {
        this.activity = activity;
    }

    public void requestWindowFeatures()
    {
    }

    public void installActionBar()
    {
    }

    public boolean hideMenuItems(Menu menu)
    {
        return false;
    }

    public void setTitle(CharSequence title)
    {
    }

    public void show()
    {
    }

    public void hide()
    {
    }

    public MenuInflater getMenuInflater(MenuInflater infl)
    {
        return infl;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

}
