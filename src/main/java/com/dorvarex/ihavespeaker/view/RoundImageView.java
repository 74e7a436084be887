/*
 * Draws the picture itself instead of calling ImageView's drawing, so the scale type and image
 * matrix have no effect. On each draw the drawable becomes a bitmap, a shader scales and centres
 * it over the padded content area, and one filled circle paints it.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to the largest circle that fits the view. The drawable
 * itself is left as it was set, so getDrawable() still returns the caller's bitmap.
 */
public class RoundImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused across draws and reset each time.
	 */
	private final Matrix mMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or no room inside the padding.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null) {
			return;
		}
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Centre-crop: the bitmap is scaled so that its shorter side covers the circle.
		float scale = (radius * 2) / Math.min(bitmap.getWidth(), bitmap.getHeight());
		mMatrix.reset();
		mMatrix.setScale(scale, scale);
		// For example, a 200x100 view and a 400x300 bitmap give a radius of 50 and a scale of 1/3.
		// The scaled 133x100 image is moved to x 33, y 0, so the circle from x 50 to 150 lies
		// inside it.
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	private static Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			if (b != null && !b.isRecycled()) {
				return b;
			}
			// A BitmapDrawable without a usable bitmap draws nothing.
			return null;
		}
		// Drawables without a size, such as a plain colour, fill the content area instead.
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap b = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		// The bounds are restored so the ImageView's own layout of the drawable stays as it was.
		drawable.setBounds(old);
		return b;
	}
}
