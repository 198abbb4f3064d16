/*
 * Builds and runs the shop's top screen: setup inflates the layout, sizes and places the images,
 * starts the looping background track and hands the screen to a ShopTopViewController. Bento on
 * sale live in PrefDAO slots as one long per slot, and setupEkiben redraws the three slot groups
 * from them and starts or pauses the teppan and sumibi tracks to match. A one-second Timer, posted
 * through mHandler, drives checkSaleTime, which pays out bento whose sale time has passed,
 * animates a coin, clears and compacts the slots and redraws. onPause stops the timer and music,
 * onResume rebuilds both, and destroy releases the controller, timer and players.
 */
package com.selnovo.game.view.shop;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.game.controller.shop.ShopTopViewController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.img.UrlImageView;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * ショップのTOP画面
 */
public class ShopTopView extends ViewBase {

	private ControllerBase mController;
	/**
	 * Main looping track, started in setup and restarted in onResume.
	 */
	private MediaPlayer mBgm;
	/**
	 * The teppan and sumibi tracks play only while their group has at least one bento on sale, as
	 * decided in setupEkiben.
	 */
	private MediaPlayer mBgmTeppan;
	private MediaPlayer mBgmSumibi;
	
	// 放置更新タイマー
	private Timer mTimer;
	// タイマー用ハンドラ
	private Handler mHandler = new Handler();
	
	/** 一時停止中 */
	public boolean isPause = false;
	
	/**
	 * setup.
	 * @param act	Activity
	 * @param vg	Parent ViewGroup
	 * @param root	Root View's ViewGroup.
	 */
	public void setup(Activity act, IViewGroup vg, ViewGroup root) {
		// Stored first because setupMoney and setupEkiben, called later in setup, read mActivity.
		mActivity = act;
		mParent = vg;
		mContainer = root;
		
		// layoutの展開.
		View.inflate(act, _layout("shop_top"), root);
		
		Resources res = act.getResources();
		
		// 音声読み込み
		mBgm = MediaPlayer.create(act, _raw("sound_bgm_yatai"));
		// MediaPlayer.create returns null when the resource cannot be played, hence the null
		// check; a failure to start is swallowed so the screen still builds.
		try {
			if (mBgm != null) {
				mBgm.setLooping(true);
				mBgm.start();
			}
		} catch (Exception e) {
			
		}
		// The teppan and sumibi tracks are only set to loop here; setupEkiben at the end of setup
		// starts them if their slots hold a bento. A null player throws inside the try and is
		// ignored.
		mBgmTeppan = MediaPlayer.create(act, _raw("sound_bgm_teppan"));
		try {
			mBgmTeppan.setLooping(true);
		} catch (Exception e) {
		}
		mBgmSumibi = MediaPlayer.create(act, _raw("sound_bgm_sumibi"));
		try {
			mBgmSumibi.setLooping(true);
		} catch (Exception e) {
		}
		
		// ImageView読み込み
		Bitmap bmp;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		// 現金
		bmp = BitmapFactory.decodeResource(res, _drawable("icon_money"));
		mBitmapList.put(_drawable("icon_money"), bmp);
		
		// 背景
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; //1px 2バイトでメモリに展開.
		bmp = BitmapFactory.decodeResource(res, _drawable("shop_bg"), options);
		mBitmapList.put(_drawable("shop_bg"), bmp);
		ImageView backgroundImageView = (ImageView)act.findViewById(__("shop_top_background"));
		backgroundImageView.setImageBitmap(Util.setBitmapSize(act, bmp, 640, 960));
		mImageViewList.add(backgroundImageView);
		
		// 所持金表示領域の背景
		bmp = BitmapFactory.decodeResource(res, _drawable("icon_point"));
		mBitmapList.put(_drawable("icon_point"), bmp);
		ImageView imageView = (ImageView)act.findViewById(__("money_background"));
		imageView.setImageBitmap(bmp);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 321, 72);
		Util.setPosition(act, imageView, 320, 110);
		
