/*
 * An ImageView whose measured height follows its width at a 640:400 ratio, whatever height spec it
 * is given.
 */
package com.obvanex.appcloud.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustImageView extends ImageView {
	public AdjustImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdjustImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustImageView(Context context) {
		super(context);
	}

	/**
	 * 640 400 是当前ui的图片大小，按此比例计算高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Multiplying before dividing keeps integer precision: a width of 720 gives 720*400/640 =
		// 450.
		setMeasuredDimension(width, width * 400 / 640);

	}

}
