/*
 * Drives the wheel's scrolling. startScrolling starts a timed scroll on a Scroller and posts
 * message 0. AnimationHandler then feeds each Y change to ScrollingListener.onScroll, which moves
 * the wheel. When the scroll ends, finishScrolling may start a settling scroll and posts message
 * 1, which ends the run. GestureListener and AnimationHandler read and write this object's fields
 * directly.
 */
package app.wheel;

import android.content.Context;
import android.view.GestureDetector;
import android.widget.Scroller;

import kankan.wheel.widget.WheelView;

public final class WheelScroller {
	
    /**
     * Bridges the scroller to one WheelView through WheelView's static accessors.
     */
    public static final class ScrollingListener {
    	WheelView wheel;

		public ScrollingListener(WheelView wheelView) {
			wheel=wheelView;
		}

		/**
		 * Sets the scrolling-performed flag; AnimationHandler clears it when the run ends.
		 */
		public void notifyScrollStarted() {
            WheelView.setScrollingPerformed(wheel, true);
            
            // the scrolling listeners are walked but not notified
            for (Object listener: wheel.scrollingListeners) {
            }
        }
        /**
         * Applies distance to the wheel. If the scrolling offset then exceeds the wheel height in
         * either direction, it is set to that bound and the scroller is stopped.
         */
        public void onScroll(int distance) {
            WheelView.scroll(wheel, distance);
            
            int height = wheel.getHeight();
            if (WheelView.getScrollingOffset(wheel) > height) {
            	WheelView.setScrollingOffset(wheel, height);
            	WheelView.getScroller(wheel).scroller.forceFinished(true);
            } else if (WheelView.getScrollingOffset(wheel) < -height) {
            	WheelView.setScrollingOffset(wheel, -height);
                WheelView.getScroller(wheel).scroller.forceFinished(true);
            }
        }
	};
    /**
     * Given to Scroller.startScroll as the duration in milliseconds.
     */
    private static final int SCROLLING_DURATION = 400;
    
    /**
     * finishScrolling leaves offsets of magnitude 1 or less as they are.
     */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    
    /**
     * AnimationHandler tests msg.what against the literal 0, so these codes must stay 0 and 1.
     */
    private final int scrollMessage = 0;
    private final int finishMessage = 1;
    
    public Context context;
    public GestureDetector gestureDetector;
    public Scroller scroller;
    /**
     * The Y last passed on. It is reset to 0 because every scroll and fling starts at Y 0.
     */
    int lastScrollY;
    public float velocity;
    
    private GestureListener gestureListener;
    
    public boolean scrolling;
    
    public ScrollingListener listener;
    
    /**
     * The field initializer runs before the constructor body, so the handler exists before any
     * other setup.
     */
    public AnimationHandler animationHandler = new AnimationHandler(this);
    
    public WheelScroller(Context context, ScrollingListener listener) {
        this.gestureListener = new GestureListener(this);
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);
        
        this.scroller = new Scroller(context);
        
        this.listener = listener;
        this.context = context;
    }

	/**
	 * Any running scroll is stopped and a scroll of dy is started over 400 ms. The start notice is
	 * sent only when no run is in progress, since scrolling stays true until AnimationHandler
	 * clears it.
	 */
	public void startScrolling(int dy) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, SCROLLING_DURATION);
		animationHandler.removeMessages(scrollMessage);
		animationHandler.removeMessages(finishMessage);
		animationHandler.sendEmptyMessage(scrollMessage);
		if (!scrolling) {
			scrolling = true;
			listener.notifyScrollStarted();
		}
	}

    public void finishScrolling() {
    	ScrollingListener sl=listener;
        // scroll the remaining offset back before finishing
        if (Math.abs(WheelView.getScrollingOffset(sl.wheel)) > MIN_DELTA_FOR_SCROLLING) {
            // The offset itself is the scroll distance, so with an offset of 20 the listener
            // receives deltas that sum to -20.
            WheelView.getScroller(sl.wheel).startScrolling(WheelView.getScrollingOffset(sl.wheel));
        }
        // This also removes the scroll message that startScrolling just posted. The settling
        // scroll is then driven by message 1, and when it ends the run is closed instead of
        // finishScrolling running again.
        animationHandler.removeMessages(scrollMessage);
        animationHandler.removeMessages(finishMessage);
        animationHandler.sendEmptyMessage(finishMessage);
}
    
}
