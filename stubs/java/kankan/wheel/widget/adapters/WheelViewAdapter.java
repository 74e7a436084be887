// Stand-in for the kankan android-wheel widget library (no registry serves it): the adapter type.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Hands the wheel its item count and one view per item. */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View cachedView, ViewGroup parent);
}
