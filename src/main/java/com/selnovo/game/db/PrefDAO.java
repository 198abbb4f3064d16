/*
 * Reads and writes the save in the private SharedPreferences file "game", with one key per value;
 * any key never written returns its default. Every setter commits synchronously, so the value is
 * stored when the call returns. Three rows of selling slots (plain, teppan and sumibi) each use
 * one indexed key per slot, holding a creation time and bento id packed into one long, or -1 when
 * the slot is empty.
 */
package com.selnovo.game.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * セーブデータ(SharedPreferences).
 */
public class PrefDAO {

	private static final String PREF_NAME = "game";

	private static SharedPreferences pref(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 所持金 */
	public static int getMoney(Context ctx) {
		return pref(ctx).getInt("money", 0);
	}

	public static void setMoney(Context ctx, int money) {
		pref(ctx).edit().putInt("money", money).commit();
	}

	/** 売り出し中の弁当(作成時刻(ミリ秒)×1000 + 駅弁ID). 空きは-1 */
	public static long getSalingProduct(Context ctx, int index) {
		// For example, bento 5 made at time t ms is stored as t*1000+5. value % 1000 gives back
		// the id and value / 1000 gives back the time, as long as ids stay below 1000.
		return pref(ctx).getLong("saling_product_" + index, -1L);
	}

	public static void setSalingProduct(Context ctx, int index, long value) {
		pref(ctx).edit().putLong("saling_product_" + index, value).commit();
	}

	/** 売り出し中の鉄板弁当 */
	public static long getSalingTeppan(Context ctx, int index) {
		return pref(ctx).getLong("saling_teppan_" + index, -1L);
	}

	public static void setSalingTeppan(Context ctx, int index, long value) {
		pref(ctx).edit().putLong("saling_teppan_" + index, value).commit();
	}

	/** 売り出し中の炭火弁当 */
	public static long getSalingSumibi(Context ctx, int index) {
		return pref(ctx).getLong("saling_sumibi_" + index, -1L);
	}

	public static void setSalingSumibi(Context ctx, int index, long value) {
		pref(ctx).edit().putLong("saling_sumibi_" + index, value).commit();
	}

	/** 食材の所持数 */
	public static int getSyokuzaiAmount(Context ctx, int syokuzaiId) {
		return pref(ctx).getInt("syokuzai_" + syokuzaiId, 0);
	}

	public static void setSyokuzaiAmount(Context ctx, int syokuzaiId, int amount) {
		pref(ctx).edit().putInt("syokuzai_" + syokuzaiId, amount).commit();
	}

	/** 雑貨を持っているか(雑貨の購入画面が書く) */
	public static boolean hasZakka(Context ctx, int zakkaId) {
		return pref(ctx).getBoolean("zakka_" + zakkaId, false);
	}

	/** 駅弁のレシピを作成済みか(レシピ作成画面が書く) */
	public static boolean isEkibenCreated(Context ctx, int ekibenId) {
		return pref(ctx).getBoolean("ekiben_created_" + ekibenId, false);
	}
}
