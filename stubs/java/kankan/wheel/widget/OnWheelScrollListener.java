// Stand-in for the kankan android-wheel widget library (no registry serves it): the scroll listener.
package kankan.wheel.widget;

/** Told when the user starts and stops dragging the wheel. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
