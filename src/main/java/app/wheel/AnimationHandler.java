/*
 * Runs the wheel's scroll animation one message at a time. Each message steps the owning
 * WheelScroller's Scroller, passes the change in Y to its listener, and posts itself again until
 * the scroller finishes. When it finishes, message 0 hands over to finishScrolling, while any
 * other message ends the run by clearing the wheel's scrolling state and redrawing it.
 */
package app.wheel;

import android.os.Handler;
import android.os.Message;

import kankan.wheel.widget.WheelView;

public final class AnimationHandler extends Handler {
	private WheelScroller scroller;
    AnimationHandler(WheelScroller wheelScroller) {
		super();
		scroller=wheelScroller;
	}
	@Override
    public void handleMessage(Message msg) {
		scroller.scroller.computeScrollOffset();
        int currY = scroller.scroller.getCurrY();
        // Delta is previous minus current Y, so its sign is the reverse of the scroller's motion:
        // last 10 and current 25 give -15.
        int delta = scroller.lastScrollY - currY;
        scroller.lastScrollY = currY;
        if (delta != 0) {
        	scroller.listener.onScroll(delta);
        }
        // This holds only when currY equals the final Y, and forcing the finish lets the check
        // below stop reposting.
        if (Math.abs(currY - scroller.scroller.getFinalY()) <= 0) {
        	 currY = scroller.scroller.getFinalY();
        	scroller.scroller.forceFinished(true);
        }
        if (!scroller.scroller.isFinished()) {
        	scroller.animationHandler.sendEmptyMessage(msg.what);
    } else if (msg.what == 0) {
    	scroller.finishScrolling();
    } else if (scroller.scrolling) {
    	WheelScroller.ScrollingListener listener = scroller.listener;
    	if (WheelView.isScrollingPerformed(listener.wheel)) {
    		// the scrolling listeners are walked but not notified
    		for (Object scrollListener : listener.wheel.scrollingListeners) {
    		}
    		WheelView.setScrollingPerformed(listener.wheel, false);
    	}
    	WheelView.setScrollingOffset(listener.wheel, 0);
    	listener.wheel.invalidate();
    	scroller.scrolling = false;
    }
	}
}
