// Stand-in for the kankan android-wheel widget library (no registry serves it): a text item adapter.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items are text. With an item layout, the text goes into the TextView named by the text resource
 * (or into the layout itself when it is a TextView); without one, each item is a plain TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, NO_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			if (itemResourceId == NO_RESOURCE) {
				view = new TextView(context);
			} else {
				view = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView text = null;
		if (itemTextResourceId != NO_RESOURCE) {
			text = (TextView) view.findViewById(itemTextResourceId);
		} else if (view instanceof TextView) {
			text = (TextView) view;
		}
		if (text == null) {
			Log.e("AbstractWheelTextAdapter", "No TextView for the item text in the item layout");
			return view;
		}
		text.setText(getItemText(index));
		text.setTextSize(textSize);
		text.setGravity(Gravity.CENTER);
		return view;
	}
}
