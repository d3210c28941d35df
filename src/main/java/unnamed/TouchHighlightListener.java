package unnamed;

import android.view.MotionEvent;
import android.view.View;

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
		// Raw action codes are down, up, outside and cancel; each sets the same grey, and
		// returning false lets the click still go through.
		if (motionevent.getAction() == 0 || motionevent.getAction() == 1 || motionevent.getAction() == 4 || motionevent.getAction() == 3)
			view.setBackgroundColor(-3355444);
		return false;
	}
}