		// 所持金アイコン
		bmp = mBitmapList.get(_drawable("icon_money"));
		// The three money icons share the one icon_money bitmap decoded above, placed slightly
		// apart at (320,140), (300,130) and (320,120); checkSaleTime reuses the same cached bitmap
		// for its coins.
		imageView = (ImageView)act.findViewById(__("money_icon_1"));
		imageView.setImageBitmap(bmp);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 79, 34);
		Util.setPosition(act, imageView, 320, 140);
		
		bmp = mBitmapList.get(_drawable("icon_money"));
		imageView = (ImageView)act.findViewById(__("money_icon_2"));
		imageView.setImageBitmap(bmp);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 79, 34);
		Util.setPosition(act, imageView, 300, 130);
		
		bmp = mBitmapList.get(_drawable("icon_money"));
		imageView = (ImageView)act.findViewById(__("money_icon_3"));
		imageView.setImageBitmap(bmp);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 79, 34);
		Util.setPosition(act, imageView, 320, 120);
		
		// 所持金額表示
		View tv = act.findViewById(__("money_label"));
		Util.setImageSize(act, tv, 280, 60);
		Util.setPosition(act, tv, 330, 115);
		// Runs after money_label is sized and placed; checkSaleTime calls it again after each
		// payout.
		setupMoney();
		
		// AD アイコン
		UrlImageView urlImageView;
		// Ad icon n loads from the ad_icon_img_base string followed by its number and .png, so
		// icon 2 becomes base + "2.png"; the three top icons sit at x 10, 110 and 210.
		for(int i=0; i<3; i++) {
			// 上部３つ
			urlImageView = (UrlImageView)act.findViewById(__("ad_icon_"+String.valueOf(i+1)));
			urlImageView.setImageUrl(act.getString(_string("ad_icon_img_base"))+String.valueOf(i+1)+".png");
			mImageViewList.add(urlImageView);
			Util.setImageSize(act, urlImageView, 80, 80);
			Util.setPosition(act, urlImageView, 10+i*100, 110);
		}
		// 下部２つ
		urlImageView = (UrlImageView)act.findViewById(__("ad_icon_"+String.valueOf(4)));
		urlImageView.setImageUrl(act.getString(_string("ad_icon_img_base"))+String.valueOf(4)+".png");
		mImageViewList.add(urlImageView);
		Util.setImageSize(act, urlImageView, 80, 80);
		Util.setPosition(act, urlImageView, 35, 680);
		
		urlImageView = (UrlImageView)act.findViewById(__("ad_icon_"+String.valueOf(5)));
		urlImageView.setImageUrl(act.getString(_string("ad_icon_img_base"))+String.valueOf(5)+".png");
		mImageViewList.add(urlImageView);
		Util.setImageSize(act, urlImageView, 80, 80);
		Util.setPosition(act, urlImageView, 525, 680);
		
		// ヘルプボタン
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; //1px 2バイトでメモリに展開.
		bmp = BitmapFactory.decodeResource(res, _drawable("btn_help"), options);
		mBitmapList.put(_drawable("btn_help"), bmp);
		imageView = (ImageView)act.findViewById(__("help_button"));
		imageView.setImageBitmap(bmp);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 160, 48);
		Util.setPosition(act, imageView, 470, 190);
		
		// 弁当の売り出し場所
		ImageView iv;
		int resId;
		int w=100;
		int h=68;
		// Slots ekiben_1 to 5 form the row at y 300 (x 60 to 460), 6 to 11 the row at y 360 and 12
		// to 17 the row at y 240 (x 20 to 520); these 17 ids match the 17 slots read by
		// setupEkiben.
		for(int i=0; i<5; i++) {
			resId = Util.getId(mActivity, "ekiben_"+String.valueOf(i+1), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 60+i*100, 300);
		}
		for(int i=0; i<6; i++) {
			resId = Util.getId(mActivity, "ekiben_"+String.valueOf(i+6), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 20+i*100, 360);
		}
		for(int i=0; i<6; i++) {
			resId = Util.getId(mActivity, "ekiben_"+String.valueOf(i+12), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 20+i*100, 240);
		}
		
		// 鉄板弁当の売り出し
		for(int i=0; i<3; i++) {
			// Teppan slots 1 to 3 sit at y 520, 4 and 5 at y 590 and 6 and 7 at y 450, seven in
			// all as in setupEkiben; the sumibi slots below repeat this layout shifted right by
			// 320 on the first row and 310 on the others.
			resId = Util.getId(mActivity, "teppan_"+String.valueOf(i+1), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 10+i*100, 520);
		}
		for(int i=0; i<2; i++) {
			resId = Util.getId(mActivity, "teppan_"+String.valueOf(i+4), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 80+i*100, 590);
		}
		for(int i=0; i<2; i++) {
			resId = Util.getId(mActivity, "teppan_"+String.valueOf(i+6), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 80+i*100, 450);
		}

		// 炭火弁当の売り出し
		for(int i=0; i<3; i++) {
			resId = Util.getId(mActivity, "sumibi_"+String.valueOf(i+1), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 330+i*100, 520);
		}
		for(int i=0; i<2; i++) {
			resId = Util.getId(mActivity, "sumibi_"+String.valueOf(i+4), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 390+i*100, 590);
		}
		for(int i=0; i<2; i++) {
			resId = Util.getId(mActivity, "sumibi_"+String.valueOf(i+6), "id");
			iv = (ImageView)act.findViewById(resId);
			Util.setImageSize(act, iv, w, h);
			Util.setPosition(act, iv, 390+i*100, 450);
		}
		
		// 作成ボタン
		bmp = BitmapFactory.decodeResource(res, _drawable("btn_ekibenmakes"));
		mBitmapList.put(_drawable("btn_ekibenmakes"), bmp);
		imageView = (ImageView)act.findViewById(__("make_button"));
		imageView.setImageBitmap(bmp);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 350, 80);
		Util.setPosition(act, imageView, 145, 680);
		
		// ViewControllerのセットアップ
		mController = new ShopTopViewController();
		mController.setup(act, vg, this);
		
		// Draws the current slots and starts the teppan or sumibi track if needed, before the
		// timer exists, so no tick runs ahead of the first redraw.
		setupEkiben();
		
		// タイマーセットアップ
		setupTimer();
	}
	
	/**
	 * onResume.
	 * Activityのライフサイクルと連動.
	 */
	public void onResume() {
		// Slots are redrawn because sales may have been placed or cleared meanwhile; setupEkiben
		// also resumes the teppan and sumibi tracks that onPause stopped.
		super.onResume();

		// 売り出し中弁当再構成
		setupEkiben();
		
		// 再開
		try {
			// create() leaves the player prepared, and prepare() on a prepared or paused player
			// throws IllegalStateException, so it has its own catch and start() still runs.
			if (mBgm != null) {
				try {
					mBgm.prepare();
				} catch (Exception e) {
					
				}
				mBgm.start();
			}
		} catch(Exception e) {
			
		}
		
		// A new Timer replaces the one released in onPause.
		setupTimer();
	}
	
	/**
	 * onPause.
	 * Activityのライフサイクルと連動.
	 */
	public void onPause() {
		super.onPause();
		
		// 音声一時停止
		try {
			// Each player is paused in its own try so one failure does not leave the others
			// playing; teppan and sumibi are paused only if isPlaying says so.
			if (mBgm != null) mBgm.pause();
		} catch(Exception e) {	
		}
		try {
			if (mBgmTeppan != null) {
				if (mBgmTeppan.isPlaying())
					mBgmTeppan.pause();
			}
		} catch(Exception e) {	
		}
		try {
			if (mBgmSumibi != null) {
				if (mBgmSumibi.isPlaying())
					mBgmSumibi.pause();
			}
		} catch (Exception e) {
		}
		
		// With the timer gone, no checkSaleTime runs until onResume calls setupTimer.
		releaseTimer();
	}
	
	public void destroy() {
		// Returns at once when mDestroyed is already set, so repeated calls do nothing.
		if (mDestroyed) return;
		
		if (mController != null) {
			mController.destroy();
			mController = null;
		}	
		
		// The timer is cancelled before the players are released so no further tick is scheduled;
		// ticks already posted check mDestroyed before acting.
		releaseTimer();
		
		try {
			if (mBgm != null) {
				// reset then release frees the player, and nulling the field makes the null checks
				// in onPause and later calls here skip it.
				mBgm.reset();
				mBgm.release();
				mBgm = null;
			}
		} catch(Exception e) {	
		}
		try {
			if (mBgmTeppan != null) {
				mBgmTeppan.reset();
				mBgmTeppan.release();
				mBgmTeppan = null;
			}
		} catch(Exception e) {	
		}
		try {
			if (mBgmSumibi != null) {
				mBgmSumibi.reset();
				mBgmSumibi.release();
				mBgmSumibi = null;
			}
		} catch(Exception e) {
			
		}
		
		// super.destroy runs last, after this class's own controller, timer and players are freed.
		super.destroy();
	}

	/**
	 * 弁当の売り出し状況のセットアップ.
	 */
	public void setupEkiben() {
		// 売り出し中弁当
		long value;
		int ekibenId;
		int resId;
		int drawableId;
		ImageView iv;
		Bitmap bmp;
		
		// A slot value is -1 when empty; otherwise its last three decimal digits are the bento id
		// and the part above them is the sale start time in milliseconds, so 5000042 gives id 42
		// (drawable ekiben_42) and start 5000.
		for(int i=0; i<17; i++) {
			value = PrefDAO.getSalingProduct(mActivity, i);
			resId = Util.getId(mActivity, "ekiben_"+String.valueOf(i+1), "id");
			iv = (ImageView)mActivity.findViewById(resId);
			if (value == -1) {
				// Clearing the drawable empties a slot whose bento was sold or never placed.
				iv.setImageDrawable(null);
			} else {
				ekibenId = (int)(value % 1000);
				
				drawableId = Util.getDrawableId(mActivity, "ekiben_"+String.valueOf(ekibenId));
				// Bitmaps are cached in mBitmapList by drawable id; the first use decodes at a
				// third of the size in ALPHA_8, and later slots showing the same bento reuse it.
				bmp = mBitmapList.get(drawableId, null);
				if (bmp == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 3;
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					bmp = BitmapFactory.decodeResource(mActivity.getResources(), drawableId, options);
					mBitmapList.put(drawableId, bmp);
				}
				iv.setImageBitmap(bmp);
			}
		}
		// 売り出し中の鉄板弁当
		boolean teppanPlaying = false;
		// Seven teppan slots are drawn, and teppanPlaying records whether any is occupied.
		for(int i=0; i<7; i++) {
			value = PrefDAO.getSalingTeppan(mActivity, i);
			resId = Util.getId(mActivity, "teppan_"+String.valueOf(i+1), "id");
			iv = (ImageView)mActivity.findViewById(resId);
			if (value == -1) {
				iv.setImageDrawable(null);
			} else {
				ekibenId = (int)(value % 1000);
				
				drawableId = Util.getDrawableId(mActivity, "ekiben_"+String.valueOf(ekibenId));
				bmp = mBitmapList.get(drawableId, null);
				if (bmp == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 3;
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					bmp = BitmapFactory.decodeResource(mActivity.getResources(), drawableId, options);
					mBitmapList.put(drawableId, bmp);
				}
				iv.setImageBitmap(bmp);
				teppanPlaying = true;
			}
		}
		try {
			// The teppan track plays exactly when a teppan slot is filled; seekTo(0) restarts it
			// from the beginning each time it resumes, and a null or failing player is absorbed by
			// the outer catch.
			if (teppanPlaying) {
				if (!mBgmTeppan.isPlaying()) {
					try {
						mBgmTeppan.prepare();
					} catch(Exception e) {
						
					}
					mBgmTeppan.seekTo(0);
					mBgmTeppan.start();
				}
			} else {
				if (mBgmTeppan.isPlaying())
					mBgmTeppan.pause();
			}
		} catch (Exception e) {
			
		}
		boolean sumibiPlaying = false;
		// 売り出し中の炭火弁当
		for(int i=0; i<7; i++) {
			// Sumibi slots use the same encoding and cache as the teppan ones, and sumibiPlaying
			// drives the sumibi track the same way.
			value = PrefDAO.getSalingSumibi(mActivity, i);
			resId = Util.getId(mActivity, "sumibi_"+String.valueOf(i+1), "id");
			iv = (ImageView)mActivity.findViewById(resId);
			if (value == -1) {
				iv.setImageDrawable(null);
			} else {
				ekibenId = (int)(value % 1000);
				
				drawableId = Util.getDrawableId(mActivity, "ekiben_"+String.valueOf(ekibenId));
				bmp = mBitmapList.get(drawableId, null);
				if (bmp == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 3;
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					bmp = BitmapFactory.decodeResource(mActivity.getResources(), drawableId, options);
					mBitmapList.put(drawableId, bmp);
				}
				iv.setImageBitmap(bmp);
				sumibiPlaying = true;
			}
		}	
		try {
			if (sumibiPlaying) {
				if (!mBgmSumibi.isPlaying()) {
					try {
						mBgmSumibi.prepare();
					} catch(Exception e) {
						
					}
					mBgmSumibi.seekTo(0);
					mBgmSumibi.start();
				}
			} else {
				if (mBgmSumibi.isPlaying())
					mBgmSumibi.pause();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 所持金のセットアップ.
	 */
	public void setupMoney() {
		TextView v = (TextView)mActivity.findViewById(__("money_label"));
		// Util.toMoneyFormat formats the stored balance and the yen sign is appended.
		int money = PrefDAO.getMoney(mActivity);
		v.setText(Util.toMoneyFormat(money)+"円");
	}
	
	/** タイマーセットアップ */
	private void setupTimer() {
		
		// A running Timer is released first, so setup and onResume leave only one. TimerTask runs
		// on a background thread, so the work is posted to mHandler to reach the UI thread. The
		// first tick is at 1s, then every 1s.
		releaseTimer();
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
    					onTick();
    				}
    			});
            }
        };
        mTimer.schedule(task, 1000, 1000);
	}
	
	/** タイマー開放 */
	private void releaseTimer() {
		
		if (mTimer != null) {
			// cancel stops future runs and purge drops the cancelled tasks; nulling mTimer makes a
			// second call return without work, which setupTimer relies on.
			mTimer.cancel();
			mTimer.purge();
    		mTimer = null;
		}
	}
	
	/**
	 * タイマー更新時.
	 */
	private void onTick() {
		
		// 一時停止中・破棄後は更新しない
		if (isPause || mDestroyed) return;
	
		// onTick already runs through mHandler, and this second post defers checkSaleTime to a
		// later message; the flags are tested again when it runs because a pause or destroy can
		// happen in between.
		mHandler.post(new Runnable() {
			public void run() {
				if (!isPause && !mDestroyed) {
					checkSaleTime();
				}
			}
		});
		
		// 売り出し時間を過ぎているものがあったら、クリアする
	}
	
	/**
	 * 売り出し時間の確認
	 */
	private void checkSaleTime() {
		int soldCount;
		long value;
		int ekibenId;
		long saleStartTime;
		long now;
		long saleTime;
		ImageView coinIv;
		Bitmap bmp;
		int money;
		
		// Only the first five product slots are checked, in order, and the scan stops at the first
		// empty or unexpired slot, so expired bento must form a prefix of the slots, oldest first.
		soldCount = 0;
		
		for(int i=0; i<5; i++) {
			value = PrefDAO.getSalingProduct(mActivity, i);
			if (value == -1L) {
				break;
			}
			
			ekibenId = (int)(value % 1000);
			
			saleStartTime = value / 1000;
			now = new Date().getTime();
			// EKIBEN_SOLD_TIME is in seconds; with 60, a bento whose start is 5000 ms sells once
			// now exceeds 65000 ms.
			saleTime = mActivity.getResources().getInteger(_integer("EKIBEN_SOLD_TIME"));
			
			// 売り出し時間を過ぎたら画面から消す
			if (now - saleStartTime > saleTime * 1000L) {
				soldCount += 1;

				// 現金増加アニメーション
				// 位置を合わせて、下に消えていくアニメーションを追加
				coinIv = new ImageView(mActivity);
				bmp = mBitmapList.get(_drawable("icon_money"));
				// 毎回アニメーションがじゃまになってしまわないように
				// タグをつける
				final String tag = "coin" + String.valueOf(new Date().getTime()) + String.valueOf(i);
				coinIv.setImageBitmap(bmp);
				// The tag joins the current time with the slot index, such as coin + time + 2, so
				// the cleanup finds this coin and not one from another slot or tick.
				coinIv.setTag(tag);
				
				// The coin is added to mContainer before being sized and placed over the sold slot
				// at x 60 + i*100, y 320.
				mContainer.addView(coinIv);
				Util.setImageSize(mActivity, coinIv, 79, 34);
				Util.setPosition(mActivity, coinIv, 60+i*100, 320);
				
				//絶対位置に移動して終了
				Animation anime = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0, 
						TranslateAnimation.ABSOLUTE, 0, 
						TranslateAnimation.ABSOLUTE, 20);
				// The coin moves 20 down from its placed position over 800 ms, then the listener
				// removes it.
				anime.setDuration(800);
				anime.setAnimationListener(new Animation.AnimationListener(){

					public void onAnimationStart(Animation animation) {
					
					}

					public void onAnimationEnd(Animation animation) {
						// 後片付け
						mHandler.post(new Runnable() {
							public void run() {
								// Removal is posted to mHandler rather than done inside
								// onAnimationEnd, and mContainer is checked because destroy may
								// run during the 800 ms.
								if (mContainer != null) {
									ImageView coinIv = (ImageView)mContainer.findViewWithTag(tag);
									if (coinIv != null) {
										coinIv.setImageDrawable(null);
										mContainer.removeView(coinIv);
									}
								}
							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				coinIv.startAnimation(anime);
				
				// 所持金更新
				ProductCSV._Product product = ProductCSV.getInstance(mActivity).get(ekibenId);
				// The price is looked up by bento id in ProductCSV and added to the stored balance
				// before the slot is cleared.
				money = PrefDAO.getMoney(mActivity);
				PrefDAO.setMoney(mActivity, money + product.getPrice());

				// おいてある弁当クリア
				PrefDAO.setSalingProduct(mActivity, i, -1L);
			} else {
				// The first unexpired slot ends the scan, since slots after it started later.
				break;
			}
		}
		
		// 鉄板弁当の売れ行き確認
		int soldTeppanCount = 0;
		// Only teppan slots 0 to 2 are checked, with the same oldest-first rule; coins appear at x
		// 20 + i*100, y 540 with tags starting coin_teppan.
		for(int i=0; i<3; i++) {
			value = PrefDAO.getSalingTeppan(mActivity, i);
			if (value == -1L) break;
			
			ekibenId = (int)(value % 1000);
			
			saleStartTime = value / 1000;
			now = new Date().getTime();
			saleTime = mActivity.getResources().getInteger(_integer("EKIBEN_SOLD_TIME"));
			
			if (now - saleStartTime > saleTime * 1000L) {
				soldTeppanCount += 1;
				
				// 現金増加アニメーション
				// 位置を合わせて、下に消えていくアニメーションを追加
				coinIv = new ImageView(mActivity);
				bmp = mBitmapList.get(_drawable("icon_money"));
				
				// 毎回アニメーションがじゃまになってしまわないように
				// タグをつける
				final String tag = "coin_teppan" + String.valueOf(new Date().getTime()) + String.valueOf(i);
				coinIv.setImageBitmap(bmp);
				coinIv.setTag(tag);
				
				mContainer.addView(coinIv);
				Util.setImageSize(mActivity, coinIv, 79, 34);
				Util.setPosition(mActivity, coinIv, 20+i*100, 540);
				
				//絶対位置に移動して終了
				Animation anime = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0, 
						TranslateAnimation.ABSOLUTE, 0, 
						TranslateAnimation.ABSOLUTE, 20);
				anime.setDuration(800);
				anime.setAnimationListener(new Animation.AnimationListener(){

					public void onAnimationStart(Animation animation) {
					
					}

					public void onAnimationEnd(Animation animation) {
						// 後片付け
						mHandler.post(new Runnable() {
							public void run() {
								if (mContainer != null) {
									ImageView coinIv = (ImageView)mContainer.findViewWithTag(tag);
									if (coinIv != null) {
										coinIv.setImageDrawable(null);
										mContainer.removeView(coinIv);
									}
								}
							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				coinIv.startAnimation(anime);
				
				// 所持金更新
				ProductCSV._Product product = ProductCSV.getInstance(mActivity).get(ekibenId);
				money = PrefDAO.getMoney(mActivity);
				PrefDAO.setMoney(mActivity, money + product.getPrice());

				// おいてある弁当クリア
				PrefDAO.setSalingTeppan(mActivity, i, -1L);
			} else {
				break;
			}
		}
		
		// 炭火弁当の確認
		int soldSumibiCount = 0;
		// Sumibi slots 0 to 2 follow the same rules, with coins at x 330 + i*100, y 540 and tags
		// starting coin_sumibi.
		for(int i=0; i<3; i++) {
			value = PrefDAO.getSalingSumibi(mActivity, i);
			if (value == -1L) break;
			
			ekibenId = (int)(value % 1000);
			
			saleStartTime = value / 1000;
			now = new Date().getTime();
			saleTime = mActivity.getResources().getInteger(_integer("EKIBEN_SOLD_TIME"));
			
			if (now - saleStartTime > saleTime * 1000L) {
				soldSumibiCount += 1;
				
				// 現金増加アニメーション
				// 位置を合わせて、下に消えていくアニメーションを追加
				coinIv = new ImageView(mActivity);
				bmp = mBitmapList.get(_drawable("icon_money"));
				// 毎回アニメーションがじゃまになってしまわないように
				// タグをつける
				final String tag = "coin_sumibi" + String.valueOf(new Date().getTime()) + String.valueOf(i);
				coinIv.setImageBitmap(bmp);
				coinIv.setTag(tag);
				
				mContainer.addView(coinIv);
				Util.setImageSize(mActivity, coinIv, 79, 34);
				Util.setPosition(mActivity, coinIv, 330+i*100, 540);
				
				//絶対位置に移動して終了
				Animation anime = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0, 
						TranslateAnimation.ABSOLUTE, 0, 
						TranslateAnimation.ABSOLUTE, 20);
				anime.setDuration(800);
				anime.setAnimationListener(new Animation.AnimationListener(){

					public void onAnimationStart(Animation animation) {
					
					}

					public void onAnimationEnd(Animation animation) {
						// 後片付け
						mHandler.post(new Runnable() {
							public void run() {
								if (mContainer != null) {
									ImageView coinIv = (ImageView)mContainer.findViewWithTag(tag);
									if (coinIv != null) {
										coinIv.setImageDrawable(null);
										mContainer.removeView(coinIv);
									}
								}
							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				coinIv.startAnimation(anime);
				
				// 所持金更新
				ProductCSV._Product product = ProductCSV.getInstance(mActivity).get(ekibenId);
				money = PrefDAO.getMoney(mActivity);
				PrefDAO.setMoney(mActivity, money + product.getPrice());

				// おいてある弁当クリア
				PrefDAO.setSalingSumibi(mActivity, i, -1L);
			} else {
				break;
			}
		}
		
		// 売り切れたものがあったらまとめて減らす
		if (soldCount > 0 ||
			soldTeppanCount > 0 ||
			soldSumibiCount > 0) {
			
			// One sold sound and one money refresh cover all sales found in this tick, whatever
			// their number.
			Sound.ekibenSold.start();
			
			setupMoney();
			
			// Remaining entries shift down by the sold count: with A, B, C, D filled and A and B
			// sold, C moves to slot 0 and D to slot 1, their old slots become -1, and reading slot
			// 4 (-1) ends the loop; 100 caps the loop.
			if (soldCount > 0) {
				for(int i=0; i<100; i++) {
					value = PrefDAO.getSalingProduct(mActivity, i+soldCount);
					if (value == -1L) {
						break;
					} else {
						PrefDAO.setSalingProduct(mActivity, i, value);
						PrefDAO.setSalingProduct(mActivity, i+soldCount, -1L);
					}
				}
			}
			// Teppan and then sumibi slots compact the same way, each by its own sold count.
			if (soldTeppanCount > 0) {
				for(int i=0; i<100; i++) {
					value = PrefDAO.getSalingTeppan(mActivity, i+soldTeppanCount);
					if (value == -1L) {
						break;
					} else {
						PrefDAO.setSalingTeppan(mActivity, i, value);
						PrefDAO.setSalingTeppan(mActivity, i+soldTeppanCount, -1L);
					}
				}
			}
			if (soldSumibiCount > 0) {
				for(int i=0; i<100; i++) {
					value = PrefDAO.getSalingSumibi(mActivity, i+soldSumibiCount);
					if (value == -1L) {
						break;
					} else {
						PrefDAO.setSalingSumibi(mActivity, i, value);
						PrefDAO.setSalingSumibi(mActivity, i+soldSumibiCount, -1L);
					}
				}
			}
			
			// Redraws all slots from the compacted values and updates the teppan and sumibi
			// tracks.
			setupEkiben();
		}
	}
}
