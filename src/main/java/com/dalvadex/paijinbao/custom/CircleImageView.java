/*
 * Draws the image clipped to the largest circle centred in the view, so a square avatar appears
 * round. For example, a 100x80 view gives a circle of radius 40 centred at (50, 40).
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：按控件内切圆裁剪后再画图片
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is zero, so the image is drawn without a clip rather than against
		// an empty path.
		if (w > 0 && h > 0) {
			clipPath.reset();
			clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
