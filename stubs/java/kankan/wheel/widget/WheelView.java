// Stand-in for the kankan android-wheel widget library (no registry serves it): the wheel view.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical wheel: shows the current item in the middle with its neighbours above and below.
 * Dragging up or down by one item's height moves the current item by one; listeners hear every
 * change and the start and end of each drag. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends LinearLayout {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelViewAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private float lastY;
	private float dragged;
	private boolean scrolling;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.adapter = viewAdapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = count == 0 ? 0 : count - 1;
		}
		rebuild();
	}

	/** Less than one shows the current item alone. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range, a cyclic wheel wraps and any other wheel stops at its first or last item. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int shownItems() {
		return visibleItems < 1 ? 1 : visibleItems;
	}

	/** Lays out the shown items around the current one; empty rows keep the current one centred. */
	private void rebuild() {
		removeAllViews();
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int shown = shownItems();
		int first = currentItem - shown / 2;
		for (int i = first; i < first + shown; i++) {
			int index = i;
			if (cyclic) {
				index = ((i % count) + count) % count;
			}
			boolean inRange = index >= 0 && index < count;
			View item = adapter.getItem(inRange ? index : 0, null, this);
			if (item == null) {
				continue;
			}
			if (!inRange) {
				item.setVisibility(INVISIBLE);
			} else if (i != currentItem) {
				item.setAlpha(0.4f);
			}
			addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragged += event.getY() - lastY;
			lastY = event.getY();
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
			}
			int itemHeight = Math.max(1, getHeight() / shownItems());
			// Dragging down brings the items above into the middle.
			while (dragged >= itemHeight) {
				dragged -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (dragged <= -itemHeight) {
				dragged += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
