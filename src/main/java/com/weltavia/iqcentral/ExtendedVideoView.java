package com.weltavia.iqcentral;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that measures to the size given by changeVideoSize, once one is given.
 */
public class ExtendedVideoView extends VideoView
{
	private int mForcedWidth = 0;
	private int mForcedHeight = 0;

	public ExtendedVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void changeVideoSize(int width, int height)
	{
		mForcedWidth = width;
		mForcedHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mForcedWidth > 0 && mForcedHeight > 0)
			setMeasuredDimension(mForcedWidth, mForcedHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
