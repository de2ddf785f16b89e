/*
 * Draws the image clipped to a rounded rectangle that covers the whole view. The corner radius is
 * 6dp, converted to pixels once at construction.
 */
package com.dalvadex.paijinbao.custom.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按控件大小裁出圆角矩形后再画图片
 */
public class RoundedImageView extends ImageView {

	private static final float DEFAULT_RADIUS_DP = 6f;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// At density 2 the radius is 12 px. It is computed once here and not recalculated later.
		radius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() > 0 && getHeight() > 0) {
			// The clip uses the full view bounds and ignores padding, so the corners are cut at
			// the view's edge.
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
