/*
 * Folder grid cell whose onMeasure lets LinearLayout measure its children and then overrides its
 * own size with the fixed cell width and height, whatever the parent allows.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valvavio.plugin.adwidget.R;

public class FolderItem extends LinearLayout
{
	int mCellWidth;
	int mCellHeight;

	public FolderItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	void init()
	{
		mCellWidth = getResources().getDimensionPixelSize(R.dimen.folder_cell_width);
		mCellHeight = getResources().getDimensionPixelSize(R.dimen.folder_cell_height);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(mCellWidth, mCellHeight);
	}
}
