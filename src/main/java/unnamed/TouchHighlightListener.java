package unnamed;

import android.graphics.Color;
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
		// Down sets the grey and up, outside and cancel restore the row's light grey; returning
		// false lets the click still go through.
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
			view.setBackgroundColor(Color.LTGRAY);
		else if (motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_OUTSIDE
				|| motionevent.getAction() == MotionEvent.ACTION_CANCEL)
			view.setBackgroundColor(view.getResources().getColor(R.color.lightgrey));
		return false;
	}
}
