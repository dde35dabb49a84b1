/*
 * Keeps screen metrics in static fields, filled by the static block and refreshed by update().
 * They back the dp and sp conversion, text measuring, and bitmap scaling and cropping. The view
 * helpers ignore null views, and loadImage fills an ImageView from BitmapCache or from a
 * background download.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.ImageLoadTask;

/**
 * 屏幕尺寸与位图处理工具
 */
public final class DisplayUtils {

	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	/** 标签栏基准高度 */
	public static float baseHeight = 48;
	private static float scaledDensity;

	static {
		// Reads the system Resources, so the fields are set before first use without any Context.
		update();
	}

	private DisplayUtils() {
	}

	/** 重新读取屏幕参数 */
	public static void update() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		scaledDensity = dm.scaledDensity;
	}

	public static int dpToPx(int dp) {
		// Adding 0.5 before truncating rounds to nearest: 11dp at density 1.5 is 16.5, plus 0.5
		// gives 17.
		return (int) (dp * density + 0.5f);
	}

	/** 文字宽度(字号单位sp) */
	public static int measureTextWidth(String text, int size) {
		Paint paint = new Paint();
		paint.setTextSize(size * scaledDensity);
		return (int) Math.ceil(paint.measureText(text));
	}

	/** 行高(字号单位sp) */
	public static int textLineHeight(float size) {
		Paint paint = new Paint();
		paint.setTextSize(size * scaledDensity);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** 缩放位图, 宽或高为0时按比例计算 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (width <= 0 && height <= 0)) {
			return bitmap;
		}
		if (width <= 0) {
			// Keeps the aspect ratio: a 200x100 bitmap with height 50 gets width 200*50/100 = 100;
			// Math.max keeps a tiny result from becoming 0.
			width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		} else if (height <= 0) {
			height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 等比缩放至填满width*height后居中裁剪 */
	public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The larger ratio makes the scaled bitmap cover both sides: 200x100 into 50x50 uses
		// max(0.25, 0.5) = 0.5 and scales to 100x50, then (100-50)/2 = 25 pixels are cut from each
		// side.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Math.max stops rounding from leaving the scaled size a pixel smaller than the crop.
		Bitmap scaled = scaleBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
				Math.max(height, Math.round(bitmap.getHeight() * scale)));
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
	}

	/** 画廊图片: 裁剪为48dp x 72dp的单元格比例 */
	public static Bitmap adjustBitmap(Bitmap bitmap) {
		return cropBitmap(bitmap, dpToPx(48), dpToPx(72));
	}

	public static void setBackgroundColor(View view, int color) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	public static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** 异步加载网络图片到ImageView */
	public static void loadImage(ImageView view, String url) {
		Bitmap cached = BitmapCache.getInstance(view.getContext()).get(url);
		// A null url also ends here and sets the cached value; only an uncached, non-null url
		// starts a download.
		if (cached != null || url == null) {
			view.setImageBitmap(cached);
			return;
		}
		new ImageLoadTask(view.getContext(), view, true, 0, 0, false, new HttpHelper.ResultListener() {
			@Override
			public void onComplete(Object result, Object tag) {
				if (result != null) {
					((ImageView) tag).setImageBitmap((Bitmap) result);
				}
			}
		}).execute(url);
	}
}
