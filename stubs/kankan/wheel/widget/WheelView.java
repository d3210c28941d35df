// Stand-in for the kankan Android wheel widget's WheelView (outside code served by no registry):
// a vertical wheel that shows the items of a ListAdapterBase around the current item and scrolls
// them through the project's own app.wheel parts (WheelScroller, AnimationHandler, GestureListener,
// ItemRecycler, Range, WheelDataObserver). Only the members that OverlayZeitAuswahl and app.wheel
// call.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import app.wheel.ItemRecycler;
import app.wheel.Range;
import app.wheel.WheelDataObserver;
import app.wheel.WheelScroller;
import unnamed.ListAdapterBase;

public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** The adapter that supplies the items. */
	public ListAdapterBase viewAdapter;
	/** Whether the wheel is cyclic: after the last item comes the first. */
	public boolean isCyclic;
	/** The scrolling listeners. */
	public final List<Object> scrollingListeners = new LinkedList<Object>();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final WheelScroller scroller;
	private final ItemRecycler recycler = new ItemRecycler(this);
	private final WheelDataObserver dataObserver = new WheelDataObserver(this);
	private final Paint centerPaint = new Paint();

	private LinearLayout itemsLayout;
	private int firstItem;
	private int currentItem;
	private int itemHeight;
	private int scrollingOffset;
	private boolean scrollingPerformed;
	private float lastTouchedY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new WheelScroller(context, new WheelScroller.ScrollingListener(this));
		centerPaint.setColor(0x330000F0);
	}

	public void setViewAdapter(ListAdapterBase adapter) {
		viewAdapter = adapter;
		dataObserver.onInvalidated();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		dataObserver.onChanged();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Selects index; animated, the wheel scrolls there (the shorter way round when cyclic). */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getCount() == 0) {
			return;
		}
		int count = viewAdapter.getCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				int otherWay = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
				if (Math.abs(otherWay) < Math.abs(itemsToScroll)) {
					itemsToScroll = otherWay;
				}
			}
			scroller.startScrolling(itemsToScroll * getItemHeight() + scrollingOffset);
		} else {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Invalidates the shown items; clearCaches also drops the cached item views. */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			recycler.clear();
			if (itemsLayout != null) {
				itemsLayout.removeAllViews();
			}
			itemHeight = 0;
			scrollingOffset = 0;
		} else if (itemsLayout != null) {
			firstItem = recycler.recycleItems(itemsLayout, firstItem, new Range());
		}
		invalidate();
	}

	/** Whether a scroll is being performed. */
	public static boolean isScrollingPerformed(WheelView wheel) {
		return wheel.scrollingPerformed;
	}

	public static void setScrollingPerformed(WheelView wheel, boolean performed) {
		wheel.scrollingPerformed = performed;
	}

	/** Scrolls the wheel by delta pixels. */
	public static void scroll(WheelView wheel, int delta) {
		wheel.doScroll(delta);
	}

	/** The scrolling offset in pixels. */
	public static int getScrollingOffset(WheelView wheel) {
		return wheel.scrollingOffset;
	}

	public static void setScrollingOffset(WheelView wheel, int offset) {
		wheel.scrollingOffset = offset;
	}

	public static WheelScroller getScroller(WheelView wheel) {
		return wheel.scroller;
	}

	/** A positive offset moves the items down, towards the earlier items. */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int height = getItemHeight();
		int items = scrollingOffset / height;
		int position = currentItem - items;
		int count = viewAdapter.getCount();
		int rest = scrollingOffset - items * height;
		if (Math.abs(rest) > height / 2) {
			position += rest > 0 ? -1 : 1;
			items += rest > 0 ? 1 : -1;
		}
		if (isCyclic && count > 0) {
			position = (position % count + count) % count;
		} else if (position < 0) {
			items = currentItem;
			position = 0;
		} else if (position >= count) {
			items = currentItem - count + 1;
			position = count - 1;
		}
		int offset = scrollingOffset;
		if (position != currentItem) {
			setCurrentItem(position, false);
		} else {
			invalidate();
		}
		scrollingOffset = offset - items * height;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && itemsLayout != null && itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	/** The items shown: the visible ones around the current item, and those the offset brings in. */
	private Range getItemsRange() {
		int first = currentItem - VISIBLE_ITEMS / 2;
		int length = VISIBLE_ITEMS;
		if (scrollingOffset != 0) {
			int extra = Math.abs(scrollingOffset) / getItemHeight() + 1;
			if (scrollingOffset > 0) {
				first -= extra;
			}
			length += extra;
		}
		return new Range(first, length);
	}

	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		if (viewAdapter == null) {
			return;
		}
		Range range = getItemsRange();
		firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.start;
		}
		for (int i = firstItem - 1; i >= range.start; i--) {
			if (addItemView(i, true)) {
				firstItem = i;
			}
		}
		for (int i = firstItem + itemsLayout.getChildCount(); i < range.start + range.length; i++) {
			if (!addItemView(i, false) && itemsLayout.getChildCount() == 0) {
				firstItem++;
			}
		}
	}

	private boolean addItemView(int index, boolean first) {
		int count = viewAdapter.getCount();
		int item = isCyclic && count > 0 ? (index % count + count) % count : index;
		View view = item >= 0 && item < count
				? viewAdapter.getView(item, ItemRecycler.pollRecycled(recycler.recycledItems), itemsLayout)
				: viewAdapter.getHeaderView(ItemRecycler.pollRecycled(recycler.recycledEmpty), itemsLayout);
		if (view == null) {
			return false;
		}
		itemsLayout.addView(view, first ? 0 : itemsLayout.getChildCount());
		return true;
	}

	private void layoutItems(int widthSpec) {
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems();
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		layoutItems(mode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), mode));
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getCount() == 0) {
			return;
		}
		buildItems();
		layoutItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
		int height = getItemHeight();
		int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		int center = getHeight() / 2;
		// Only a translucent band marks the current item here, whereas the library's WheelView
		// also draws its center drawable and top and bottom shadows.
		canvas.drawRect(0, center - height / 2, getWidth(), center + height / 2, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		scroller.gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			scroller.scroller.forceFinished(true);
			scroller.animationHandler.removeMessages(0);
			scroller.animationHandler.removeMessages(1);
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getY() - lastTouchedY);
			if (distance != 0) {
				if (!scroller.scrolling) {
					scroller.scrolling = true;
					scroller.listener.notifyScrollStarted();
				}
				scroller.listener.onScroll(distance);
				lastTouchedY = event.getY();
			}
			break;
		// A tap is not reported here, whereas the library wheel passes a tap on an item to its
		// clicking listeners.
		case MotionEvent.ACTION_UP:
			// a fling keeps the scroller running and finishes itself
			if (scroller.scroller.isFinished()) {
				scroller.finishScrolling();
			}
			break;
		}
		return true;
	}
}
