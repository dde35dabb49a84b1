/*
 * An ImageView that draws its drawable clipped to an oval. onDraw renders the drawable into an
 * offscreen layer, applies an oval mask bitmap with DST_IN and restores the layer, then may add a
 * circular stroke border. useDefaultDraw switches back to plain ImageView drawing, and a null or
 * nine-patch drawable draws nothing.
 */
package com.obvanex.appcloud.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
	
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 边框固定大小
	 */
	private int borderWidth = 0;
	/**
	 * 圆形边框颜色
	 */
	private int borderColor = Color.parseColor("#f2f2f2");

	/**
	 * DST_IN keeps the already drawn pixels only where the mask is opaque, so everything outside
	 * the oval becomes transparent.
	 */
	private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	private Bitmap maskBitmap;
	private Paint maskPaint;
	
	/**
	 * 掩码的x偏移量
	 */
	float offsetX;
	
	/**
	 * 掩码的y偏移量，初始值为0
	 */
	float offsetY = 0f;
	
	/**
	 * 是否使用默认绘制
	 */
	private boolean useDefaultDraw = false;
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (useDefaultDraw) {
			super.onDraw(canvas);
			return;
		}
		
		Drawable drawable = getDrawable();

		if (drawable == null || drawable instanceof NinePatchDrawable) {
			return;
		}

		if (maskPaint == null) {
			maskPaint = new Paint();
			maskPaint.setFilterBitmap(false);
			maskPaint.setAntiAlias(true);
			maskPaint.setXfermode(xfermode);
		}

		int width = getWidth();
		int height = getHeight();

		// The separate layer limits DST_IN to the drawable, so the mask does not erase what lies
		// behind the view; restoreToCount composites the result.
		int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.ALL_SAVE_FLAG);

		// The drawable is stretched to the full view size rather than placed by the scale type.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		// Because the mask is recycled at the end of every masked draw, a new one is built on each
		// onDraw.
		if (maskBitmap == null || maskBitmap.isRecycled()) {
			maskBitmap = createCircleMask(width, height);
		}

		if (maskBitmap != null) {
			canvas.drawBitmap(maskBitmap, offsetX, offsetY, maskPaint);

			canvas.restoreToCount(sc);

			if (borderWidth > 0) {
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setColor(borderColor);
				paint.setStrokeWidth(borderWidth);
				// A radius of (width - borderWidth)/2 keeps the stroke inside the edge: with width
				// 100 and border 4 the radius is 48 and the stroke covers 46 to 50. Only the width
				// is used.
				canvas.drawCircle(width >> 1, height >> 1, (width - borderWidth) >> 1, paint);
			}
			maskBitmap.recycle();
		} else {
			canvas.restoreToCount(sc);
		}
	}

	/**
	 * 获取圆形图像掩码
	 * 
	 * @param w
	 * @param h
	 */
	private static Bitmap createCircleMask(int w, int h) {
		final Bitmap maskBitmap;
		try {
			// 生成图像掩码：中心一个镂空圆（不透明）
			maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(maskBitmap);
			Paint maskPaint = new Paint();
			maskPaint.setAntiAlias(true);
			// The oval fills the whole w×h area, so a non-square view gets an ellipse.
			maskCanvas.drawOval(new RectF(0, 0, w + 0, h + 0), maskPaint);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError onDraw gets null, restores the layer and shows the drawable
			// without a mask.
			return null;
		}
		return maskBitmap;
	}
}
