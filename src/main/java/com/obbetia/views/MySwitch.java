/*
 * Keeps one boolean status, which onDraw paints. onTouchEvent hands each finger-up to
 * performClick, and performClick flips the status, redraws and tells the listener. setStatus only
 * stores the value and redraws.
 */
package com.obbetia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap toggles it and reports the
 * new status (1 on, 0 off); setStatus changes it without reporting.
 */
public class MySwitch extends View {

	private static final int COLOR_ON = 0xFF1E9BE9;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean status = false;
	private OnSwitchChangedListener listener;
	private Paint paint;
	private RectF rect = new RectF();

	public MySwitch(Context context) {
		this(context, null);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setClickable(true);
	}

	public void setStatus(boolean status) {
		this.status = status;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 52 by 30 dp in pixels, e.g. 104 by 60 px at density 2; resolveSize
		// lets an exact or smaller parent size win.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		paint.setColor(status ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// When on, the knob centre sits one radius in from the right end; when off, one radius in
		// from the left. Its radius is 3 px under the track's so a rim of track shows around it.
		float cx = status ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for every action keeps the rest of the gesture, including ACTION_UP,
		// coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		status = !status;
		invalidate();
		if (listener != null) {
			// The status is already flipped here, so the listener gets the new value.
			listener.onSwitchChanged(this, status ? 1 : 0);
		}
		return super.performClick();
	}

	public interface OnSwitchChangedListener {
		void onSwitchChanged(MySwitch obj, int status);
	}
}
