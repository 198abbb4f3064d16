/*
 * Base class for a screen that a parent shows inside a shared container. Subclasses build their
 * layout in setup and register bitmaps and image views in the protected lists, so destroy can
 * release them. destroy stops and removes the optional ad WebView, clears the image views,
 * recycles the bitmaps and empties the container; any later call does nothing. The short helpers
 * resolve resource ids by name through Util.
 */
package jp.myem.lib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.Util;

/**
 * 画面の基底クラス.
 */
public abstract class ViewBase {

	protected Activity mActivity;
	protected IViewGroup mParent;
	protected ViewGroup mContainer;
	/** 画面が保持するBitmap(リソースID毎) */
	protected SparseArray<Bitmap> mBitmapList = new SparseArray<Bitmap>();
	/** 画面が保持するImageView */
	protected List<ImageView> mImageViewList = new ArrayList<ImageView>();
	protected boolean mDestroyed = false;

	private WebView mWebView;

	/**
	 * setup.
	 * @param act	Activity
	 * @param vg	Parent ViewGroup
	 * @param root	Root View's ViewGroup.
	 */
	public abstract void setup(Activity act, IViewGroup vg, ViewGroup root);

	/** Activityのライフサイクルと連動. */
	public void onResume() {
	}

	/** Activityのライフサイクルと連動. */
	public void onPause() {
	}

	/**
	 * 保持しているViewとBitmapを開放し、layoutをコンテナから外す.
	 */
	public void destroy() {
		// A second call returns at once, so no bitmap is recycled twice.
		if (mDestroyed) return;
		if (mWebView != null) {
			mWebView.stopLoading();
			((ViewGroup)mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		for (ImageView iv : mImageViewList) {
			// Drawables are cleared before the bitmaps are recycled below, so no view goes on
			// drawing a recycled bitmap.
			iv.setImageDrawable(null);
		}
		mImageViewList.clear();
		for (int i = 0; i < mBitmapList.size(); i++) {
			Bitmap bmp = mBitmapList.valueAt(i);
			if (bmp != null) bmp.recycle();
		}
		mBitmapList.clear();
		if (mContainer != null) mContainer.removeAllViews();
		mDestroyed = true;
	}

	/**
	 * 広告用WebViewのセットアップ. 画面下端に配置する.
	 * @param viewId	WebViewのID
	 * @param stringId	表示するページ(HTML)の文字列ID
	 * @param w	幅
	 * @param h	高さ
	 */
	protected void setWebView(int viewId, int stringId, int w, int h) {
		mWebView = (WebView)mActivity.findViewById(viewId);
		Util.setImageSize(mActivity, mWebView, w, h);
		// Setting the top at 960 - h design units puts the view's bottom edge at the bottom of the
		// 960-high design screen. For h = 100 the top is 860.
		Util.setPosition(mActivity, mWebView, 0, 960 - h);
		mWebView.loadDataWithBaseURL(null, mActivity.getString(stringId), "text/html", "utf-8", null);
	}

	protected int _layout(String name) {
		return Util.getId(mActivity, name, "layout");
	}

	protected int _drawable(String name) {
		return Util.getId(mActivity, name, "drawable");
	}

	protected int _string(String name) {
		return Util.getId(mActivity, name, "string");
	}

	protected int _raw(String name) {
		return Util.getId(mActivity, name, "raw");
	}

	protected int _integer(String name) {
		return Util.getId(mActivity, name, "integer");
	}

	/** ViewのID */
	protected int __(String name) {
		return Util.getId(mActivity, name, "id");
	}
}
