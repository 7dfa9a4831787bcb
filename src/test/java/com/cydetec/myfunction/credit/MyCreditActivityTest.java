/*
 * Checks the credit statistics screen reached from the my page: the four figure tiles, the
 * per-category list with each category's share of the total, the pager's page dots, and the rules
 * screen opened from the title. A second test cuts the server off after the Intent is taken, so
 * only the statistics request fails.
 */
package com.cydetec.myfunction.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetec.myfunction.MyPage;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class MyCreditActivityTest {
	@Rule
	public Serving serving = new Serving();

	/**
	 * Reads a label inside a given tile or row rather than searching the whole activity.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int dot(ViewGroup dots, int i) {
		// Identifies a dot's image by the drawable resource Robolectric recorded it was created
		// from.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void statisticsPieAndTheFiveCategoriesWithTheirShare() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_credit);
		final MyCreditActivity activity = Robolectric.buildActivity(MyCreditActivity.class, intent).setup().get();
		// The no_msg view going away marks the reply as shown.
		Serving.until(() -> activity.findViewById(R.id.no_msg).getVisibility() == View.GONE);
		int[] tiles = { R.id.learner_hour, R.id.learner_credit, R.id.ranking_store, R.id.ranking_city };
		String[][] shown = { { "55", "学习时长" }, { "52.5", "已获学分" }, { "15", "门店排名" }, { "28", "城市排名" } };
		for (int i = 0; i < tiles.length; i++) {
			View tile = activity.findViewById(tiles[i]);
			assertEquals(shown[i][0], text(tile, R.id.select_number));
			assertEquals(shown[i][1], text(tile, R.id.select_type));
		}
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.class_credit_hour);
		// Shares are of the 52.5 total and cut down to whole percents: 24 gives 45.7 and shows
		// 45%, and 12 gives 22.9 and shows 22%. The 0.5 category is under one percent and shows <
		// 1%.
		String[][] rows = { { "1 制式学分", "已获得24", "占比：  45%" }, { "2 选修学分", "已获得12", "占比：  22%" },
				{ "3 搏学学分", "已获得10", "占比：  19%" }, { "4 晨会学分", "已获得6", "占比：  11%" },
				{ "5 其他学分", "已获得0.5", "占比：  < 1%" } };
		assertEquals(rows.length, list.getAdapter().getItemCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			assertEquals(rows[i][0], text(row, R.id.class_type));
			assertEquals(rows[i][1], text(row, R.id.class_credit));
			assertEquals(rows[i][2], text(row, R.id.credit_percent));
		}

		// Moving the pager to page 1 must move the selected dot from the first to the second.
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.navigationgroup);
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals(R.drawable.navagation_false, dot(dots, 0));
		assertEquals(R.drawable.navigation_true, dot(dots, 1));

		ViewGroup title = (ViewGroup) activity.findViewById(R.id.titleview);
		title.getChildAt(title.getChildCount() - 1).performClick();
		Intent rules = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreditRuleActivity.class.getName(), rules.getComponent().getClassName());
		// Tapping the rule screen's second title child must finish that screen.
		CreditRuleActivity rule = Robolectric.buildActivity(CreditRuleActivity.class, rules).setup().get();
		((ViewGroup) rule.findViewById(R.id.titleview)).getChildAt(1).performClick();
		assertEquals(true, rule.isFinishing());
	}

	@Test
	public void withoutTheServerShowsTheOfflineImage() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_credit);
		// The server is cut off after open, so only the statistics request fails.
		MyPage.offline();
		final MyCreditActivity activity = Robolectric.buildActivity(MyCreditActivity.class, intent).setup().get();
		Serving.until(() -> activity.findViewById(R.id.no_msg_image).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.credit_progressbar).getVisibility());
		// Along with the offline image, the progress bar must be hidden and the connection-failure
		// toast shown.
		assertEquals("无法连接到服务器", ShadowToast.getTextOfLatestToast());
	}
}
