// Stand-in for the alarm time wheel widget (a copy of the android-wheel library that no registry
// serves): the adapter of whole numbers.
package alarm.wheel.widget;

/** The numbers from min to max, each written with a String.format pattern such as "%02d". */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format == null ? Integer.toString(value) : String.format(format, value);
	}
}
