package com.obvanex.appcloud.group;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public final class ClickViewPager extends ViewPager
{
	// 记录按下时的坐标
	private PointF lastDown = new PointF();
	private OnPageClickListener listener;

	public ClickViewPager(Context context)
	{
		super(context);
	}

	/**
	 * Reports a tap as a page click, and stops parents from stealing drags when there is more than
	 * one page.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastDown.x = ev.getX();
			lastDown.y = ev.getY();

			if (this.getChildCount() > 1)
			{
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release within 5 px of the press counts as a click. It still reaches ViewPager,
			// which ends a drag the press began on a page still settling.
			if (PointF.length(ev.getX() - lastDown.x, ev.getY() - lastDown.y) < 5f)
			{
				if (listener != null)
				{
					listener.onPageClick(getCurrentItem());
				}
				return super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (this.getChildCount() > 1)
			{
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}


	public final void setOnPageClickListener(OnPageClickListener listener)
	{
		this.listener = listener;
	}


	/**
	 * 监听ViewPager中的点击事件
	 */
	public interface OnPageClickListener
	{
		public void onPageClick(int currentPagerIndex);
	}

}
