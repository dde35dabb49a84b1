/*
 * A gray linear layout that also draws a gray anti-aliased line along its bottom edge whenever it
 * is drawn.
 */
package com.obvanex.appcloud.group;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

public final class DividerView extends LinearLayout {

	Paint paint = new Paint();

	public DividerView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		setBackgroundColor(Color.GRAY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(Color.GRAY);
		int height = getHeight();
		// The line runs from x 0 to the full width at y equal to the view height, which is its
		// bottom edge.
		canvas.drawLine(0, height, getWidth(), height, paint);
	}

}
