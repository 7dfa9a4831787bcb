/*
 * Tests the categories tab of the main screen, a list of top levels beside a grid of the chosen
 * level's groups and children, where each group title has a coloured point. It checks the point
 * colours, the level text colours, which screen a child opens, the retry views for a failed level
 * or sub-category request, and taps that overlap a load. Failures are made by removing categories
 * or a level's children from the served data before start, then putting them back before a retry.
 * Native graphics mode is needed because point draws a real view into a bitmap and reads a pixel.
 */
package com.cydetec.main.fragment;

import static com.cydetec.main.Screens.settle;
import static com.cydetec.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetec.classification.NewHouseActivity;
import com.cydetec.classification.SearchActivity;
import com.cydetec.main.ClassListActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.main.Screens;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassFragmentTest {
	@Rule
	public Serving serving = new Serving();
	private MainActivity main;
	private View page;
	private ListView levels;
	private RecyclerView grid;

	/** The main screen on its categories tab. */
	private void start() {
		Screens.login(serving.backend, "20160001");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.class_radio).performClick();
		// The fragments exist only once the tab click has set up the pager; the last ClassFragment
		// found gives the page.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ClassFragment) {
				page = fragment.getView();
			}
		}
		levels = (ListView) page.findViewById(R.id.list_level_1);
		grid = (RecyclerView) page.findViewById(R.id.recycleview);
	}

	/** Waits for the grid to show the text, and answers it. */
	private TextView shown(final String name) throws Exception {
		// Each poll lays out the grid first, since text finds only shown views and new rows are
		// not laid out until the looper runs.
		Serving.until(() -> {
			settle();
			return text(grid, name) != null;
		});
		return text(grid, name);
	}

	/** The colour the point beside the title is drawn in. */
	private int point(String title) throws Exception {
		View point = ((View) shown(title).getParent()).findViewById(R.id.point_color);
		// The view is drawn into a bitmap of its own size and the centre pixel read, so the test
		// checks the colour actually painted.
		Bitmap bitmap = Bitmap.createBitmap(point.getWidth(), point.getHeight(), Bitmap.Config.ARGB_8888);
		point.draw(new Canvas(bitmap));
		return bitmap.getPixel(point.getWidth() / 2, point.getHeight() / 2);
	}

	private int color(int id) {
		return ContextCompat.getColor(main, id);
	}

	@Test
	public void theLevelsAndTheGridOfTheChosenLevelWithItsColouredPoints() throws Exception {
		start();
		// Group titles are matched with the spacing the grid shows them in.
		assertEquals(color(R.color.bright_green), point("  沟  通   "));
		assertEquals(color(R.color.shallow_yellow), point("  时  间  管  理   "));
		assertEquals(3, levels.getCount());
		// The chosen level's text is drawn in main_color; after level 1 is chosen, level 0 turns
		// black.
		assertEquals(color(R.color.main_color), ((TextView) levels.getChildAt(0)).getCurrentTextColor());

		levels.performItemClick(levels.getChildAt(1), 1, 0);
		shown("住宅");
		assertEquals(color(R.color.bright1_blue), point("  销  售   "));
		assertNotNull(text(grid, "  新  房  频  道   "));
		assertEquals(color(R.color.black), ((TextView) levels.getChildAt(0)).getCurrentTextColor());
		// After 300 ms the navigation view has moved down by 56 dp; multiplying by density gives
		// pixels, and 0.5 allows for rounding.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(56f * main.getResources().getDisplayMetrics().density,
				page.findViewById(R.id.view_navigation).getTranslationY(), 0.5f);
	}

	@Test
	public void aChildOpensItsCourseListOrTheChannel() throws Exception {
		start();
		shown("商务礼仪").performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassListActivity.class.getName(), list.getComponent().getClassName());
		// intentname joins the group's name and the child's with an underscore, as in the list
		// screen's own test.
		assertEquals(2, list.getIntExtra("type", -1));
		assertEquals("商务礼仪", list.getStringExtra("name"));
		assertEquals("沟通_商务礼仪", list.getStringExtra("intentname"));

		// Children of the second level open NewHouseActivity with their name rather than a course
		// list.
		levels.performItemClick(levels.getChildAt(1), 1, 0);
		shown("住宅").performClick();
		Intent channel = shadowOf(main).getNextStartedActivity();
		assertEquals(NewHouseActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("住宅", channel.getStringExtra("name"));

		page.findViewById(R.id.group_title).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadsShowTheirRetryViews() throws Exception {
		// Without categories the level request fails; the removed array is kept to be put back
		// before the retry.
		JSONArray categories = (JSONArray) serving.backend.data.remove("categories");
		start();
		final View noData = page.findViewById(R.id.no_data);
		Serving.until(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("无法连接服务器，请检查网络 ", ShadowToast.getTextOfLatestToast());

		serving.backend.data.put("categories", categories);
		// The second level's children are taken away so its sub-category request fails, showing
		// relative_group and hiding the grid.
		Object children = categories.getJSONObject(1).remove("children");
		noData.performClick();
		shown("  沟  通   ");
		assertEquals(View.GONE, noData.getVisibility());

		final View retry = page.findViewById(R.id.relative_group);
		levels.performItemClick(levels.getChildAt(1), 1, 0);
		// The first level still loaded, so only the grid's retry view shows, not no_data.
		Serving.until(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		categories.getJSONObject(1).put("children", children);
		retry.performClick();
		shown("住宅");
		assertEquals(View.GONE, retry.getVisibility());
	}

	@Test
	public void aLevelTappedWhileTheLastOneLoadsShowsItsGrid() throws Exception {
		start();
		shown("  沟  通   ");
		// Level 2 is tapped before level 1's reply arrives; the grid must end up showing level 2's
		// children.
		levels.performItemClick(levels.getChildAt(1), 1, 0);
		levels.performItemClick(levels.getChildAt(2), 2, 0);
		shown("团队建设");
	}

	@Test
	public void aSubCategoryReplyWithoutItsListShowsTheRetryView() throws Exception {
		// The sub-category route answers with only a message and no list, which must lead to the
		// retry view like a failed request.
		serving.backend.route("/app/courseCate/getNextCateTagV4230.html", r -> new JSONObject().put("msg", "系统繁忙"));
		start();
		final View retry = page.findViewById(R.id.relative_group);
		Serving.until(() -> retry.getVisibility() == View.VISIBLE);
	}

	@Test
	public void retriesTappedTwiceListTheLevelsOnce() throws Exception {
		JSONArray categories = (JSONArray) serving.backend.data.remove("categories");
		start();
		final View noData = page.findViewById(R.id.no_data);
		Serving.until(() -> noData.getVisibility() == View.VISIBLE);
		serving.backend.data.put("categories", categories);
		noData.performClick();
		noData.performClick();
		shown("  沟  通   ");
		// Two taps on retry must fill the list once: after time for any second reply it still
		// holds three levels.
		Thread.sleep(300);
		Serving.until(() -> true);
		assertEquals(3, levels.getAdapter().getCount());
	}

	@Test
	public void aRetryThatFindsNoLevelsLeavesTheListEmpty() throws Exception {
		serving.backend.data.remove("categories");
		start();
		final View noData = page.findViewById(R.id.no_data);
		Serving.until(() -> noData.getVisibility() == View.VISIBLE);
		// An empty array makes the retry succeed, so no_data hides and the level list stays empty.
		serving.backend.data.put("categories", new JSONArray());
		noData.performClick();
		Serving.until(() -> noData.getVisibility() == View.GONE);
		assertEquals(0, levels.getAdapter().getCount());
	}
}
