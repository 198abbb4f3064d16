/*
 * Turns a list of bento ids into list rows. Each row looks its bento up in ProductCSV and shows
 * the drawable named ekiben_<id>, the name, the price with a thousands separator and 円, and each
 * recipe ingredient with the amount held in the save. A tap on a row passes the row's id to the
 * listener set through setOnListViewClickListener, if one is set.
 */
package com.selnovo.game.view.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.game.R;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.csv.ProductCSV;

import java.util.List;

import jp.myem.lib.Util;
import jp.myem.lib.view.IListViewClickListener;

/**
 * 駅弁一覧の行: 画像、名前、価格、レシピの食材の所持数.
 */
public class EkibenArrayAdapter extends ArrayAdapter<Integer> {

	private final int mResource;
	private IListViewClickListener mListener;

	public EkibenArrayAdapter(Context context, int resource, List<Integer> ids) {
		super(context, resource, ids);
		mResource = resource;
	}

	public void setOnListViewClickListener(IListViewClickListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field and the click listener are set again
		// below, so no value from its old position remains.
		if (convertView == null) {
			convertView = View.inflate(getContext(), mResource, null);
		}
		final Integer id = getItem(position);
		ProductCSV._Product ekiben = ProductCSV.getInstance(getContext()).get(id);

		((ImageView)convertView.findViewById(R.id.ekiben_image))
			.setImageResource(Util.getDrawableId(getContext(), "ekiben_" + id));
		((TextView)convertView.findViewById(R.id.ekiben_name)).setText(ekiben.getName());
		((TextView)convertView.findViewById(R.id.ekiben_price))
			.setText(Util.toMoneyFormat(ekiben.getPrice()) + "円");
		StringBuilder syokuzai = new StringBuilder();
		// A recipe of [1, 3] with 5 of each held gives "食材1 × 5  食材3 × 5" once the trailing spaces
		// are trimmed. The amounts are read from the save each time the row is bound.
		for (int syokuzaiId : ekiben.getRecipeSyokuzai()) {
			syokuzai.append("食材").append(syokuzaiId).append(" × ")
				.append(PrefDAO.getSyokuzaiAmount(getContext(), syokuzaiId)).append("  ");
		}
		((TextView)convertView.findViewById(R.id.ekiben_syokuzai)).setText(syokuzai.toString().trim());

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) mListener.onClickListView(v, id);
			}
		});
		return convertView;
	}

	public void destroy() {
		mListener = null;
		clear();
	}
}
