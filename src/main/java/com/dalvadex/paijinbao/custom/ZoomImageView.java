/*
 * Shows an image through two matrices. baseMatrix fits the drawable, centred, inside the padded
 * view, and userMatrix holds the user's zoom and pan on top of it. Every gesture edits userMatrix
 * and then calls applyMatrix, which clamps the result against the view edges and installs base
 * followed by user as the image matrix. Pinches go to ScaleGestureDetector; double taps, drags and
 * single taps go to GestureDetector, which is skipped while a pinch is in progress. A new drawable
 * or a size change recomputes the base fit, and a new drawable also clears the user zoom.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片预览：图片先居中完整显示，双指缩放(1~4倍)，双击在原始大小和2倍之间切换，
 * 放大后可拖动。单击交给setOnClickListener设置的监听(例如关闭预览)。
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix baseMatrix;// 居中完整显示的矩阵
	private Matrix userMatrix;// 用户缩放、拖动的矩阵
	/**
	 * Reused for every combined matrix instead of allocating a new one per gesture.
	 */
	private Matrix drawMatrix;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		baseMatrix = new Matrix();
		userMatrix = new Matrix();
		drawMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getUserScale();
				float factor = detector.getScaleFactor();
				// 限制在1~MAX_SCALE倍之间
				if (scale * factor < 1f) {
					// The factor is clamped so the product stays in range. For example, at scale
					// 3.5 a pinch factor of 1.5 becomes 4 / 3.5 ≈ 1.14, landing exactly on 4.
					factor = 1f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				// Scaling about the pinch focus keeps the point between the fingers fixed on
				// screen.
				userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// GestureDetector reports later taps and scrolls only when onDown returns true.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap is confirmed only after the double-tap window passes, so a double
				// tap does not also fire the click.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The threshold is 1.01 rather than 1 to tolerate float rounding after pinching
				// back to the minimum.
				if (getUserScale() > 1.01f) {
					userMatrix.reset();
				} else {
					// Zooms about the tapped point. checkBounds then pulls the image back if that
					// point was near an edge.
					userMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getUserScale() > 1.01f) {
					// Scroll distances are the previous position minus the current one, so they
					// are negated to move the image with the finger.
					userMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用这里，此时矩阵还没创建
		if (baseMatrix != null) {
			userMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Every event is consumed, so the whole gesture stream reaches both detectors.
		return true;
	}

	private float getUserScale() {
		float[] values = new float[9];
		userMatrix.getValues(values);
		// Only the X scale is read. The shown code never applies rotation, so this value equals
		// the zoom factor relative to the base fit.
		return values[Matrix.MSCALE_X];
	}

	/** 按控件大小计算居中完整显示的矩阵 */
	private void updateBaseMatrix() {
		if (baseMatrix == null) {
			return;
		}
		baseMatrix.reset();
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The base stays the identity matrix if there is no drawable, no measured size, or no
		// positive intrinsic dimensions.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, w, h);
			// CENTER scales uniformly to fit. For example, a 2000x1000 image in a 1000x1000 view
			// gets scale 0.5 and is moved 250 px down.
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 放大时不让图片边缘离开控件 */
	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(userMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		// An image narrower than the view is centred horizontally. A wider image is shifted only
		// when one of its edges has moved inside the view; for example, a left edge at 30 gives dx
		// = -30.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		// The correction is written into userMatrix, so it carries over into the next gesture.
		userMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		// Before layout there is no size to clamp against, so the matrices are only combined.
		if (getWidth() > 0 && getHeight() > 0) {
			checkBounds();
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		setImageMatrix(drawMatrix);
	}
}
