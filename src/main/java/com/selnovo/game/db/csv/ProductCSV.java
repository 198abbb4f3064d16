/*
 * Parses the raw product CSV once into a SparseArray keyed by bento id and serves it to the whole
 * app through a lazily created singleton. Each non-blank line gives an id, a name, a price, a cook
 * type and any number of ingredient ids from the fifth column on. The getters return the stored
 * objects and lists themselves.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import com.selnovo.game.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 駅弁(商品)一覧. res/raw/product.csv の1行が1つの駅弁:
 * ID,名前,価格,調理(1-6),食材ID,食材ID,...
 */
public class ProductCSV {

	private static ProductCSV sInstance;

	private SparseArray<_Product> mList = new SparseArray<_Product>();

	public static synchronized ProductCSV getInstance(Context ctx) {
		// Because the method is synchronized, callers arriving at the same time still parse the
		// file only once. Using the application context keeps the singleton from holding an
		// activity.
		if (sInstance == null) {
			sInstance = new ProductCSV(ctx.getApplicationContext());
		}
		return sInstance;
	}

	private ProductCSV(Context ctx) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				ctx.getResources().openRawResource(R.raw.product), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped. Any other line with a missing column or a non-number
				// throws from the array index or parseInt and stops loading.
				if (line.trim().length() == 0) continue;
				String[] cols = line.split(",");
				List<Integer> syokuzai = new ArrayList<Integer>();
				// The line "9,X,500,2,4,6" gives [4, 6]; a line with only four columns gives an
				// empty list.
				for (int i = 4; i < cols.length; i++) {
					syokuzai.add(Integer.parseInt(cols[i].trim()));
				}
				_Product product = new _Product(Integer.parseInt(cols[0].trim()), cols[1].trim(),
						Integer.parseInt(cols[2].trim()), Integer.parseInt(cols[3].trim()), syokuzai);
				// A later line with the same id replaces the earlier one.
				mList.put(product.getId(), product);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public SparseArray<_Product> getAll() {
		return mList;
	}

	public _Product get(int id) {
		return mList.get(id);
	}

	/** 駅弁 */
	public static class _Product {
		private final int mId;
		private final String mName;
		private final int mPrice;
		private final int mRecipeCook;
		private final List<Integer> mRecipeSyokuzai;

		_Product(int id, String name, int price, int recipeCook, List<Integer> recipeSyokuzai) {
			mId = id;
			mName = name;
			mPrice = price;
			mRecipeCook = recipeCook;
			mRecipeSyokuzai = recipeSyokuzai;
		}

		public int getId() { return mId; }
		public String getName() { return mName; }
		public int getPrice() { return mPrice; }
		public int getRecipeCook() { return mRecipeCook; }
		public List<Integer> getRecipeSyokuzai() { return mRecipeSyokuzai; }
	}
}
