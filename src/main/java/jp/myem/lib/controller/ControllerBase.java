package jp.myem.lib.controller;

import android.app.Activity;

import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 画面のコントローラの基底クラス.
 */
public abstract class ControllerBase {

	protected Activity mActivity;
	protected IViewGroup mParent;
	protected ViewBase mView;

	/**
	 * setup.
	 * @param act	Activity
	 * @param vg	画面の親
	 * @param view	操作する画面
	 */
	public void setup(Activity act, IViewGroup vg, ViewBase view) {
		mActivity = act;
		mParent = vg;
		mView = view;
	}

	/**
	 * Subclasses that need mActivity in destroy() must use it before calling super.
	 */
	public void destroy() {
		mActivity = null;
		mParent = null;
		mView = null;
	}
}
