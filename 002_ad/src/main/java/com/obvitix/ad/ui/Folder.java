/*
 * Full-screen folder panel that sizes a three-by-three content grid and a header strip from fixed
 * cell dimensions and the real screen height. onFinishInflate must look up the header, content and
 * title views before init runs, because init reads the content padding. The sizes init stores are
 * applied in onMeasure, ignoring the parent's measure specs. The header consumes every touch.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavio.plugin.adwidget.R;

import java.lang.reflect.Method;

public class Folder extends LinearLayout
{
	int mWidth;
	int mHeight;
	int mCellWidth;
	int mCellHeight;
	int mContentWidth;
	int mContentHeight;
	int mMaxCountY = 3;
	int mMaxCountX = 3;
	int mCountY = 3;
	int mFooterHeight;
	View content;
	View header;
	TextView title;
	ImageView fresh;

	public Folder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public static int getRealScreenHeight(Context context)
	{
		// Starts from getHeight and replaces it with getRealMetrics, called through reflection; if
		// the lookup or the call throws, the getHeight value is returned.
		Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		int h = defaultDisplay.getHeight();
		try
		{
			Class<?> c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(defaultDisplay, dm);
			h = dm.heightPixels;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return h;
	}

	void init()
	{
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mHeight = getRealScreenHeight(getContext());
		mCellWidth = getResources().getDimensionPixelSize(R.dimen.folder_cell_width);
		mCellHeight = getResources().getDimensionPixelSize(R.dimen.folder_cell_height);
		mContentHeight = content.getPaddingTop() + (mCountY) * mCellHeight
				+ getResources().getDimensionPixelSize(R.dimen.folder_bottom_height);
		// Content height is top padding plus mCountY rows plus the bottom strip; max(…, 5) keeps
		// the size positive if the dimensions resolve to zero.
		mContentHeight = Math.max(mContentHeight, 5);
		mContentWidth = content.getPaddingLeft() + content.getPaddingRight() + mMaxCountX * mCellWidth;
		mContentWidth = Math.max(mContentWidth, 5);
		int maxContentHeight = getResources().getDimensionPixelSize(R.dimen.folder_padding_top) + mMaxCountY
				* mCellHeight;
		// Half the screen height left over after the tallest grid and the bottom strip. For
		// example, 1920 px with 40 px top padding, 200 px cells and an 80 px bottom gives (1920 -
		// 640 - 80) / 2 = 600, which becomes the header height in onMeasure.
		mFooterHeight = (mHeight - maxContentHeight - getResources().getDimensionPixelSize(
				R.dimen.folder_bottom_height)) / 2;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		header = findViewById(R.id.header);
		content = findViewById(R.id.grid_folder);
		title = (TextView) findViewById(R.id.edt_title);
		fresh = (ImageView) findViewById(R.id.img_refresh);
		init();
		// Approximate title block height: text size, plus 10 px, plus vertical padding.
		float textHeight = title.getTextSize() + 10 + title.getPaddingTop() + title.getPaddingBottom();
		// On screens at most 800 px tall, the title is pushed down to end at the header's bottom
		// edge; taller screens use two thirds of the header height as top padding.
		if (mHeight <= 800)
		{
			header.setPadding(header.getPaddingLeft(), mFooterHeight - (int) textHeight,
					header.getPaddingRight(), header.getPaddingBottom());
		}
		else
		{
			header.setPadding(header.getPaddingLeft(), mFooterHeight * 2 / 3, header.getPaddingRight(),
					header.getPaddingBottom());
		}
		header.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes the event, so touches on the header go no further.
				return true;
			}

		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Children get exact sizes: content gets the computed grid size, and the header gets the
		// full width by mFooterHeight.
		int contentWidthSpec = MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.EXACTLY);
		int contentHeightSpec = MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY);
		content.measure(contentWidthSpec, contentHeightSpec);
		contentWidthSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		contentHeightSpec = MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY);
		header.measure(contentWidthSpec, contentHeightSpec);
		setMeasuredDimension(mWidth, mHeight);
	}
}
