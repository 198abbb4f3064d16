/*
 * Downloads an image on a new thread for each call and posts the decoded bitmap back to the UI
 * thread, because only that thread may change the view. Any exception, or a stream that does not
 * decode, ends the thread without touching the current image.
 */
package jp.myem.lib.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * URLの画像を表示するImageView.
 * 読み込みに失敗した時は表示を変えない.
 */
public class UrlImageView extends ImageView {

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 画像をバックグラウンドで読み込み、UIスレッドで表示する. */
	public void setImageUrl(final String url) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bmp;
				try {
					HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
					try (InputStream in = con.getInputStream()) {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						// disconnect runs after the stream is closed, even when reading fails.
						con.disconnect();
					}
				} catch (Exception e) {
					return;
				}
				if (bmp == null) return;
				post(new Runnable() {
					public void run() {
						setImageBitmap(bmp);
					}
				});
			}
		}).start();
	}
}
