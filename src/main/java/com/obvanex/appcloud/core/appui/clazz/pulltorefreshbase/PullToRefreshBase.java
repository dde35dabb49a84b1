package com.obvanex.appcloud.core.appui.clazz.pulltorefreshbase;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanex.appcloud.layoutstyle.DisplayUtils;

/**
 * Holds a refreshable view; a pull down of over 60dp while the view is at its top starts a
 * refresh, which lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
	/** Told of the pull offset while the user drags (down is positive). */
	public interface OnPullListener {
		void onPull(float offset);
	}

	protected final T refreshableView;
	private OnPullListener pullListener;
	private float downY;
	private boolean refreshing = false;

	public PullToRefreshBase(Context context) {
		super(context);
		refreshableView = createRefreshableView(context);
		// The refreshable view fills the whole frame.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the view shows its top, so a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	protected abstract void onRefresh();

	public final void setOnPullListener(OnPullListener listener) {
		pullListener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Measured from the last ACTION_DOWN; on the down event itself the result is not used.
		float offset = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullListener != null) {
				pullListener.onPull(offset);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only one refresh runs until onRefreshComplete() is called. The pull must pass 60dp
			// (180px at density 3) and the view must be at its top.
			if (!refreshing && offset > DisplayUtils.dpToPx(60) && isReadyForPull()) {
				refreshing = true;
				onRefresh();
			}
			break;
		}
		// Events always go on to the children, so the page still scrolls and gets touches during a
		// pull.
		return super.dispatchTouchEvent(event);
	}
}
