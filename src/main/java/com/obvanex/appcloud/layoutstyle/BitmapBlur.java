/*
 * Blurs by shrinking each side to a sixteenth with filtering and scaling back up; 320x200 goes to
 * 20x12 and back.
 */
package com.obvanex.appcloud.layoutstyle;

import android.graphics.Bitmap;

/**
 * 位图模糊(缩小后放大)
 */
public final class BitmapBlur {

	private BitmapBlur() {
	}

	public static Bitmap blur(Bitmap src) {
		int w = Math.max(1, src.getWidth() / 16);
		int h = Math.max(1, src.getHeight() / 16);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
	}
}
