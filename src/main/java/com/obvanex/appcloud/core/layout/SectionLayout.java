package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

/**
 * Root frame of an activity: a RelativeLayout holding top, middle and bottom sections, plus side
 * containers and overlays, all addressed by the string tags below.
 */
public final class SectionLayout extends FrameLayout {
	/**
	 * The tags are assigned in the static block; addViewToSection and removeViewFromSection
	 * compare against them case-insensitively.
	 */
	public static String alignBottomOfBrowserTag;
	public static String alignBottomWithMiddleTag;
	public static String alignTopOfBrowserTag;
	public static String bottomTag;
	public static String layoutTag;
	public static String leftTag;
	public static String middleBottomTag;
	public static String middleMiddleTag;
	public static String middleTag;
	public static String middleTopTag;
	public static String rightTag;
	public static String topTag;
	public final BrowserView browserView;
	public final FrameLayout leftContainer;
	public final LinearLayout bottomContainer;
	public final ProgressBar loadingBar;
	public final LinearLayout middleBottomContainer;
	public final RelativeLayout middleMiddleContainer;
	public final LinearLayout middleTopContainer;
	public final FrameLayout rightContainer;
	public final LinearLayout topContainer;
	public final LinearLayout overlayBottom;
	public final LinearLayout overlayTop;
	public final RelativeLayout parentLayout;
	public final LinearLayout middleContainer;
	public GestureDetector gestureDetector;

	public SectionLayout(Context paramContext) {
		super(paramContext);

		this.overlayTop = new LinearLayout(getContext());
		this.overlayBottom = new LinearLayout(getContext());
		this.parentLayout = new RelativeLayout(getContext());
		this.topContainer = new LinearLayout(getContext());
		this.middleContainer = new LinearLayout(getContext());
		this.middleTopContainer = new LinearLayout(getContext());
		this.middleMiddleContainer = new RelativeLayout(getContext());
		this.middleBottomContainer = new LinearLayout(getContext());
		this.bottomContainer = new LinearLayout(getContext());
		this.leftContainer = new FrameLayout(getContext());
		this.rightContainer = new FrameLayout(getContext());
		this.loadingBar = new ProgressBar(getContext());
		this.browserView = new BrowserView(getContext());

		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Below KitKat the top section is pinned to the parent top; from KitKat on only a
		// left-align rule is set, so it sits at the top by RelativeLayout default.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {

            Log.v("Alden", "------------------------check layout < 4.4");
			topParams
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Log.v("Alden", "------------------------check layout > 4.4");
			topParams
					.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The middle fills the space between the top and bottom sections; this relies on the ids
		// set on those containers below.
		middleParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
		middleParams.addRule(RelativeLayout.BELOW, R.id.layout_top);
		this.parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.topContainer.setOrientation(LinearLayout.VERTICAL);
		this.topContainer.setTag(topTag);
		this.topContainer.setId(R.id.layout_top);
		this.bottomContainer.setOrientation(LinearLayout.VERTICAL);
		this.bottomContainer.setTag(bottomTag);
		this.bottomContainer.setId(R.id.layout_bottom);

		this.middleTopContainer.setTag(middleTopTag);
		this.middleTopContainer.setId(R.id.layout_middle_top);
		this.middleMiddleContainer.setTag(middleMiddleTag);
		this.middleMiddleContainer.setId(R.id.layout_middle_middle);
		this.middleBottomContainer.setTag(middleBottomTag);
		this.middleBottomContainer.setId(R.id.layout_middle_bottom);

		FrameLayout.LayoutParams middleTopParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams middleMiddleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f);
		FrameLayout.LayoutParams middleBottomParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		
		this.middleContainer.addView(this.middleTopContainer,
				middleTopParams);
		// The browser area takes the height the wrap-height top and bottom strips leave in the
		// vertical middle column.
		this.middleContainer.addView(this.middleMiddleContainer,
				middleMiddleParams);
		this.middleContainer.addView(this.middleBottomContainer,
				middleBottomParams);
		this.middleContainer.setOrientation(LinearLayout.VERTICAL);
		this.browserView.setId(R.id.browser);
		this.middleContainer.setOrientation(LinearLayout.VERTICAL);
		this.middleContainer.setTag(middleTag);
		this.middleContainer.setId(R.id.layout_middle);

