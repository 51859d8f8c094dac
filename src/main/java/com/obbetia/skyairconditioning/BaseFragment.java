package com.obbetia.skyairconditioning;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.obbetia.util.FragmentInterface;

/**
 * Base fragment with helpers that swap fragments through the host activity's FragmentManager.
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements FragmentInterface {

	/* fragment 初始化状态标志位 */
	public static final int HIDE = 0x100;// 已显示状态
	public static final int SHOW = 0x101;// 已隐藏状态
	public static final int ADD = 0x102;// 未加入状态

	/**
	 * 取代当前的Fragment，一般用于初始启动Fragment
	 * 
	 * @param view
	 *            即Fragment placeholder
	 * @param fragment
	 *            即要展示的Fragment
	 */
	@Override
	public void replaceFragment(int view, Fragment fragment) {
		// When detached, getActivity() is null and the call does nothing.
		if (getActivity() != null) {
			FragmentManager fm = getActivity().getFragmentManager();
			fm.beginTransaction().replace(view, fragment).commit();
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param view
	 *            即 Fragment placeholder
	 * @param from
	 *            即从哪个 Fragment切换
	 * @param to
	 *            要切换到的 Fragment
	 */
	@Override
	public void switchFragment(int view, Fragment from, Fragment to) {
		int flag = getFragmentState(to);
		if (getActivity() != null) {
			FragmentTransaction ft = getActivity().getFragmentManager()
					.beginTransaction();
			// HIDE has no case, so nothing is committed when the target is already visible.
			switch (flag) {
			case SHOW:
				ft.hide(from).show(to).commit();
				break;
			case ADD:
				ft.hide(from).add(view, to).commit();
				break;
			}
		}
	}

	/**
	 * 加入回退栈
	 * 
	 * @param view
	 *            即 Fragment placeholder
	 * @param fragment
	 *            要加入的Fragment
	 */
	@Override
	public void fragmentAddToBackStack(int view, Fragment fragment) {
		if (getActivity() != null) {
			FragmentTransaction ft = getActivity().getFragmentManager()
					.beginTransaction();
			ft.replace(view, fragment);
			// With a null name, Back simply reverts this replace.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * 加入回退栈
	 * 
	 * @param view
	 *            即 Fragment placeholder
	 * @param fragment
	 *            即要加入的Fragment
	 * @param name
	 *            即加入回退栈的名字
	 */
	@Override
	public void fragmentAddToBackStack(int view, Fragment fragment, String name) {
		// Requires the fragment to be attached. getActivity() is not checked in this overload.
		FragmentTransaction ft = getActivity().getFragmentManager()
				.beginTransaction();
		ft.replace(view, fragment);
		ft.addToBackStack(name);
		ft.commit();
	}

	/**
	 * 获取Fragment的状态
	 * 
	 * @param fragment
	 * @return 整数，表示状态
	 */
	public int getFragmentState(Fragment fragment) {
		if (!fragment.isAdded())
			return ADD;
		// SHOW means the fragment is added but hidden and needs showing. HIDE means it is already
		// visible.
		return fragment.isHidden() ? SHOW : HIDE;
	}
}
