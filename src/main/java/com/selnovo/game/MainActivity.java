/*
 * Shows one screen at a time in a single FrameLayout. onCreate loads the sound effects and then
 * opens the shop top screen. changeView destroys the current screen before setting up the next
 * one, and the activity's resume, pause and destroy calls go to whichever screen is current.
 */
package com.selnovo.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.selnovo.game.db.Sound;
import com.selnovo.game.view.shop.ShopTopView;

import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 起動画面. 画面(ViewBase)を1つずつFrameLayoutに表示する.
 */
public class MainActivity extends Activity implements IViewGroup {

	private FrameLayout mContainer;
	private ViewBase mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sound.load(this);
		mContainer = new FrameLayout(this);
		setContentView(mContainer);
		changeView(new ShopTopView());
	}

	public void changeView(ViewBase view) {
		// Destroying first frees the old screen's views and bitmaps before the new screen is set
		// up in the same container.
		if (mView != null) mView.destroy();
		mView = view;
		view.setup(this, this, mContainer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
	}

	@Override
	protected void onPause() {
		mView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mView.destroy();
		super.onDestroy();
	}
}
