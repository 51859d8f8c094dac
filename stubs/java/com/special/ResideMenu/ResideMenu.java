package com.special.ResideMenu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the ResideMenu side-menu library (com.special.ResideMenu), which is not served.
 * A working left side menu with the members the app calls: it wraps the activity's window
 * content, which slides right to uncover the menu. openMenu or a swipe to the right opens it;
 * closeMenu, a swipe to the left or a tap on the shifted content closes it. Only the left menu
 * (direction 0) exists.
 */
public class ResideMenu extends FrameLayout {

	/**
	 * An activity that implements it refreshes its menu data before the menu opens.
	 */
	public interface InitData {
		void initMenuData();
	}

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private Activity activity;
	// share of the width the menu takes
	private float menuScale;
	private FrameLayout leftMenu;
	private View content;
	private boolean opened;
	private OnMenuListener menuListener;
	private boolean[] swipeDisabled = new boolean[2];
	private int swipeSlop;
	private float downX, downY;
	private boolean swiping, tapToClose;

	public ResideMenu(Activity activity, float menuScale) {
		super(activity);
		this.activity = activity;
		this.menuScale = menuScale;
		swipeSlop = ViewConfiguration.get(activity).getScaledTouchSlop() * 2;
		leftMenu = new FrameLayout(activity);
		leftMenu.setVisibility(View.GONE);
		addView(leftMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	/**
	 * Puts the window's content inside the menu, above the menu views.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, lp);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setSwipeDirectionDisable(int direction) {
		swipeDisabled[direction] = true;
	}

	public void addMenuItem(View view, int direction) {
		leftMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void openMenu(int direction) {
		if (activity instanceof InitData) {
			((InitData) activity).initMenuData();
		}
		opened = true;
		leftMenu.setVisibility(View.VISIBLE);
		content.animate().translationX(getMenuWidth()).setDuration(250);
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	public void closeMenu() {
		if (!opened) {
			return;
		}
		opened = false;
		content.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!opened) {
					leftMenu.setVisibility(View.GONE);
				}
			}
		});
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	private int getMenuWidth() {
		return (int) (getWidth() * menuScale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the menu gets its share of the width
		leftMenu.measure(MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * menuScale), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	/**
	 * The activity hands its touches here: horizontal swipes open and close the menu, the rest
	 * go to the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// with the menu open, a touch on the shifted content only closes the menu
			tapToClose = opened && ev.getX() >= getMenuWidth();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && Math.abs(dx) > swipeSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& ((dx > 0 && !opened && !swipeDisabled[0]) || (dx < 0 && opened))) {
				swiping = true;
				if (!tapToClose) {
					// the views lose this gesture
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				if (ev.getX() > downX) {
					openMenu(0);
				} else {
					closeMenu();
				}
				return true;
			}
			if (tapToClose) {
				tapToClose = false;
				closeMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			tapToClose = false;
			break;
		}
		if (swiping || tapToClose) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
