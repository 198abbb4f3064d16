/*
 * Drives the make screen on a seeded save: bentos 1 to 5 are marked created, and ingredients 1 to
 * 6 are held at five each except ingredient 4, which is at zero. Each test opens the top screen
 * and presses make. It then checks the ids listed on each tab, the capacity label, the row text,
 * and what a tap writes to the save.
 */
package com.selnovo.game.view.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovo.game.GameTestBase;
import com.selnovo.game.R;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class ShopMakeViewTest extends GameTestBase {

	/** Bento 7, put out now: it doesn't sell while the top screen is shown. */
	private static final long FRESH = System.currentTimeMillis() * 1000 + 7;

	@Before
	public void seedSave() {
		// Bento 1, 2 (teppan), 3 (sumibi), 4 and 5 (type 3) are created; ingredient 4 is used up.
		for (int id = 1; id <= 5; id++) seed("ekiben_created_" + id);
		for (int id = 1; id <= 6; id++) PrefDAO.setSyokuzaiAmount(ctx, id, id == 4 ? 0 : 5);
	}

	private void openMake() {
		start();
		click(R.id.make_button);
	}

	private List<Integer> listed() {
		ListAdapter adapter = ((ListView)act.findViewById(R.id.listview)).getAdapter();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) ids.add((Integer)adapter.getItem(i));
		return ids;
	}

	/**
	 * The position is a child index, which matches the adapter position only while the list is not
	 * scrolled.
	 */
	private View row(int position) {
		return ((ListView)act.findViewById(R.id.listview)).getChildAt(position);
	}

	private void tap(int position) {
		row(position).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(View parent, int id) {
		return ((TextView)parent.findViewById(id)).getText().toString();
	}

	private String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void opensOnTab1WithCreatedBentoCheapestFirst() {
		openMake();
		// Tab 1 holds bentos 2 and 1 in that order. Bento 2 costs 900 and needs ingredients 1 and
		// 3.
		assertEquals(Arrays.asList(2, 1), listed());
		assertEquals("牛焼肉弁当", text(row(0), R.id.ekiben_name));
		assertEquals("900円", text(row(0), R.id.ekiben_price));
		assertEquals("食材1 × 5  食材3 × 5", text(row(0), R.id.ekiben_syokuzai));
		assertEquals("3", text(act.getWindow().getDecorView(), R.id.capacity_label));
		assertFalse(visible(R.id.no_item_label));
		assertTrue(hasImage(R.id.title_bar_shop_make) && hasImage(R.id.exit_button));
		WebView ad = act.findViewById(R.id.webview_shop_make);
		// The ad WebView must have been loaded with the ad03 string through loadDataWithBaseURL.
		assertEquals(act.getString(R.string.ad03), shadowOf(ad).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void nextAndPrevWrapThroughTheSixTabs() {
		openMake();
		// Prev from tab 1 wraps around to tab 6, which the seed leaves empty, so the no-item label
		// shows.
		click(R.id.prev_button);
		assertTrue(listed().isEmpty() && visible(R.id.no_item_label));
		click(R.id.next_button);
		assertEquals(Arrays.asList(2, 1), listed());
		click(R.id.next_button);
		assertEquals(Arrays.asList(3), listed());
		click(R.id.next_button);
		assertEquals(Arrays.asList(5, 4), listed());
		assertFalse(visible(R.id.no_item_label));
		// Three more nexts reach tab 6, and one more wraps back to tab 1.
		for (int i = 0; i < 3; i++) click(R.id.next_button);
		assertTrue(listed().isEmpty());
		click(R.id.next_button);
		assertEquals(Arrays.asList(2, 1), listed());
	}

	@Test
	public void tapSpendsIngredientsAndTakesTheFirstFreeSlotOfItsRow() {
		PrefDAO.setSalingTeppan(ctx, 0, FRESH);
		openMake();
		// One teppan slot in use drops the label from 3 to 2.
		assertEquals("2", text(act.getWindow().getDecorView(), R.id.capacity_label));
		tap(0);
		assertNotEquals("cooking sound", State.PREPARED, shadowOf(Sound.cookSonomama).getState());
		assertEquals(4, PrefDAO.getSyokuzaiAmount(ctx, 1));
		assertEquals(4, PrefDAO.getSyokuzaiAmount(ctx, 3));
		assertEquals(5, PrefDAO.getSyokuzaiAmount(ctx, 2));
		// Slot 0 is taken by FRESH, so bento 2 goes into slot 1, the first free one; % 1000 keeps
		// only the id.
		assertEquals(2L, PrefDAO.getSalingTeppan(ctx, 1) % 1000);
		assertEquals(-1L, PrefDAO.getSalingProduct(ctx, 0));
		assertEquals("1", text(act.getWindow().getDecorView(), R.id.capacity_label));
		assertEquals("食材1 × 4  食材3 × 4", text(row(0), R.id.ekiben_syokuzai));

		click(R.id.next_button);
		click(R.id.next_button);
		tap(0);
		// Bento 5 on tab 3 goes into the plain row, whose label then reads 5 - 1 = 4.
		assertEquals(5L, PrefDAO.getSalingProduct(ctx, 0) % 1000);
		assertEquals("4", text(act.getWindow().getDecorView(), R.id.capacity_label));
	}

	@Test
	public void anIngredientListedTwiceCostsOneUnit() {
		// This is the list ProductCSV keeps, so adding to it changes bento 2's recipe to [1, 3, 1]
		// for the app as well. The finally block removes the entry again.
		List<Integer> recipe = ProductCSV.getInstance(ctx).get(2).getRecipeSyokuzai();
		recipe.add(1);
		try {
			PrefDAO.setSyokuzaiAmount(ctx, 1, 1);
			openMake();
			tap(0);
			assertEquals(2L, PrefDAO.getSalingTeppan(ctx, 0) % 1000);
			// Holding one of ingredient 1 is enough, and it drops to 0 rather than -1, so a
			// repeated id costs one unit.
			assertEquals(0, PrefDAO.getSyokuzaiAmount(ctx, 1));
			assertEquals(4, PrefDAO.getSyokuzaiAmount(ctx, 3));
		} finally {
			recipe.remove(recipe.size() - 1);
		}
	}

	@Test
	public void tapWithAnIngredientMissingSpendsAndPlacesNothing() {
		openMake();
		click(R.id.next_button);
		tap(0);
		assertEquals(act.getString(R.string.MSG_SYOKUZAI_NOT_ENOUGH), dialog());
		// Ingredient 3 keeps all 5, so nothing is spent when any ingredient is short.
		assertEquals(5, PrefDAO.getSyokuzaiAmount(ctx, 3));
		assertEquals(-1L, PrefDAO.getSalingSumibi(ctx, 0));
		assertEquals("3", text(act.getWindow().getDecorView(), R.id.capacity_label));
	}

	@Test
	public void tapWithTheRowFullNamesTheRowsThatHaveRoom() {
		// All three teppan slots and all five plain slots are filled, while sumibi still has room.
		for (int i = 0; i < 3; i++) PrefDAO.setSalingTeppan(ctx, i, FRESH);
		for (int i = 0; i < 5; i++) PrefDAO.setSalingProduct(ctx, i, FRESH);
		openMake();
		tap(0);
		assertEquals(act.getString(R.string.MSG_PRODUCT_SELLING_MAX_TEPPAN) + "\n"
				+ act.getString(R.string.MSG_PRODUCT_SELLING_MORE_SUMIBI), dialog());
		assertEquals(5, PrefDAO.getSyokuzaiAmount(ctx, 1));
		assertEquals(-1L, PrefDAO.getSalingTeppan(ctx, 3));
	}

	@Test
	public void capacityGrowsWithEachZakka() {
		// Label pairs for tab 1 and tab 3 with 0, 1 and 2 zakka held: each zakka adds 2 and 6.
		String[][] expected = {{"3", "5"}, {"5", "11"}, {"7", "17"}};
		for (int held = 0; held < 3; held++) {
			// Zakka keys build up over the passes: the second pass holds zakka 1, and the third
			// holds zakka 1 and 2.
			if (held > 0) seed("zakka_" + held);
			openMake();
			assertEquals(expected[held][0], text(act.getWindow().getDecorView(), R.id.capacity_label));
			click(R.id.next_button);
			click(R.id.next_button);
			assertEquals(expected[held][1], text(act.getWindow().getDecorView(), R.id.capacity_label));
			// Each pass starts a new activity. controller is set to null afterwards so tearDown
			// does not destroy the last one a second time.
			controller.pause().stop().destroy();
		}
		controller = null;
	}

	@Test
	public void backShowsTheTopScreenWithWhatWasPlacedAndTheSaveKeepsIt() {
		openMake();
		tap(0);
		click(R.id.exit_button);
		assertNull(act.findViewById(R.id.listview));
		assertTrue(hasImage(R.id.teppan_1));
		assertFalse(hasImage(R.id.teppan_2));

		controller.pause().stop().destroy();
		// After a restart only the save is left, so teppan_1 still shows bento 2.
		start();
		assertTrue(hasImage(R.id.teppan_1));
	}
}
