/*
 * Draws one bitmap stretched to its bounds through a Paint whose color filter carries a brightness
 * offset and an optional grey "ghost" look. setBrightness and setGhostModeEnabled both rebuild the
 * filter through updateFilter. setPressed animates the "brightness" property, which reaches
 * setBrightness by reflection. The ghost matrix, scratch matrix and brightness filters are static,
 * so every instance shares them.
 */
package com.obvitix.ad.ui;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class FastBitmapDrawable extends Drawable
{
	/**
	 * Scratch matrix shared by all instances; each branch of updateFilter rewrites it fully before
	 * reading it.
	 */
	private static final ColorMatrix sTempMatrix = new ColorMatrix();
	private static ColorMatrix sGhostModeMatrix;

	// Start with a strong pressed brightness
	private static final int PRESSED_BRIGHTNESS = 100;

	static final long CLICK_FEEDBACK_DURATION = 2000;
	/**
	 * Pulse shape for the press animation: rises linearly over the first 5%, holds at 1 until 30%,
	 * then falls to 0 at t = 1. For example, t = 0.65 gives 0.35 / 0.7 = 0.5, so brightness ends
	 * back at its start value.
	 */
	static final TimeInterpolator CLICK_FEEDBACK_INTERPOLATOR = new TimeInterpolator() {
		@Override
		public final float getInterpolation(float t) {
			if (t < 0.05f)
				return t / 0.05f;
			if (t < 0.3f)
				return 1f;
			return (1f - t) / 0.7f;
		}
	};

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap mBitmap;
	private int mBrightness = 0;
	private ObjectAnimator mPressedAnimator;
	private boolean mGhostModeEnabled = false;
	private boolean mPressed = false;

	// Brightness filters cached by brightness value to avoid allocations
	private final static SparseArray sCachedBrightnessFilter = new SparseArray();

	public FastBitmapDrawable()
	{
	}

	public FastBitmapDrawable(Bitmap b)
	{
		mAlpha = 255;
		mBitmap = b;
		if (mBitmap != null)
		{
			setBounds(0, 0, b.getWidth(), b.getHeight());
		}
	}

	/**
	 * Populates matrix with brightness values.
	 * 
	 * @param matrix
	 *            The instance of {@link android.graphics.ColorMatrix} to be populated.
	 * @param brightness
	 *            The brightness offset to apply.
	 */
	private static void setBrightnessMatrix(ColorMatrix matrix, int brightness)
	{
		// Each RGB channel becomes c * (1 - b/255) + b, a blend toward white by b/255. With b =
		// 100, black maps to 100 and 255 stays 255 (255 * 155/255 + 100); alpha is untouched.
		matrix.setScale(1f - brightness / 255f, 1f - brightness / 255f, 1f - brightness / 255f, 1f);
		float[] m = matrix.getArray();
		m[4] = brightness;
		m[9] = brightness;
		m[14] = brightness;
	}

	private static final int GHOST_MODE_MIN_COLOR_RANGE = 130;

	private void updateFilter()
	{
		if (mGhostModeEnabled)
		{
			// Built once on first use and then reused by every instance.
			if (sGhostModeMatrix == null)
			{
				sGhostModeMatrix = new ColorMatrix();
				sGhostModeMatrix.setSaturation(0f);

				final float minRange = GHOST_MODE_MIN_COLOR_RANGE / 255f;
				final float maxRange = 1f;
				final float scale = maxRange - minRange;

				// Squeezes each channel into 130..255 via c * 125/255 + 130. preConcat applies
				// this before the zero-saturation step, so 0 becomes 130, 255 stays 255, and the
				// result is then greyed.
				sTempMatrix.set(new float[] { scale, 0, 0, 0, GHOST_MODE_MIN_COLOR_RANGE, 0, scale, 0, 0,
						GHOST_MODE_MIN_COLOR_RANGE, 0, 0, scale, 0, GHOST_MODE_MIN_COLOR_RANGE, 0, 0, 0, 1, 0 });
				sGhostModeMatrix.preConcat(sTempMatrix);
			}
			if (mBrightness == 0)
			{
				mPaint.setColorFilter(new ColorMatrixColorFilter(sGhostModeMatrix));
			}
			else
			{
				// postConcat makes sTempMatrix = ghost × brightness, so pixels are lightened first
				// and then run through the ghost matrix.
				setBrightnessMatrix(sTempMatrix, mBrightness);
				sTempMatrix.postConcat(sGhostModeMatrix);
				mPaint.setColorFilter(new ColorMatrixColorFilter(sTempMatrix));
			}
		}
		else
		{
			if (mBrightness != 0)
			{
				ColorFilter cf = (ColorFilter) sCachedBrightnessFilter.get(mBrightness);
				if (cf == null)
				{
					// White at alpha = brightness over the bitmap's own pixels; SRC_ATOP keeps
					// transparent areas clear, and 255 would turn opaque pixels fully white.
					cf = new PorterDuffColorFilter(Color.argb(mBrightness, 255, 255, 255),
							PorterDuff.Mode.SRC_ATOP);
					sCachedBrightnessFilter.put(mBrightness, cf);
				}
				mPaint.setColorFilter(cf);
			}
			else
			{
				mPaint.setColorFilter(null);
			}
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		if (mBitmap != null)
		{
			// A null source rectangle draws the whole bitmap scaled to the current bounds.
			canvas.drawBitmap(mBitmap, null, bounds, mPaint);
		}
	}

	private int mAlpha;

	@Override
	public int getAlpha()
	{
		return mAlpha;
	}

	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	public int getBrightness()
	{
		return mBrightness;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}

	@Override
	public int getIntrinsicWidth()
	{
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	@Override
	public int getMinimumHeight()
	{
		return getBounds().height();
	}

	@Override
	public int getMinimumWidth()
	{
		return getBounds().width();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	public boolean isGhostModeEnabled()
	{
		return mGhostModeEnabled;
	}

	@Override
	public void setAlpha(int alpha)
	{
		mAlpha = alpha;
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
	}

	@Override
	public void setFilterBitmap(boolean filter)
	{
		mPaint.setFilterBitmap(filter);
		mPaint.setAntiAlias(filter);
	}

	protected void setBitmap(Bitmap b)
	{
		mAlpha = 255;
		mBitmap = b;
		if (mBitmap != null)
		{
			setBounds(0, 0, b.getWidth(), b.getHeight());
		}
	}

	public void setBrightness(int brightness)
	{
		// Equal values return early, so animator frames repeating a value neither rebuild the
		// filter nor redraw.
		if (mBrightness != brightness)
		{
			mBrightness = brightness;
			updateFilter();

			invalidateSelf();
		}
	}

	public void setGhostModeEnabled(boolean ghostModeEnabled)
	{
		if (mGhostModeEnabled != ghostModeEnabled)
		{
			mGhostModeEnabled = ghostModeEnabled;
			updateFilter();
		}
	}

	public void setPressed(boolean pressed)
	{
		if (mPressed != pressed)
		{
			mPressed = pressed;

			if (mPressed)
			{
				// With one target value, the animator reads its start from getBrightness and calls
				// setBrightness each frame, so both method names must match the "brightness"
				// property.
				mPressedAnimator = ObjectAnimator.ofInt(this, "brightness", PRESSED_BRIGHTNESS).setDuration(
						CLICK_FEEDBACK_DURATION);
				mPressedAnimator.setInterpolator(CLICK_FEEDBACK_INTERPOLATOR);
				mPressedAnimator.start();
			}
			else
			{
				if (mPressedAnimator != null)
				{
					// Cancelling leaves the last animated value in place, hence the explicit reset
					// to 0.
					mPressedAnimator.cancel();
					setBrightness(0);
				}
			}
		}
		invalidateSelf();
	}
}
