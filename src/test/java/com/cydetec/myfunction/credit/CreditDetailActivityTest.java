/*
 * Opens the credit detail screen with the Intent the my page starts for an employee, and checks
 * its year title, per-quarter record lists and detail popup against the seed data. Quarter pages
 * are FragmentPagerAdapter fragments looked up by tag. Each wait keys on a page's progress bar
 * going away, so the tests wait for the quarters already loading before they switch years. Years
 * are changed through the title bar's last child, which opens a popup of years starting at 2016.
 */
package com.cydetec.myfunction.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydetec.myfunction.MyPage;
import com.cydetec.utils.YearUtils;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class CreditDetailActivityTest {
	@Rule
	public Serving serving = new Serving();

	/**
	 * Set by each test before the helpers below are used, since they all read from it.
	 */
	private CreditDetailActivity activity;

	private String title() {
		// The year label is the title bar's first child.
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.credit_detail_title)).getChildAt(0)).getText().toString();
	}

	private View quarter(int i) {
		// FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, and there
		// is no such fragment until the pager creates that page.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
		return fragment.getView();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String name(RecyclerView list, int i) {
		// findViewHolderForAdapterPosition only finds rows that have been laid out, so callers
		// read rows after the list has been filled.
		return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.class_name)).getText().toString();
	}

	@Test
	public void comesBackAfterARotation() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_grade);
		ActivityController<CreditDetailActivity> screen = Robolectric.buildActivity(CreditDetailActivity.class, intent).setup();
		// recreate destroys and rebuilds the activity as a configuration change does, and the
		// title must again show the current year once quarter 0 reloads.
		activity = screen.recreate().get();
		Serving.until(() -> quarter(0) != null && quarter(0).findViewById(R.id.credit_fragment_progress).getVisibility() == View.GONE);
		assertEquals(YearUtils.getYear() + "", title());
	}

	@Test
	public void aYearThatFailsToLoadLeavesNoRowsOfTheOneBefore() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_grade);
		activity = Robolectric.buildActivity(CreditDetailActivity.class, intent).setup().get();
		// this year's first two quarters come back before another year is picked
		for (int q = 0; q < 2; q++) {
			final int n = q;
			Serving.until(() -> quarter(n) != null && quarter(n).findViewById(R.id.credit_fragment_progress).getVisibility() == View.GONE);
		}
		ViewGroup titleBar = (ViewGroup) activity.findViewById(R.id.credit_detail_title);
		titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
		Serving.until(() -> latestPopup() != null && latestPopup().isShowing());
		ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.popup_year_list);
		// Position 9 is 2025, counting from 2016. Its first quarter holds three records, so three
		// children mean the year has loaded.
		list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
		final RecyclerView rows = (RecyclerView) quarter(0).findViewById(R.id.credit_detail_listview);
		Serving.until(() -> rows.getChildCount() == 3);

		// From here on requests fail, so picking 2016 at position 0 brings up the no-data image
		// instead of rows.
		MyPage.offline();
		titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
		Serving.until(() -> latestPopup().isShowing());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Serving.until(() -> quarter(0).findViewById(R.id.no_web_show).getVisibility() == View.VISIBLE);
		// Draining the main looper lets any pending list update run before the rows are counted,
		// so leftover 2025 rows would be caught.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void quartersOfAYearPickedInTheTitleWithADetailPopup() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_grade);
		activity = Robolectric.buildActivity(CreditDetailActivity.class, intent).setup().get();
		assertEquals(YearUtils.getYear() + "", title());
		// the first two quarters load this year; their replies come before another year is picked
		for (int q = 0; q < 2; q++) {
			final int n = q;
			Serving.until(() -> quarter(n) != null && quarter(n).findViewById(R.id.credit_fragment_progress).getVisibility() == View.GONE);
		}

		ViewGroup titleBar = (ViewGroup) activity.findViewById(R.id.credit_detail_title);
		titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
		Serving.until(() -> latestPopup() != null);
		PopupWindow years = latestPopup();
		ListView list = (ListView) years.getContentView().findViewById(R.id.popup_year_list);
		assertEquals("2016", list.getAdapter().getItem(0));
		// There is one entry per year from 2016 through the current year, for example 11 entries
		// in 2026.
		assertEquals(YearUtils.getYear() - 2015, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
		assertEquals("2025", title());

		// Expected names per quarter of 2025. The third quarter is empty and must show the nodata
		// image instead of rows.
		String[][] quarters = { { "带看技巧", "一月晨会", "合同风险防范" }, { "搏学争霸春季赛", "客户维护" }, {}, { "税费计算", "年终晨会" } };
		for (int q = 0; q < 4; q++) {
			// The quarter tabs are reached through the view ids 256 to 259.
			activity.findViewById(256 + q).performClick();
			final int n = q;
			Serving.until(() -> quarter(n) != null && quarter(n).findViewById(R.id.credit_fragment_progress).getVisibility() == View.GONE);
			final RecyclerView rows = (RecyclerView) quarter(q).findViewById(R.id.credit_detail_listview);
			// The row count is awaited on its own rather than assumed to be complete when the
			// progress bar hides.
			Serving.until(() -> rows.getAdapter().getItemCount() == quarters[n].length);
			ImageView none = (ImageView) quarter(q).findViewById(R.id.no_web_show);
			assertEquals(quarters[q].length == 0 ? View.VISIBLE : View.GONE, none.getVisibility());
			for (int i = 0; i < quarters[q].length; i++) {
				assertEquals(quarters[q][i], name(rows, i));
			}
			if (quarters[q].length == 0) {
				assertEquals(R.drawable.nodata, shadowOf(none.getDrawable()).getCreatedFromResId());
			}
		}

		RecyclerView rows = (RecyclerView) quarter(3).findViewById(R.id.credit_detail_listview);
		// Tapping a row opens a popup with that record's name and date.
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		View popup = latestPopup().getContentView();
		assertEquals("税费计算", ((TextView) popup.findViewById(R.id.popup_class_name)).getText().toString());
		assertEquals("2025-10-09", ((TextView) popup.findViewById(R.id.popup_class_time)).getText().toString());
		// Dismissed so that the year popup, opened again next, is once more the latest one shown.
		latestPopup().dismiss();

		// another year picked while on the fourth quarter: the first quarter lists each of its records once
		titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
		Serving.until(() -> latestPopup().isShowing());
		// Position 10 is 2026.
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		assertEquals("2026", title());
		Serving.until(() -> quarter(0) != null
				&& ((RecyclerView) quarter(0).findViewById(R.id.credit_detail_listview)).getAdapter().getItemCount() >= 2);
		// The extra half second and the looper drain give a late second reply for quarter 0 time
		// to arrive; the count must still be exactly two, not each record twice.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		rows = (RecyclerView) quarter(0).findViewById(R.id.credit_detail_listview);
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("新政解读", name(rows, 0));
		assertEquals("搏学争霸冬季赛", name(rows, 1));
	}
}
