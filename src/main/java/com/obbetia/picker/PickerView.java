package com.obbetia.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scrolling picker. The selected text is drawn large in the middle, its neighbours
 * smaller and fainter above and below. Dragging scrolls through the texts; on release the
 * picker settles on the text nearest the middle and reports it through onSelectListener.
 */
public class PickerView extends View {

	private static final int COLOR_ENABLED = 0xFF1E9BE9;
	private static final int COLOR_DISABLED = Color.GRAY;
	/* texts drawn on each side of the selected one */
	private static final int SIDE_ITEMS = 2;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	private Paint mPaint;
	private float mItemHeight;
	private float mMaxTextSize;
	/* how far the texts are dragged from their rest position, in px */
	private float mMoveLen = 0;
	private float mLastDownY;
	private boolean isTouching = false;
	private boolean isEnabled = true;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		invalidate();
	}

	public void setSelected(int selected) {
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * Selection coming from the device. It is ignored while the user drags the picker.
	 */
	public void setNewSelected(int selected) {
		if (!isTouching) {
			setSelected(selected);
		}
	}

	public void setPickerViewEnabled(boolean enabled) {
		isEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mItemHeight = h / 3f;
		mMaxTextSize = mItemHeight * 0.8f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		mPaint.setColor(isEnabled ? COLOR_ENABLED : COLOR_DISABLED);
		for (int i = -SIDE_ITEMS; i <= SIDE_ITEMS; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = center + i * mItemHeight + mMoveLen;
			// scale falls from 1 in the middle to 0.4 one and a half items away
			float scale = Math.max(0.4f,
					1 - Math.abs(y - center) / (1.5f * mItemHeight) * 0.6f);
			mPaint.setTextSize(mMaxTextSize * scale);
			mPaint.setAlpha((int) (255 * (scale - 0.3f) / 0.7f));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float baseline = y - (fm.bottom + fm.top) / 2;
			canvas.drawText(mDataList.get(index), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled || mDataList.isEmpty() || mItemHeight == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// dragging down brings the previous text to the middle, dragging up the next one
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2
					&& mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			// no further than half an item past either end
			mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
