// Stand-in for the alarm time wheel widget (a copy of the android-wheel library that no registry
// serves): the wheel, built on the kankan wheel stand-in in stubs/java/kankan.
package alarm.wheel.widget;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A number wheel whose items come from a NumericWheelAdapter; the current item is the index in
 * that adapter. A label, when set, is drawn at the right of the middle row.
 */
public class WheelView extends kankan.wheel.widget.WheelView {
	private String label;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		setWillNotDraw(false);
	}

	public void setAdapter(final NumericWheelAdapter numbers) {
		setViewAdapter(new AbstractWheelTextAdapter(getContext()) {
			@Override
			public int getItemsCount() {
				return numbers.getItemsCount();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return numbers.getItem(index);
			}
		});
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (label == null || getChildCount() == 0) {
			return;
		}
		View middle = getChildAt(getChildCount() / 2);
		float baseline = (middle.getTop() + middle.getBottom()) / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f;
		canvas.drawText(label, getWidth() - getPaddingRight(), baseline, labelPaint);
	}
}
