/*
 * A horizontal scroller that shows or hides a left and a right arrow image by how far it is
 * scrolled, and can draw a circle indicator with an underline beneath its content. setupArrows
 * supplies the activity, content view and arrows; until it runs, onScrollChanged changes nothing.
 * The indicator is drawn only when indicatorEnabled is nonzero, which only the int constructor
 * sets, and that constructor also creates the paint. A caller moves the indicator by setting
 * circleX, itemWidth and smoothFactor and then redrawing.
 */
package com.obvanex.appcloud.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.obvanex.appcloud.layoutstyle.DisplayUtils;

/**
 * 带左右箭头提示和指示器的HorizontalScrollView
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private Activity activity;
	private View contentView;
	private ImageView leftArrow;
	private ImageView rightArrow;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	private int screenWidth = 0;
	private int indicatorEnabled = 0;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * A nonzero indicatorEnabled turns on the indicator drawing in onDraw; the circle starts at x
	 * 0 with no smoothing offset.
	 */
	public SyncHorizontalScrollView(Context context, int indicatorEnabled) {
		super(context);

		circleX = 0;
		this.indicatorEnabled = indicatorEnabled;
		smoothFactor = 0;
		paint = new Paint();       //初始化画笔   
		paint.setAntiAlias(true);  //设置是否抗锯齿   
		paint.setStyle(Paint.Style.FILL);    //设置绘制的图形为填充效果
	}

	/**
	 * Stores the views and the window width that onScrollChanged later relies on, then sets the
	 * first arrow state by comparing the measured width and position with that window width;
	 * nothing changes if the activity is finishing or v is null.
	 */
	public final void setupArrows(View v, ImageView l, ImageView r, Activity a) {
		activity = a;
		contentView = v;
		leftArrow = l;
		rightArrow = r;
		
		// get window width
        DisplayMetrics m = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(m);
        screenWidth = m.widthPixels;
        if (!activity.isFinishing()) {

			if (contentView != null) {
				// init arrow visibility
				measure(0, 0);
				Log.i("~", "windowWitdh:" + screenWidth + " getMeasuredWidth:"
						+ getMeasuredWidth());
				if (screenWidth == getMeasuredWidth()) { // hidden all arrow
					leftArrow.setVisibility(View.GONE);
					rightArrow.setVisibility(View.GONE);
				} else if (getLeft() == 0) {
					leftArrow.setVisibility(View.GONE);
					rightArrow.setVisibility(View.VISIBLE);
				} else if (getRight() == getMeasuredWidth() - screenWidth) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.GONE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (activity != null && !activity.isFinishing()
				&& contentView != null && rightArrow != null
				&& leftArrow != null) {
			// l is the scroll offset. With content 1200px wide and a 720px window, l = 0 shows
			// only the right arrow, l = 480 (1200 - 480 = 720) shows only the left one, and any
			// offset between them shows both.
			if (contentView.getWidth() <= screenWidth) { // hidden all arrow
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);
			} else if (l == 0) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			} else if (contentView.getWidth() - l == screenWidth) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Both measured sizes come from the incoming spec sizes rather than from the children, so an
	 * exact 720px width spec gives 720 whatever the content width. The children are still measured
	 * so that scrolling knows their sizes.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure the children
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(
				resolveSizeAndState(parentWidth, widthMeasureSpec, 0),
				resolveSizeAndState(parentHeight, heightMeasureSpec, 0));

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}
	
	public float smoothFactor;
	public float circleX;
	public float circleY;
	public float itemWidth;
	
	public Paint paint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(indicatorEnabled == 0){
			return ;
		}
		// Places the circle 7dp above the bottom edge.
		circleY = (getHeight() - DisplayUtils.dpToPx(7));
		float drawX = circleX;
	    if(smoothFactor > 0){
		    // This simplifies to circleX + smoothFactor * itemWidth, e.g. 0.5 * 144 draws it 72px
		    // further; circleX itself stays where the pager put it, so redraws don't move it.
		    drawX = smoothFactor * (circleX + itemWidth) + (1f - smoothFactor) * circleX;
	    }

		// Red marks an indicator past half an item; with itemWidth 144 that means drawX above 72.
		if (drawX > (itemWidth / 2)){
            paint.setColor(Color.RED);
		}else {
            paint.setColor(Color.WHITE);
		}
		
		//画实心圆   
		if(circleX == 0){
			// At the first position the item width becomes a fifth of the screen, e.g. 720 / 5 =
			// 144.
			itemWidth = DisplayUtils.screenWidth/5;
		}
		// The centre is half an item right of drawX, so drawX 0 with itemWidth 144 puts it at x =
		// 72, with a 7px radius.
		canvas.drawCircle(itemWidth/2+drawX, circleY, 7.0f, paint);
		if (drawX > (itemWidth / 2)){
            paint.setColor(Color.GRAY);
		}
		
		if (drawX > (itemWidth / 2)){
			// This needs at least one child. The line uses grey, which is set above only when
			// the circle is past half an item.
			canvas.drawLine(0, getHeight()-2, drawX+5*getChildAt(0).getMeasuredWidth(), getHeight()-2, paint);
		}
	}


}
