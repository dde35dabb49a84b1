/*
 * Builds the page frame. A RelativeLayout stacks a top strip, a bottom strip and a middle column
 * between them, with a centered loading spinner. Side panels and two full-size overlays lie above
 * it in this FrameLayout. The middle column holds a top strip, the browser area (a BrowserView
 * inside a RelativeLayout) and a bottom strip. Callers pick sections by the static tag strings:
 * addViewToSection and removeViewFromSection route views by tag, and addFragment swaps a fragment
 * into the browser area or the whole frame. Touches feed a GestureDetector, and a rightward swipe
 * calls goBackToWindow on the activity's navigator, except when the context is AppMain.
 */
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

public final class SectionLayout extends FrameLayout {
	/**
	 * Section names accepted by addViewToSection, removeViewFromSection and addFragment, compared
	 * ignoring case; the static block assigns them at class load, before any constructor reads
	 * them for setTag.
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
	/**
	 * Fills the browser area, so it gets the flexible height between the middle column's two
	 * strips.
	 */
	public final BrowserView browserView;
	public final FrameLayout leftContainer;
	public final LinearLayout bottomContainer;
	public final ProgressBar loadingBar;
	public final LinearLayout middleBottomContainer;
	public final RelativeLayout middleMiddleContainer;
	public final LinearLayout middleTopContainer;
	public final FrameLayout rightContainer;
	public final LinearLayout topContainer;
	/**
	 * Full-size layers added last, so they draw over everything else; overlayBottom, added after
	 * overlayTop, draws above it.
	 */
	public final LinearLayout overlayBottom;
	public final LinearLayout overlayTop;
	/**
	 * Holds the top, middle and bottom sections and the loading bar; its id lets addFragment use
	 * it as a fragment container.
	 */
	public final RelativeLayout parentLayout;
	public final LinearLayout middleContainer;
	/**
	 * Created lazily on the first touch handled outside AppMain.
	 */
	public GestureDetector gestureDetector;

