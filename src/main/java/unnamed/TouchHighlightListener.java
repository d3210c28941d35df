package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cyviria.my.traq.R;

final class TouchHighlightListener implements View.OnTouchListener
{
	private ExpandableKarteAdapter	owner;

	TouchHighlightListener(ExpandableKarteAdapter expandableKarteAdapter)
	{
		owner = expandableKarteAdapter;
	}

	/** The same highlight for the rows of the card directory's list. */
	TouchHighlightListener(ExpandableResultAdapter expandableResultAdapter)
	{
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		// Raw action codes are down, up, outside and cancel; down sets the grey and the others
		// restore the row's light grey, and returning false lets the click still go through.
		if (motionevent.getAction() == 0)
			view.setBackgroundColor(-3355444);
		else if (motionevent.getAction() == 1 || motionevent.getAction() == 4 || motionevent.getAction() == 3)
			view.setBackgroundColor(view.getResources().getColor(R.color.lightgrey));
		return false;
	}
}
