/*
 * A progress bar that draws its own percentage or custom label centred over the bar, using an
 * anti-aliased paint whose colour and size come from resources. setProgress rewrites the label
 * from the new value, setText replaces the label and redraws, and a touch dims the whole view
 * while it is pressed.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.valvavio.theme.R;
import com.valvavio.theme.util.Logger;

public class ApplyProgressBar extends ProgressBar {

	private static final Logger.LogTag log = new Logger.LogTag("ProgressBar");

	private Paint paint;
	private String text;
	private Rect textBounds = new Rect();

	public ApplyProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public ApplyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ApplyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	@SuppressWarnings("deprecation")
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getContext().getResources().getColor(R.color.theme_detail_apply));
		paint.setTextSize(getContext().getResources().getDimension(R.dimen.theme_detail_name));
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		setTextProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text bounds are measured from the baseline origin, so centerY is usually negative.
		// Subtracting it from half the height moves the baseline down until the glyphs sit
		// centred; for example, a height of 40 and a centerY of -8 give y = 28.
		paint.getTextBounds(text, 0, text.length(), textBounds);
		int x = getWidth() / 2 - textBounds.centerX();
		int y = getHeight() / 2 - textBounds.centerY();
		canvas.drawText(text, x, y, paint);
	}

	private void setTextProgress(int progress) {
		// For progress 45 of max 60 this gives 75.0, which is shown as "75%". Progress past the
		// max is capped at 100.
		float percent = progress * 1.0f / getMax() * 100;
		percent = Math.min((int) percent, 100);
		text = String.valueOf((int) percent) + "%";
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setAlpha(1);
				break;
		}
		return super.onTouchEvent(event);
	}
}
