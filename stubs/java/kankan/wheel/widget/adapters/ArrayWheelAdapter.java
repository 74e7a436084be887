// Stand-in for the kankan android-wheel widget library (no registry serves it): an array adapter.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** One text item per array element. */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
