package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Radar shown while speakers are searched for: rings around the centre and, while searching, a
 * beam that turns around them. The search loop of the screen reads isSearching() from its own
 * thread.
 */
public class SearchDevicesView extends RelativeLayout {

	private static final int DEFAULT_SIZE_DP = 200;
	private static final int RINGS = 4;
	/** Degrees the beam turns each frame, and the time between frames in ms. */
	private static final int STEP = 6;
	private static final int FRAME_MS = 40;

	private volatile boolean mSearching = false;
	private boolean mRecycled = false;
	private int mAngle = 0;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBeamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			if (mSearching && !mRecycled) {
				mAngle = (mAngle + STEP) % 360;
				invalidate();
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public SearchDevicesView(Context context) {
		super(context);
		init();
	}

	public SearchDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(1.5f * density);
		mRingPaint.setColor(Color.argb(160, 255, 255, 255));
		mBeamPaint.setStyle(Paint.Style.FILL);
		mBeamPaint.setColor(Color.argb(90, 0, 200, 255));
		mCenterPaint.setStyle(Paint.Style.FILL);
		mCenterPaint.setColor(Color.rgb(0, 200, 255));
	}

	public boolean isSearching() {
		return mSearching;
	}

	/**
	 * Starts or stops the turning beam. It may be called from any thread.
	 */
	public void setSearching(boolean searching) {
		mSearching = searching;
		removeCallbacks(mTurn);
		if (searching && !mRecycled) {
			post(mTurn);
		}
		postInvalidate();
	}

	/**
	 * Called when the screen goes away: the beam stops for good and the view draws no more.
	 */
	public void setDrawRecycle() {
		mRecycled = true;
		mSearching = false;
		removeCallbacks(mTurn);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = Math.max(getMeasuredWidth(), resolveSize(size, widthMeasureSpec));
		int h = Math.max(getMeasuredHeight(), resolveSize(size, heightMeasureSpec));
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTurn);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRecycled) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
		if (radius <= 0) {
			return;
		}
		for (int i = 1; i <= RINGS; i++) {
			canvas.drawCircle(cx, cy, radius * i / RINGS, mRingPaint);
		}
		if (mSearching) {
			mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			canvas.drawArc(mOval, mAngle - 45, 45, true, mBeamPaint);
		}
		canvas.drawCircle(cx, cy, radius / (RINGS * 2), mCenterPaint);
	}
}