		RelativeLayout.LayoutParams browserParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.middleMiddleContainer.addView(this.browserView,
				browserParams);
		this.leftContainer.setTag(leftTag);
		this.rightContainer.setTag(rightTag);
		// The middle is added before top and bottom, so those two draw over it where they overlap.
		this.parentLayout.addView(this.middleContainer, middleParams);
		this.parentLayout.addView(this.topContainer, topParams);
		this.parentLayout.addView(this.bottomContainer, bottomParams);
		this.parentLayout.setId(R.id.layout_parent);
		addView(this.parentLayout);

		this.loadingBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.boot_loading));
		this.loadingBar.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dpToPx(34), DisplayUtils.dpToPx(34));
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.parentLayout.addView(this.loadingBar, loadingParams);
		addView(this.leftContainer, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(this.rightContainer, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));

		// The overlays are added last, so they draw above everything else in the frame.
		addView(this.overlayTop, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(this.overlayBottom, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	static {
		layoutTag = "layout";
		topTag = "top";
		bottomTag = "bottom";

		middleTag = "middle";
		middleMiddleTag = "middle_middle";
		middleTopTag = "middle_top";
		middleBottomTag = "middle_bottom";
		leftTag = "left";
		rightTag = "right";

		alignBottomWithMiddleTag = "align_bottom_with_middle";
		alignTopOfBrowserTag = "align_top_of_browser";
		alignBottomOfBrowserTag = "align_bottom_of_browser";
	}

	public final void addFragment(String layoutKey, Fragment paramFragment,
			String paramString) {
		View section = null;
		FragmentActivity localFragmentActivity = (FragmentActivity) getContext();
		// Tags other than middle or layout leave section null, so the getId() call below
		// throws.
		if (layoutKey.equalsIgnoreCase(middleTag)) {
			section = this.middleMiddleContainer;
		} else if (layoutKey.equalsIgnoreCase(layoutTag)) {
			section = this.parentLayout;
		}
		localFragmentActivity.getSupportFragmentManager().beginTransaction().replace(section.getId(),
				paramFragment, paramString).commit();
	}

	public final void removeFragment(Fragment paramFragment, String paramString) {
		FragmentActivity localFragmentActivity = (FragmentActivity) getContext();
		// Removal is skipped when no fragment with this tag is found, and also when paramFragment
		// is null.
		if (hasFragment(paramFragment, paramString))
			localFragmentActivity.getSupportFragmentManager().beginTransaction().remove(paramFragment).commit();
	}

	public final boolean hasFragment(Fragment paramFragment, String paramString) {
		boolean bool = false;
		FragmentActivity localFragmentActivity = (FragmentActivity) getContext();
		if (paramFragment != null)
			bool = localFragmentActivity.getSupportFragmentManager().findFragmentByTag(paramString) != null;
		return bool;
	}

	/** The page loading indicator: the spinner in the middle of the window. */
	public final void showLoadingBar() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	public final void hideLoadingBar() {
		loadingBar.setVisibility(View.GONE);
	}

	public final void addViewToSection(String paramString, int paramInt,
			View paramView) {
		if (paramString.equalsIgnoreCase(bottomTag)) {
			// A negative index appends at the end; otherwise it is the child position in the
			// container.
			if (paramInt >= 0) {
				this.bottomContainer.addView(paramView, paramInt);
			} else {
				this.bottomContainer.addView(paramView);
			}
		} else if (paramString.equalsIgnoreCase(topTag)) {
			if (paramInt >= 0) {
				this.topContainer.addView(paramView, paramInt);
			} else {
				this.topContainer.addView(paramView);
			}
		} else if (paramString.equalsIgnoreCase(middleTag)) {
			if (paramInt >= 0) {
				this.middleMiddleContainer.addView(paramView, paramInt);
			} else {
				this.middleMiddleContainer.addView(paramView);
			}
		} else if (paramString.equalsIgnoreCase(leftTag)) {
			this.leftContainer.addView(paramView);
		} else if (paramString.equalsIgnoreCase(rightTag)) {
			this.rightContainer.addView(paramView);
		} else if (paramString.equalsIgnoreCase(alignBottomWithMiddleTag)) {
			// Views for this tag overlay the bottom edge of the middle column inside parentLayout.
			RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			localLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
					R.id.layout_middle);
			if (paramInt >= 0)
				this.parentLayout.addView(paramView, paramInt, localLayoutParams);
			else
				this.parentLayout.addView(paramView, localLayoutParams);
		} else if (paramString.equalsIgnoreCase(alignTopOfBrowserTag)) {
			if (paramInt >= 0) {
				// The FrameLayout params will be converted by the LinearLayout parent when the
				// view is added.
				FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleTopContainer.addView(paramView, paramInt,
						localLayoutParams);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleTopContainer.addView(paramView, params);
			}
		} else if (paramString.equalsIgnoreCase(alignBottomOfBrowserTag)) {
			if (paramInt >= 0) {
				FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleBottomContainer.addView(paramView, paramInt,
						lparams);
			} else {
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleBottomContainer.addView(paramView, params1);
			}
		}
	}

	public final void addViewWithParams(String paramString, View paramView,
			ViewGroup.LayoutParams paramLayoutParams) {
		// Both tags insert at index 0 of the browser container, so the new view sits beneath
		// existing children.
		if (paramString.equalsIgnoreCase(middleTag))
			this.middleMiddleContainer.addView(paramView, 0, paramLayoutParams);
		else if (paramString.equalsIgnoreCase(layoutTag))
			this.middleMiddleContainer.addView(paramView, 0, paramLayoutParams);
	}

	public final void removeViewFromSection(String paramString, View paramView) {
		if (paramString.equalsIgnoreCase(bottomTag)) {
			this.bottomContainer.removeView(paramView);
			this.bottomContainer.invalidate();
		} else if (paramString.equalsIgnoreCase(topTag)) {
			this.topContainer.removeView(paramView);
			this.topContainer.invalidate();
		} else if (paramString.equalsIgnoreCase(middleTag)) {
			this.middleMiddleContainer.removeView(paramView);
			this.middleMiddleContainer.invalidate();
		} else if (paramString.equalsIgnoreCase(leftTag)) {
			this.leftContainer.removeView(paramView);
			this.leftContainer.invalidate();
		} else if (paramString.equalsIgnoreCase(rightTag)) {
			this.rightContainer.removeView(paramView);
			this.rightContainer.invalidate();
		} else if (paramString.equalsIgnoreCase(alignBottomWithMiddleTag)) {
			this.parentLayout.removeView(paramView);
			this.parentLayout.invalidate();
		} else if (paramString.equalsIgnoreCase(alignTopOfBrowserTag)) {
			this.middleTopContainer.removeView(paramView);
			this.middleTopContainer.invalidate();
		} else if (paramString.equalsIgnoreCase(alignBottomOfBrowserTag)) {
			this.middleBottomContainer.removeView(paramView);
			this.middleBottomContainer.invalidate();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent paramMotionEvent) {
		boolean bool = false;
		// Touches in AppMain are not consumed and do not start swipe detection.
		if ((getContext() instanceof AppMain))
			return bool;
		if (this.gestureDetector == null)
			this.gestureDetector = new GestureDetector(new SwipeListener());
		this.gestureDetector.onTouchEvent(paramMotionEvent);
		// The down is taken, so the moves of a swipe that starts on an empty area come here too.
		bool = super.onTouchEvent(paramMotionEvent)
				|| paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN;
		return bool;
	}

	// Closes the activity on a mostly horizontal swipe to the right.
	final class SwipeListener extends
			GestureDetector.SimpleOnGestureListener {

		private boolean isHorizontalSwipe(MotionEvent e1, MotionEvent e2) {
			int k = (int) (e2.getRawX() - e1.getRawX());
			int m = (int) Math.abs(e2.getRawY() - e1.getRawY());
			// A swipe counts when it moves over 100dp to the right and more sideways than
			// vertically, e.g. 300px right with 100px down gives 3 > 1; leftward moves never
			// count.
			if ((k > DisplayUtils.dpToPx(100))
					&& ((m == 0) || ((k / m) > 1)))
				return true;
			return false;
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Both fling and scroll can finish the activity, so one drag may call goBackToWindow
			// more than once.
			if (isHorizontalSwipe(e1, e2))
				((AppcloudActivity) getContext()).uiManager.navigator.goBackToWindow();
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (isHorizontalSwipe(e1, e2))
				((AppcloudActivity) getContext()).uiManager.navigator.goBackToWindow();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
}