	public SectionLayout(Context context) {
		super(context);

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

		// Before KitKat the top strip is pinned to the parent's top. From KitKat on it is pinned
		// left instead, which in a RelativeLayout still leaves it at the top because no vertical
		// rule is set.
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
		// The middle column is fitted between the strips by id, so these ids must match the ones
		// set on topContainer and bottomContainer below.
		RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
		// Middle is added before top and bottom, so where rules let them overlap, the strips draw
		// over it.
		this.parentLayout.addView(this.middleContainer, middleParams);
		this.parentLayout.addView(this.topContainer, topParams);
		this.parentLayout.addView(this.bottomContainer, bottomParams);
		this.parentLayout.setId(R.id.layout_parent);
		addView(this.parentLayout);

		// The spinner starts visible and stays until hideLoadingBar; added last to parentLayout,
		// it draws over the sections.
		this.loadingBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.boot_loading));
		this.loadingBar.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dpToPx(34), DisplayUtils.dpToPx(34));
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.parentLayout.addView(this.loadingBar, loadingParams);
		// Side panels come after parentLayout and so lie over it, with wrap width and full height;
		// the right panel is pinned by Gravity.RIGHT.
		addView(this.leftContainer, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(this.rightContainer, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));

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

	/**
	 * The context must be a FragmentActivity or the cast throws. replace removes any fragment
	 * already in the chosen container, and commit only schedules the change.
	 */
	public final void addFragment(String layoutKey, Fragment fragment,
			String tag) {
		View section = null;
		FragmentActivity activity = (FragmentActivity) getContext();
		// Tags other than middle or layout leave section null, so the getId() call below
		// throws.
		if (layoutKey.equalsIgnoreCase(middleTag)) {
			section = this.middleMiddleContainer;
		} else if (layoutKey.equalsIgnoreCase(layoutTag)) {
			section = this.parentLayout;
		}
		activity.getSupportFragmentManager().beginTransaction().replace(section.getId(),
				fragment, tag).commit();
	}

	public final void removeFragment(Fragment fragment, String tag) {
		FragmentActivity activity = (FragmentActivity) getContext();
		// Removal is skipped when no fragment with this tag is found, and also when fragment
		// is null.
		if (hasFragment(fragment, tag))
			activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
	}

	/**
	 * Matches by tag alone: the fragment argument is only tested for null and is not compared with
	 * the fragment found.
	 */
	public final boolean hasFragment(Fragment fragment, String tag) {
		boolean bool = false;
		FragmentActivity activity = (FragmentActivity) getContext();
		if (fragment != null)
			bool = activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
		return bool;
	}

	/** The page loading indicator: the spinner in the middle of the window. */
	public final void showLoadingBar() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	public final void hideLoadingBar() {
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * A non-negative index inserts at that child position and a negative one appends: in the
	 * vertical bottom strip, index 0 puts the view above the existing children and -1 after them.
	 * Left and right ignore the index, and an unmatched tag adds nothing.
	 */
	public final void addViewToSection(String tag, int index,
			View view) {
		if (tag.equalsIgnoreCase(bottomTag)) {
			if (index >= 0) {
				this.bottomContainer.addView(view, index);
			} else {
				this.bottomContainer.addView(view);
			}
		} else if (tag.equalsIgnoreCase(topTag)) {
			if (index >= 0) {
				this.topContainer.addView(view, index);
			} else {
				this.topContainer.addView(view);
			}
		} else if (tag.equalsIgnoreCase(middleTag)) {
			// In the browser area, index 0 puts the view before the BrowserView in draw order, so
			// the browser covers it where they overlap.
			if (index >= 0) {
				this.middleMiddleContainer.addView(view, index);
			} else {
				this.middleMiddleContainer.addView(view);
			}
		} else if (tag.equalsIgnoreCase(leftTag)) {
			this.leftContainer.addView(view);
		} else if (tag.equalsIgnoreCase(rightTag)) {
			this.rightContainer.addView(view);
		} else if (tag.equalsIgnoreCase(alignBottomWithMiddleTag)) {
			// The view lies over parentLayout with its bottom edge pinned to the middle column's
			// bottom; an index also sets its draw order among parentLayout's children.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
					R.id.layout_middle);
			if (index >= 0)
				this.parentLayout.addView(view, index, layoutParams);
			else
				this.parentLayout.addView(view, layoutParams);
		} else if (tag.equalsIgnoreCase(alignTopOfBrowserTag)) {
			// Both branches use the same full-width, wrap-height params; only the insert position
			// differs.
			if (index >= 0) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleTopContainer.addView(view, index,
						layoutParams);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleTopContainer.addView(view, params);
			}
		} else if (tag.equalsIgnoreCase(alignBottomOfBrowserTag)) {
			if (index >= 0) {
				FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleBottomContainer.addView(view, index,
						lparams);
			} else {
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.middleBottomContainer.addView(view, params1);
			}
		}
	}

	/**
	 * Both accepted tags insert at index 0 of the browser area, under the BrowserView in draw
	 * order, so layoutTag does not reach parentLayout here as it does in addFragment; other tags
	 * add nothing.
	 */
	public final void addViewWithParams(String tag, View view,
			ViewGroup.LayoutParams layoutParams) {
		if (tag.equalsIgnoreCase(middleTag))
			this.middleMiddleContainer.addView(view, 0, layoutParams);
		else if (tag.equalsIgnoreCase(layoutTag))
			this.middleMiddleContainer.addView(view, 0, layoutParams);
	}

	/**
	 * Tags route to the same containers as in addViewToSection; removing a view that is not a
	 * child of that container does nothing.
	 */
	public final void removeViewFromSection(String tag, View view) {
		if (tag.equalsIgnoreCase(bottomTag)) {
			this.bottomContainer.removeView(view);
			this.bottomContainer.invalidate();
		} else if (tag.equalsIgnoreCase(topTag)) {
			this.topContainer.removeView(view);
			this.topContainer.invalidate();
		} else if (tag.equalsIgnoreCase(middleTag)) {
			this.middleMiddleContainer.removeView(view);
			this.middleMiddleContainer.invalidate();
		} else if (tag.equalsIgnoreCase(leftTag)) {
			this.leftContainer.removeView(view);
			this.leftContainer.invalidate();
		} else if (tag.equalsIgnoreCase(rightTag)) {
			this.rightContainer.removeView(view);
			this.rightContainer.invalidate();
		} else if (tag.equalsIgnoreCase(alignBottomWithMiddleTag)) {
			this.parentLayout.removeView(view);
			this.parentLayout.invalidate();
		} else if (tag.equalsIgnoreCase(alignTopOfBrowserTag)) {
			this.middleTopContainer.removeView(view);
			this.middleTopContainer.invalidate();
		} else if (tag.equalsIgnoreCase(alignBottomOfBrowserTag)) {
			this.middleBottomContainer.removeView(view);
			this.middleBottomContainer.invalidate();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean bool = false;
		// Inside AppMain the touch is left unhandled, so swipe-back is off there and events pass
		// on.
		if ((getContext() instanceof AppMain))
			return bool;
		if (this.gestureDetector == null)
			this.gestureDetector = new GestureDetector(new SwipeListener());
		this.gestureDetector.onTouchEvent(event);
		// The down is taken, so the moves of a swipe that starts on an empty area come here too.
		bool = super.onTouchEvent(event)
				|| event.getAction() == MotionEvent.ACTION_DOWN;
		return bool;
	}

	// Closes the activity on a mostly horizontal swipe to the right.
	final class SwipeListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * k is the rightward distance and m the vertical one. A swipe counts when k exceeds 100 dp
		 * and the integer k/m is at least 2, that is k ≥ 2m. With k 300 and m 160, 300/160 = 1, so
		 * it is rejected; with m 150 the result is 2, so it is accepted. m 0 is tested first,
		 * which avoids division by zero, and leftward swipes have negative k and fail.
		 */
		private boolean isHorizontalSwipe(MotionEvent e1, MotionEvent e2) {
			int k = (int) (e2.getRawX() - e1.getRawX());
			int m = (int) Math.abs(e2.getRawY() - e1.getRawY());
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

		/**
		 * e1 is the down event of the gesture, so the distance is measured from where the drag
		 * began; once past the threshold, every further scroll step passes the test again.
		 */
		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (isHorizontalSwipe(e1, e2))
				((AppcloudActivity) getContext()).uiManager.navigator.goBackToWindow();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
}
