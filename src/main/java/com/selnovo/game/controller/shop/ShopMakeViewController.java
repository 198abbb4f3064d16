/*
 * Wires the make screen's next, previous and exit buttons to this controller. Next and previous go
 * to the ShopMakeView it controls, and exit asks the parent to swap in a new ShopTopView. setup
 * needs the screen's layout to be in the activity already, because it looks the buttons up there.
 */
package com.selnovo.game.controller.shop;

import android.app.Activity;
import android.view.View;

import com.selnovo.game.R;
import com.selnovo.game.view.shop.ShopMakeView;
import com.selnovo.game.view.shop.ShopTopView;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 駅弁作成画面のボタン.
 */
public class ShopMakeViewController extends ControllerBase implements View.OnClickListener {

	@Override
	public void setup(Activity act, IViewGroup vg, ViewBase view) {
		super.setup(act, vg, view);
		act.findViewById(R.id.next_button).setOnClickListener(this);
		act.findViewById(R.id.prev_button).setOnClickListener(this);
		act.findViewById(R.id.exit_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.next_button) {
			((ShopMakeView)mView).next();
		} else if (v.getId() == R.id.prev_button) {
			((ShopMakeView)mView).prev();
		} else if (v.getId() == R.id.exit_button) {
			mParent.changeView(new ShopTopView());
		}
	}

	@Override
	public void destroy() {
		// The listeners are removed before super.destroy clears mActivity, which these lookups
		// need.
		mActivity.findViewById(R.id.next_button).setOnClickListener(null);
		mActivity.findViewById(R.id.prev_button).setOnClickListener(null);
		mActivity.findViewById(R.id.exit_button).setOnClickListener(null);
		super.destroy();
	}
}
