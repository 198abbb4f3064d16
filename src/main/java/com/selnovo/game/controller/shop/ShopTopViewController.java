/*
 * Handles the shop top screen's two buttons. Help shows the HELP_SHOP_TOP text in a dialog whose
 * OK button only closes it, and make replaces the screen with a new ShopMakeView through the
 * parent. Listeners are attached in setup and removed in destroy, before the base class drops its
 * activity reference.
 */
package com.selnovo.game.controller.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selnovo.game.R;
import com.selnovo.game.view.shop.ShopMakeView;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * ショップTOP画面のボタン.
 */
public class ShopTopViewController extends ControllerBase implements View.OnClickListener {

	@Override
	public void setup(Activity act, IViewGroup vg, ViewBase view) {
		super.setup(act, vg, view);
		act.findViewById(R.id.help_button).setOnClickListener(this);
		act.findViewById(R.id.make_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.help_button) {
			new AlertDialog.Builder(mActivity)
				.setMessage(R.string.HELP_SHOP_TOP)
				.setPositiveButton("OK", null)
				.show();
		} else if (v.getId() == R.id.make_button) {
			// 表示中のこの画面は破棄される
			mParent.changeView(new ShopMakeView());
		}
	}

	@Override
	public void destroy() {
		mActivity.findViewById(R.id.help_button).setOnClickListener(null);
		mActivity.findViewById(R.id.make_button).setOnClickListener(null);
		super.destroy();
	}
}
