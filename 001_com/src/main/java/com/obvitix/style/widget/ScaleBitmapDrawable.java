/*
 * Draws a background through the parent wrapper and overlays a bitmap that slides right and
 * squashes vertically as the animation fraction goes from 0 to 1. setBounds pins the bitmap to the
 * left edge and records how far it may travel; run and setReversed turn the current fraction into
 * an offset and a scale, which draw applies inside a saved canvas state.
 */
package com.obvitix.style.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

class ScaleBitmapDrawable extends DrawableWrapper {
	private static final String TAG = ScaleBitmapDrawable.class.getSimpleName();

	private BitmapDrawable bitmapDrawable;
	float translateX;
	float maxTranslateX;
	float scaleY;

	public ScaleBitmapDrawable(int xExtent, int yExtent, Drawable background,
			Drawable bitmapDrawable) {
		super(xExtent, yExtent, background);
		// The last argument must be a BitmapDrawable, or this cast throws.
		this.bitmapDrawable = (BitmapDrawable) bitmapDrawable;
		translateX = 0f;
		scaleY = 1f;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		bitmapDrawable.setBounds(left, top, left
				+ bitmapDrawable.getIntrinsicWidth(), bottom);
		// The travel limit uses the right edge itself: with right at 500 and a 100-pixel-wide
		// bitmap, the bitmap can move 400 pixels.
		maxTranslateX = right - bitmapDrawable.getIntrinsicWidth();
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		bitmapDrawable.setBounds(bounds.left, bounds.top, bounds.left
				+ bitmapDrawable.getIntrinsicWidth(), bounds.bottom);
		maxTranslateX = bounds.right - bitmapDrawable.getIntrinsicWidth();
	}

	@Override
	public void draw(Canvas canvas) {
		Log.d(TAG, "draw tx " + translateX + " scale " + scaleY);
		super.draw(canvas);

		canvas.save();
		canvas.translate(translateX, 0);
		// The vertical scale pivots at half the bottom coordinate.
		canvas.scale(1, scaleY, 0, getBounds().bottom / 2);
		bitmapDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Updates the bitmap's horizontal offset and vertical scale.
	 * 
	 * @param ratio
	 *            Ratio from 0 ~ 1
	 */
	private void updateScale(float ratio) {
		Log.d(TAG, "genScaleValue " + ratio + " max " + maxTranslateX);
		// At ratio 0.5 the offset is half the limit and scaleY is 0.05 - 0.1 + 1 = 0.95; at 0 and
		// at 1 the scale is back to 1.
		translateX = maxTranslateX * ratio;

		// the Y scale dips slightly below 1.0 in the middle of the movement
		scaleY = 0.2f * ratio * ratio - 0.2f * ratio + 1.0f;

	}

	@Override
	public void run() {
		super.run();
		// Uses animation.fraction as it stands after the superclass call.
		updateScale(animation.fraction);
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void setReversed(boolean reversed) {
		super.setReversed(reversed);
		updateScale(animation.fraction);
	}
}
