package com.obvanex.appcloud.core.appui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.api.Gallery_API;
import com.obvanex.appcloud.core.appui.clazz.CoverFlowGallery;
import com.obvanex.appcloud.core.appui.clazz.GridImageView;
import com.obvanex.appcloud.core.style.CoverFlowStyle;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

/**
 * The picture gallery of a page (Gallery_API "gallery"): the cover flow, or the grid when the
 * style has columns, in the middle of the layout; on the picture page (single-picture extras)
 * the preview of one picture, which preview() turns into a slideshow.
 */
public final class GalleryManager {
	/** How long each picture stays in the slideshow. */
	private static final int PREVIEW_DELAY = 3000;

	private final AppcloudActivity activity;
	private JSONObject styleJson;
	private CoverFlowStyle style;
	private CoverFlowGallery coverFlow;
	private GridImageView gridView;
	public PreviewView previewView;

	public GalleryManager(AppcloudActivity activity) {
		this.activity = activity;
	}

	/** Builds the gallery of the style; runs on the UI thread. */
	public void loadStyle(String json) {
		// Old views are removed and their timers stopped first, so only one gallery is in the
		// layout at a time.
		clearViews();
		release();
		styleJson = JsonUtils.parseObject(json);
		style = new CoverFlowStyle(styleJson);
		Gallery_API api = activity.uiManager.picViewer;
		RelativeLayout parent = activity.layout.middleMiddleContainer;
		// The single-picture page wins over the style's columns.
		if (api.isViewSinglePicFlag()) {
			viewSinglePic(api.getViewPicIndex());
		} else if (style.numColumns > 0) {
			gridView = new GridImageView(activity, style);
			parent.addView(gridView);
		} else {
			coverFlow = new CoverFlowGallery(activity, style);
			parent.addView(coverFlow);
			// The name and time labels are separate views. They are added next to the cover flow
			// and removed with it in clearViews.
			parent.addView(coverFlow.mAlbumName);
			parent.addView(coverFlow.mAlbumTime);
		}
	}

	/** The gallery's data as set by the style. */
	public JSONObject getPictureData() {
		return styleJson;
	}

	/** The picture the preview shows, or null. */
	public JSONObject getCurrentPicture() {
		return previewView == null ? null : previewView.getCurrentItem();
	}

	/** Shows the picture at position in the preview; runs on the UI thread. */
	public void viewSinglePic(int position) {
		// Built once and reused; later calls only move it to another picture.
		if (previewView == null) {
			previewView = new PreviewView();
			activity.layout.middleMiddleContainer.addView(previewView);
		}
		previewView.show(position);
	}

	/** Plays the pictures one after another, from the one shown or the selected one. */
	public void preview() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (previewView == null) {
					// With no preview yet, the slideshow starts at the style's selected picture.
					viewSinglePic(style.selectedPosition);
				}
				// The first step comes after PREVIEW_DELAY, not at once.
				previewView.play();
			}
		});
	}

	/**
	 * Takes the views out of the layout but keeps the references; release() drops them.
	 */
	public void clearViews() {
		removeView(coverFlow);
		if (coverFlow != null) {
			removeView(coverFlow.mAlbumName);
			removeView(coverFlow.mAlbumTime);
		}
		removeView(gridView);
		removeView(previewView);
	}

	/**
	 * After this, getCurrentPicture returns null until a preview is built again.
	 */
	public void release() {
		if (coverFlow != null) {
			coverFlow.stop();
			coverFlow = null;
		}
		if (gridView != null) {
			gridView.releaseItems();
			gridView = null;
		}
		if (previewView != null) {
			previewView.pausePreview();
			previewView = null;
		}
	}

	public void destroy() {
		clearViews();
		release();
	}

	private static void removeView(View view) {
		// Views that are null, never added or already removed are skipped.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** One picture ("url", caption "title") of the style's items at a time. */
	public final class PreviewView extends ImageView implements Runnable {
		private int index;
		private boolean playing;

		PreviewView() {
			super(activity);
			setScaleType(ScaleType.FIT_CENTER);
			// A hidden style still loads and advances its pictures; it only isn't seen.
			setVisibility(style.visible ? View.VISIBLE : View.GONE);
			setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		void show(int position) {
			// No items gives index 0. With 5 items, position 5 wraps to 0 and 7 to 2; a negative
			// position shows the first.
			int count = style.items == null ? 0 : style.items.length();
			// the slideshow wraps from the last picture to the first
			index = count == 0 ? 0 : Math.max(position, 0) % count;
			ImageLoader.getInstance().displayImage(JsonUtils.getString(getCurrentItem(), "url", null), this);
		}

		JSONObject getCurrentItem() {
			return JsonUtils.getObjectAt(style.items, index);
		}

		@Override
		public void run() {
			// Each run shows the next picture and posts itself again, so the show loops until
			// pausePreview removes it.
			show(index + 1);
			postDelayed(this, PREVIEW_DELAY);
		}

		void play() {
			playing = true;
			// Removed first so that a second play() does not start a second chain at double speed.
			removeCallbacks(this);
			postDelayed(this, PREVIEW_DELAY);
		}

		public void pausePreview() {
			playing = false;
			// The flag is only reported by isPlaying; removing the callback is what stops the
			// show.
			removeCallbacks(this);
		}

		public boolean isPlaying() {
			return playing;
		}

		public String getViewPicTitle() {
			return JsonUtils.getString(getCurrentItem(), "title", "");
		}
	}
}
