/*
 * Checks the shop top screen on new and seeded saves: the money label, the slot images, which
 * background players run, the selling of old bentos over time, pause and resume, both buttons, and
 * the ad icon download. Slots are seeded in the packed time*1000+id format, and shown() reads
 * fields of the current screen by reflection.
 */
package com.selnovo.game.view.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovo.game.GameTestBase;
import com.selnovo.game.MainActivity;
import com.selnovo.game.R;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.img.UrlImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class ShopTopViewTest extends GameTestBase {

	/**
	 * This is computed once when the class loads, as a time 61 seconds before that moment, so it
	 * is at least that old in every test.
	 */
	private static final long LONG_AGO = System.currentTimeMillis() - 61000L;

	private String money() {
		return ((TextView)act.findViewById(R.id.money_label)).getText().toString();
	}

	private boolean playing(String player) {
		return this.<MediaPlayer>shown(player).isPlaying();
	}

	@Test
	public void launcherStartsTopScreenOnNewSave() {
		// Resolves the activity the manifest launches, so the test fails if the launcher entry
		// points somewhere else.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		act = controller.get();

		assertEquals("0円", money());
		assertTrue(playing("mBgm"));
		assertTrue(hasImage(R.id.help_button) && hasImage(R.id.make_button));
		assertTrue(act.findViewById(R.id.ad_icon_5) instanceof UrlImageView);
		assertNotNull(Sound.ekibenSold);
	}

	@Test
	public void storedSlotsShowTheirBentoAndTeppanMusicFollowsThem() {
		long now = System.currentTimeMillis();
		PrefDAO.setMoney(ctx, 12345);
		PrefDAO.setSalingProduct(ctx, 0, now * 1000 + 5);
		PrefDAO.setSalingTeppan(ctx, 0, now * 1000 + 2);
		start();

		// 12345 must appear with a thousands comma.
		assertEquals("12,345円", money());
		// Slot 0 of each row maps to its _1 image view; slots never set show nothing.
		assertTrue(hasImage(R.id.ekiben_1) && hasImage(R.id.teppan_1));
		assertFalse(hasImage(R.id.ekiben_2) || hasImage(R.id.teppan_2) || hasImage(R.id.sumibi_1));
		assertTrue(playing("mBgmTeppan"));
		assertFalse(playing("mBgmSumibi"));
	}

	@Test
	public void oldBentoSellOnTheNextTickAndTheRowMovesUp() throws Exception {
		start();
		ViewGroup container = (ViewGroup)((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
		List<Object> dropped = new ArrayList<>();
		// Records the tag of each view added to the container after start, so the views added by
		// the sale can be counted.
		container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				dropped.add(child.getTag());
			}
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// Put out while the screen is shown: two stood too long, one is fresh.
		long fresh = System.currentTimeMillis() * 1000 + 5;
		PrefDAO.setMoney(ctx, 100);
		// The slots are written after start, so only the screen's periodic check can pick them up.
		PrefDAO.setSalingProduct(ctx, 0, LONG_AGO * 1000 + 2);
		PrefDAO.setSalingProduct(ctx, 1, fresh);
		PrefDAO.setSalingTeppan(ctx, 0, LONG_AGO * 1000 + 1);

		// Waits up to 5 s for the money to change, then expects the prices of bento 2 (900) and
		// bento 1 (1500) to be added.
		assertTrue(waitFor(() -> PrefDAO.getMoney(ctx) != 100));
		assertEquals(100 + 900 + 1500, PrefDAO.getMoney(ctx));
		assertEquals("2,500円", money());
		// The fresh bento moves up from slot 1 to slot 0, and slot 1 becomes empty.
		assertEquals(fresh, PrefDAO.getSalingProduct(ctx, 0));
		assertEquals(-1L, PrefDAO.getSalingProduct(ctx, 1));
		assertEquals(-1L, PrefDAO.getSalingTeppan(ctx, 0));
		assertTrue(hasImage(R.id.ekiben_1));
		assertFalse(hasImage(R.id.ekiben_2) || hasImage(R.id.teppan_1));
		assertFalse(playing("mBgmTeppan"));
		assertNotEquals("started", State.PREPARED, shadowOf(Sound.ekibenSold).getState());
		// Two views were added during the sale, and the first one has a tag starting with coin.
		assertEquals(2, dropped.size());
		assertTrue(dropped.get(0).toString().startsWith("coin"));
	}

	@Test
	public void nothingSellsWhilePausedAndAllRestartsOnResume() throws Exception {
		start();
		controller.pause();
		assertFalse(playing("mBgm"));
		PrefDAO.setMoney(ctx, 100);
		PrefDAO.setSalingSumibi(ctx, 0, LONG_AGO * 1000 + 3);

		// After 1.5 s with the UI thread run, the money and the sumibi image must still be
		// unchanged while the screen is paused.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(100, PrefDAO.getMoney(ctx));
		assertFalse(hasImage(R.id.sumibi_1));

		controller.resume();
		assertTrue(playing("mBgm") && playing("mBgmSumibi") && hasImage(R.id.sumibi_1));
		// Once resumed, the old bento sells: 100 + 800 = 900, so bento 3 is expected to cost 800.
		assertTrue(waitFor(() -> PrefDAO.getMoney(ctx) == 900));
	}

	@Test
	public void helpButtonShowsTheHelpText() {
		start();
		click(R.id.help_button);
		assertEquals(act.getString(R.string.HELP_SHOP_TOP),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void makeButtonOpensTheMakeScreen() {
		start();
		click(R.id.make_button);
		assertNotNull(act.findViewById(R.id.listview));
		assertNull(act.findViewById(R.id.money_label));
	}

	@Test
	public void adIconShowsTheServedImageAndKeepsItWhenNothingAnswers() throws Exception {
		start();
		UrlImageView icon = act.findViewById(R.id.ad_icon_1);
		assertNull(icon.getDrawable());

		byte[] png;
		try (InputStream in = ctx.getResources().openRawResource(R.drawable.ekiben_1)) {
			png = in.readAllBytes();
		}
		// Port 0 lets the system pick a free port, which getAddress reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/1.png";
		try {
			icon.setImageUrl(url);
			assertTrue(waitFor(() -> icon.getDrawable() != null));
			// The drawable must be the decoded served image, which the test checks by its width.
			assertEquals(150, icon.getDrawable().getIntrinsicWidth());
		} finally {
			// Stopping the server before the second load makes that connection fail.
			server.stop(0);
		}

		Drawable shown = icon.getDrawable();
		icon.setImageUrl(url);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// The failed download leaves the same drawable instance in place.
		assertSame(shown, icon.getDrawable());
	}
}
