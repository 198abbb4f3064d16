/*
 * Converts layout units of a 640-wide design into pixels by scaling with screen width / 640, and
 * looks resources up by name. On a 1080-pixel-wide screen the scale is 1.6875, so a width of 100
 * becomes Math.round(168.75) = 169 pixels.
 */
package jp.myem.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * 画面は640x960の単位で配置し、画面幅/640倍に拡大縮小する.
 */
public class Util {

	private static float scale(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels / 640f;
	}

	/** Viewの大きさ */
	public static void setImageSize(Context ctx, View view, int w, int h) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = Math.round(w * scale(ctx));
		lp.height = Math.round(h * scale(ctx));
		view.setLayoutParams(lp);
	}

	/** Viewの位置(左上) */
	public static void setPosition(Context ctx, View view, int x, int y) {
		// The view's layout params must be MarginLayoutParams, or this cast throws
		// ClassCastException.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		lp.leftMargin = Math.round(x * scale(ctx));
		lp.topMargin = Math.round(y * scale(ctx));
		view.setLayoutParams(lp);
	}

	/** 指定の大きさに拡大縮小したBitmap */
	public static Bitmap setBitmapSize(Context ctx, Bitmap bmp, int w, int h) {
		return Bitmap.createScaledBitmap(bmp, Math.round(w * scale(ctx)), Math.round(h * scale(ctx)), true);
	}

	/** 名前からリソースID */
	public static int getId(Context ctx, String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getDrawableId(Context ctx, String name) {
		return getId(ctx, name, "drawable");
	}

	/** 12345 → "12,345" */
	public static String toMoneyFormat(int money) {
		// Locale.US fixes the separator as a comma whatever the device locale is.
		return String.format(Locale.US, "%,d", money);
	}
}
