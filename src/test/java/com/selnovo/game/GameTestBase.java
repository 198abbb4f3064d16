package com.selnovo.game;

import android.content.Context;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Starts the launcher on a save that the test seeds, as the other screens of the game would leave it. */
public abstract class GameTestBase {

	protected Context ctx;
	protected ActivityController<MainActivity> controller;
	protected MainActivity act;

	@Before
	public void setUpHost() {
		// Every data source opens as a 100 ms clip, so MediaPlayer.create works under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Skipped when start() never ran or when a test already destroyed the activity and set
		// controller to null.
		if (controller != null) controller.pause().stop().destroy();
	}

	protected void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
		// Runs the tasks that setup posted, so the first screen is fully shown.
		ShadowLooper.idleMainLooper();
	}

	/** Written by the recipe and zakka screens, which this project doesn't hold. */
	protected void seed(String key) {
		// Uses the same file name as PrefDAO, so the values are read as the save.
		ctx.getSharedPreferences("game", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
	}

	protected <T> T shown(String field) {
		// Reads a private field of the shown screen by reflection, so it breaks if the field is
		// renamed.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(act, "mView"), field);
	}

	protected void click(int id) {
		act.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the UI thread while the timer and loader threads work, until done or 5 s. */
	protected boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 50 rounds of 100 ms, which is 5 s. The result is the condition's value after the
		// last round.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return done.getAsBoolean();
	}

	protected boolean hasImage(int id) {
		return ((android.widget.ImageView)act.findViewById(id)).getDrawable() != null;
	}

	protected boolean visible(int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
