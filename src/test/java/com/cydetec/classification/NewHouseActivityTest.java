/*
 * Tests the channel screen NewHouseActivity, which lists the courses for a category label and has
 * a label popup, a type filter, a sort toggle and paging, all against the Serving backend. open
 * builds the screen with a name extra. courses waits until the list holds the given number of
 * course rows plus a footer row, with the expected title first. label and filter work the popups
 * through their lists and check boxes. Later tests show that a choice made while a page loads is
 * refused, and that the course's type decides which screen a tap opens.
 */
package com.cydetec.classification;

import static com.cydetec.main.Screens.row;
import static com.cydetec.main.Screens.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.QuareTo.integrate.SDK_WebApp;
import com.cydetec.classdetail.ClassDetailActivity;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class NewHouseActivityTest {
	@Rule
	public Serving serving = new Serving();
	/**
	 * screen and list are set by open and used by every helper below.
	 */
	private NewHouseActivity screen;
	private RecyclerView list;

	/** The channel as a category child opens it, at the child's label. */
	private void open(String name) {
		// The name extra is the child label's text; the first test shows the screen choosing the
		// matching father and son labels from it.
		screen = Robolectric.buildActivity(NewHouseActivity.class, new Intent().putExtra("name", name)).setup().get();
		list = (RecyclerView) screen.findViewById(R.id.recycle_newhouse);
	}

	/** Waits for count courses with the first titled first. */
	private void courses(final int count, final String first) throws Exception {
		// getItemCount includes the footer row, hence count + 1; title(0) scrolls to the first row
		// and reads it.
		Serving.until(() -> list.getAdapter().getItemCount() == count + 1 && first.equals(title(0)));
	}

	private String title(int position) {
		return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private View popup() {
		// Each call reads the latest popup, so after a click opens another popup the next lookup
		// finds that one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks a label in the label popup. */
	private void label(int father, int son) {
		// The father item is clicked before the son item, so the son list belongs to the chosen
		// father; each position is passed as both position and id.
		screen.findViewById(R.id.radio_son_label).performClick();
		((ListView) popup().findViewById(R.id.popup_newhouse_fatherlabel)).performItemClick(null, father, father);
		((ListView) popup().findViewById(R.id.popup_newhouse_sonlabel)).performItemClick(null, son, son);
	}

	/** Sets the course types in the filter popup and confirms. */
	private void filter(boolean... types) {
		screen.findViewById(R.id.radio_filtrate).performClick();
		ViewGroup boxes = (ViewGroup) popup().findViewById(R.id.newhouse_checkbox_group);
		// Boxes are set by their index in newhouse_checkbox_group; a shorter array leaves the
		// later boxes as they were.
		for (int i = 0; i < types.length; i++) {
			((CheckBox) boxes.getChildAt(i)).setChecked(types[i]);
		}
		popup().findViewById(R.id.popup_newhouse_sure).performClick();
	}

	@Test
	public void theChannelOpensAtTheChosenLabel() throws Exception {
		open("住宅");
		courses(8, "商务礼仪入门");
		assertEquals("住宅", text(R.id.tv_title_name));
		assertEquals("新房基础", text(R.id.radio_father_label));
		assertEquals("住宅", text(R.id.radio_son_label));
		// Row 8 is the footer after the eight courses, and its load_text is showing.
		assertEquals(View.VISIBLE, row(list, 8).findViewById(R.id.load_text).getVisibility());
	}

	@Test
	public void theLabelsPickAnotherCategoryAndTheFirstStandsForAll() throws Exception {
		open("住宅");
		courses(8, "商务礼仪入门");
		// Father 1, son 1 is another category: the title and the father label follow the pick,
		// with seven courses.
		label(1, 1);
		courses(7, "时间管理实战");
		assertEquals("案场管理", text(R.id.tv_title_name));
		assertEquals("新房进阶", text(R.id.radio_father_label));

		// Son 0 stands for the whole father label: the title takes the father's name and the first
		// page brings ten courses.
		label(0, 0);
		courses(10, "商务礼仪入门");
		assertEquals("新房基础", text(R.id.tv_title_name));
		assertEquals("全部", text(R.id.radio_son_label));
		// The first scroll brings the second page, 10 + 6 courses + 1 footer = 17 rows; the second
		// scroll finds no more, and the footer swaps load_more for load_text.
		scrollToEnd(list);
		Serving.until(() -> list.getAdapter().getItemCount() == 17);
		scrollToEnd(list);
		Serving.until(() -> row(list, 16).findViewById(R.id.load_text).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 16).findViewById(R.id.load_more).getVisibility());
	}

	@Test
	public void theTypeFilterKeepsTheCheckedTypes() throws Exception {
		open("住宅");
		courses(8, "商务礼仪入门");
		// With only the third type checked, one course remains; with the first two checked, seven
		// remain; with none checked, all eight show again, as with no filter.
		filter(false, false, true);
		courses(1, "服务礼仪");
		filter(true, true, false);
		courses(7, "商务礼仪入门");
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.type).getVisibility()); // offline
		filter(false, false, false);
		courses(8, "商务礼仪入门");
	}

	@Test
	public void theSortGoesThroughMostLearnedNewestAndAll() throws Exception {
		open("住宅");
		courses(8, "商务礼仪入门");
		// The first tap moves the sort on. The second tap comes while that list loads and is
		// refused with a toast, so the order stays until its eight courses arrive. The image also
		// moves the sort on, and a last tap on the text brings back the first order.
		screen.findViewById(R.id.text_change_name).performClick();
		assertEquals("最热", text(R.id.text_change_name));
		screen.findViewById(R.id.text_change_name).performClick();
		assertEquals("正在加载", ShadowToast.getTextOfLatestToast());
		courses(8, "税费计算");
		screen.findViewById(R.id.newhouse_change_img).performClick();
		assertEquals("最新", text(R.id.text_change_name));
		courses(8, "住宅户型解读");
		screen.findViewById(R.id.text_change_name).performClick();
		assertEquals("综合", text(R.id.text_change_name));
		courses(8, "商务礼仪入门");
	}

	@Test
	public void anUnreachableListIsRetriedFromItsPicture() throws Exception {
		// With courses removed, every list request fails; the array is kept so it can be put back.
		JSONArray courses = (JSONArray) serving.backend.data.remove("courses");
		open("住宅");
		final View noData = screen.findViewById(R.id.newhouse_no_data);
		Serving.until(() -> noData.getVisibility() == View.VISIBLE);
		// The no-data view shows the network picture, and a tap on it retries.
		assertEquals(R.drawable.internet, shadowOf(((ImageView) screen.findViewById(R.id.newhouse_img_no_data)).getDrawable()).getCreatedFromResId());
		assertEquals("无法连接服务器，请检查网络 ", ShadowToast.getTextOfLatestToast());
		serving.backend.data.put("courses", courses);
		noData.performClick();
		// the failure put back the label of before the first success (none), so the whole channel comes
		courses(10, "商务礼仪入门");
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void aCourseOpensWhereTheChannelsRuleLeads() throws Exception {
		open("商业地产");
		courses(8, "高效沟通十讲");
		row(list, 0).performClick(); // free video
		// A free video course opens ClassDetailActivity with its course id.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("courseId"));
		row(list, 1).performClick(); // offline
		// Only the part of the url before the first & is compared.
		assertEquals("offlinePrograms2.html?courseId=106", page().split("&")[0]);
		row(list, 2).performClick(); // free audio: the channel sends only free videos to the detail screen
		assertEquals("onlineCourses.html?courseId=110", page().split("&")[0]);
		row(list, 6).performClick(); // free (type 10)
		assertEquals("126", shadowOf(screen).getNextStartedActivity().getStringExtra("courseId"));
	}

	private String page() {
		// Checks that the next started screen is the web page activity and returns its url; if
		// nothing was started, the intent is null and this throws.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SDK_WebApp.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	@Test
	public void aLabelOrFilterPickedWhileMoreLoadsIsRefused() throws Exception {
		open("住宅");
		courses(8, "商务礼仪入门");
		label(0, 0);
		courses(10, "商务礼仪入门");
		list.scrollBy(0, 100000); // the end comes into sight: page 2 is asked for, its reply not yet taken
		// Both the label pick and the filter made while page 2 loads are refused: the list still
		// grows to the 17 rows of the earlier choice, with the same title and first course.
		label(1, 1);
		assertEquals("正在加载", ShadowToast.getTextOfLatestToast());
		filter(false, false, true);
		Serving.until(() -> list.getAdapter().getItemCount() == 17);
		assertEquals("新房基础", text(R.id.tv_title_name));
		assertEquals("商务礼仪入门", title(0));
	}
}
