/*
 * Turns fling gestures into a wheel animation by starting a fling on the shared Scroller and
 * posting message 0 to its AnimationHandler. Drag scrolls are consumed without moving the wheel.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private WheelScroller scroller;
	GestureListener(WheelScroller sc){
		scroller=sc;
	}
  
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	// The drag is reported as handled, but nothing is scrolled.
    	return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        scroller.lastScrollY = 0;
        // The fling starts at Y 0 with the velocity negated, and the limits span the whole int
        // range.
        scroller.scroller.fling(0, scroller.lastScrollY, 0, (int)-velocityY, 0, 0, -0x7fffffff, 0x7fffffff);
        // Both pending codes are dropped before posting 0, so only one animation loop runs.
        scroller.animationHandler.removeMessages(0);
        scroller.animationHandler.removeMessages(1);
		scroller.animationHandler.sendEmptyMessage(0);
        return true;
    }
}
