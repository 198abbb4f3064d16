/*
 * Holds the game's eight sound effect players in static fields, so every screen plays the same
 * instances. load must run before any of them is used; MainActivity calls it in onCreate. A later
 * call replaces each field with a newly created player.
 */
package com.selnovo.game.db;

import android.content.Context;
import android.media.MediaPlayer;

import com.selnovo.game.R;

/**
 * 効果音. 起動時に一度だけ読み込む.
 */
public class Sound {

	public static MediaPlayer cookSonomama;
	public static MediaPlayer cookCollaboRice;
	public static MediaPlayer cookYakuItameru;
	public static MediaPlayer cookNikomu;
	public static MediaPlayer cookAgeru;
	public static MediaPlayer cookMusu;
	public static MediaPlayer closeTouch;
	public static MediaPlayer ekibenSold;

	public static void load(Context ctx) {
		cookSonomama = MediaPlayer.create(ctx, R.raw.sound_cook_sonomama);
		cookCollaboRice = MediaPlayer.create(ctx, R.raw.sound_cook_collabo_rice);
		cookYakuItameru = MediaPlayer.create(ctx, R.raw.sound_cook_yaku_itameru);
		cookNikomu = MediaPlayer.create(ctx, R.raw.sound_cook_nikomu);
		cookAgeru = MediaPlayer.create(ctx, R.raw.sound_cook_ageru);
		cookMusu = MediaPlayer.create(ctx, R.raw.sound_cook_musu);
		closeTouch = MediaPlayer.create(ctx, R.raw.sound_close_touch);
		ekibenSold = MediaPlayer.create(ctx, R.raw.sound_ekiben_sold);
	}
}
