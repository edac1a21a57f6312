/*
 * Draws a ring: a translucent full circle with a white arc on top, whose sweep is progress percent
 * of 360 degrees, starting at the top and going clockwise. setProgress stores the value and
 * invalidates, so onDraw repaints with it.
 */
package com.tb.fuliba.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，进度0-100
 */
public class CircleProgressBar extends View {
	private int progress = 0;
	private Paint paint;
	private RectF oval = new RectF();
	// 圆环宽度（像素）
	private float strokeWidth;

	public CircleProgressBar(Context context) {
		super(context);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// 4dp in pixels; for example, at density 3 the ring is 12 pixels wide.
		strokeWidth = 4 * getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The largest square is centred in the view and inset by half the stroke, because a stroke
		// is drawn centred on its path. For example, a 200x100 view with a 12-pixel stroke gives
		// size 100 and left 56, top 6, so the oval is (56,6)-(144,94).
		float left = (getWidth() - size) / 2 + strokeWidth / 2;
		float top = (getHeight() - size) / 2 + strokeWidth / 2;
		oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

		// 底环
		paint.setColor(0x55FFFFFF);
		canvas.drawArc(oval, 0, 360, false, paint);
		// 进度，从顶部顺时针
		paint.setColor(Color.WHITE);
		// Dividing by 100f keeps the math in floating point, so progress 25 gives a 90-degree
		// sweep. Values are not clamped, and a sweep of 360 or more simply draws the whole ring.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
