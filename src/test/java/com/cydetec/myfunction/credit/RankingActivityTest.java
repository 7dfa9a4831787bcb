/*
 * Exercises the ranking screen across its three tabs: the top-three header, the user's own rank,
 * paging at the list's end, pull-to-refresh, switching between credit and hour ranking, a failed
 * request during paging, and recreation. The fixed screen qualifiers set the list height that
 * scrolling and the ten-row pages rely on. Helpers find each tab's fragment by its
 * FragmentPagerAdapter tag and wait on row counts that leave out the list footer. MyPage.offline
 * is used to fail a request, and the saved server property is put back afterwards.
 */
package com.cydetec.myfunction.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydetec.myfunction.MyPage;
import com.cydetec.view.MyRadioGroup;
import com.cydetec.view.PullableListView;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankingActivityTest {
	@Rule
	public Serving serving = new Serving();

	private RankingActivity activity;

	private void open() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_ranking);
		activity = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private View tab(int i) {
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.ranking_viewpager + ":" + i);
		// Null while the pager has not created that tab, so waits can poll before it exists.
		return fragment == null ? null : fragment.getView();
	}

	private PullableListView list(int i) {
		return (PullableListView) tab(i).findViewById(R.id.ranking_recycle);
	}

	private static int rows(ListView list) {
		// getCount includes the footer that holds the load state, so the footer is subtracted.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Rank and name of a row. */
	private static String row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row, so rows that are off screen can
		// be read too. The result holds rank, name, score and hours, joined by spaces.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.person_ranking)).getText() + " "
				+ ((TextView) row.findViewById(R.id.person_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.person_grade_show)).getText() + " "
				+ ((TextView) row.findViewById(R.id.ranking_class_hour)).getText();
	}

	private void loaded(final int i, final int count) throws Exception {
		// All three must hold at once: the tab exists, its row count matches, and its progress bar
		// is hidden.
		Serving.until(() -> tab(i) != null && rows(list(i)) == count
				&& tab(i).findViewById(R.id.ranking_progressbar).getVisibility() == View.GONE);
	}

	/** Scrolls the list to its end, as a finger would. */
	private static void scrollToEnd(ListView list) {
		// At most ten half-height scrolls, stopping once the last item, footer included, is
		// visible; the touch-scroll state reported afterwards lets the list run its end-of-list
		// handling.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		((PullableListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	/** Pulls the list down from its top. */
	private static void pullDown(View layout) {
		// All events share one timestamp. The finger goes down at y 10 and moves in 100-pixel
		// steps to 1210, a drag of 1200 pixels.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 110; y <= 1210; y += 100) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1210, 0));
	}

	@Test
	public void storeRegionAndCityWithTheirTopThree() throws Exception {
		open();
		loaded(0, 10);
		// Own rank 15 and the 52.5 credit match the figures on the my page.
		assertEquals("第15名", ((TextView) tab(0).findViewById(R.id.myself_ranking)).getText().toString());
		assertEquals("王晓明", ((TextView) tab(0).findViewById(R.id.myself_name)).getText().toString());
		assertEquals("52.5分", ((TextView) tab(0).findViewById(R.id.myself_grade_show)).getText().toString());
		assertEquals("1 郭涛 121分 129.9h", row(list(0), 0));
		assertEquals("郭涛 121分", text(R.id.ranking_frist_name) + " " + text(R.id.ranking_first_grade));
		assertEquals("周磊 114分", text(R.id.ranking_second_name) + " " + text(R.id.ranking_second_grade));
		assertEquals("朱杰 105分", text(R.id.ranking_thread_name) + " " + text(R.id.ranking_thread_grade));

		// Clicking id 257 shows tab 1. The header changes only once that tab's reply lands, hence
		// the wait on the second name.
		activity.findViewById(257).performClick();
		loaded(1, 10);
		Serving.until(() -> text(R.id.ranking_second_name).equals("彭浩然"));
		assertEquals("第22名", ((TextView) tab(1).findViewById(R.id.myself_ranking)).getText().toString());

		activity.findViewById(258).performClick();
		loaded(2, 10);
		Serving.until(() -> text(R.id.ranking_frist_name).equals("周晨阳"));
		// The header shows the raw 12500, while the row shows it in ten-thousands as 1.25万, and
		// hours the same way.
		assertEquals("12500分", text(R.id.ranking_first_grade));
		assertEquals("1 周晨阳 1.25万分 1.09万h", row(list(2), 0));
		assertEquals("第28名", ((TextView) tab(2).findViewById(R.id.myself_ranking)).getText().toString());
	}

	@Test
	public void aTabAddedLaterIsUncheckedWhenAnotherIsTapped() throws Exception {
		open();
		MyRadioGroup group = (MyRadioGroup) activity.findViewById(R.id.navigation_ranking_group);
		// setNumber adds a tab after those the activity built; clicking the first tab must still
		// uncheck it.
		group.setNumber(new String[] { "全国排名" });
		RadioButton added = (RadioButton) group.getChildAt(group.getChildCount() - 1);
		group.getChildAt(0).performClick();
		assertFalse(added.isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBlackAndWhiteAvatarIsShown() throws Exception {
		// A new TYPE_BYTE_GRAY image is all zeros, so its centre pixel reads back as black. Its
		// width of seven tells the loaded image apart from anything shown before.
		BufferedImage grey = new BufferedImage(7, 7, BufferedImage.TYPE_BYTE_GRAY);
		File face = File.createTempFile("face", ".png");
		face.deleteOnExit();
		ImageIO.write(grey, "png", face);
		// the fourth, whose face the top three don't load first
		serving.backend.find("creditStaff", "name", "孙勇").put("picUrl", face.toURI().toString());
		open();
		loaded(0, 10);
		final ImageView avatar = (ImageView) list(0).getChildAt(3).findViewById(R.id.person_image);
		Serving.until(() -> {
			// Each poll advances the main looper by 100 ms so that work posted by the image load
			// can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 7;
		});
		assertEquals(Color.BLACK, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(3, 3));
	}

	@Test
	public void theListPagesOnAtItsEnd() throws Exception {
		open();
		loaded(0, 10);
		scrollToEnd(list(0));
		// Each end scroll loads one more page of ten: 10, then 20, then the last 3 for a total of
		// 23.
		loaded(0, 20);
		assertEquals("11 陈敏 63分 41.3h", row(list(0), 10));
		scrollToEnd(list(0));
		loaded(0, 23);
		scrollToEnd(list(0));
		// A fourth end scroll finds nothing more: the toast appears and the count stays at 23.
		Serving.until(() -> "全部加载完啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(23, rows(list(0)));
	}

	@Test
	public void theEndComingAfterTheScreenIsLeft() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_ranking);
		ActivityController<RankingActivity> screen = Robolectric.buildActivity(RankingActivity.class, intent).setup();
		activity = screen.get();
		loaded(0, 10);
		scrollToEnd(list(0));
		loaded(0, 20);
		scrollToEnd(list(0));
		loaded(0, 23);
		scrollToEnd(list(0));
		final TextView state = (TextView) list(0).findViewById(R.id.loadstate_tv);
		// The screen is destroyed while the last end-of-list request may still be running, and the
		// footer state must still settle on the more string afterwards.
		screen.pause().stop().destroy();
		Serving.until(() -> state.getText().toString().equals(activity.getString(R.string.more)));
	}

	@Test
	public void creditsOrHours() throws Exception {
		open();
		loaded(0, 10);
		ViewGroup title = (ViewGroup) activity.findViewById(R.id.ranking_title);
		// The title's last child toggles between credit and hour ranking, and draining the looper
		// applies the new title text.
		title.getChildAt(title.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("学时排名", ((TextView) title.getChildAt(0)).getText().toString());
		Serving.until(() -> text(R.id.ranking_thread_name).equals("吴洋"));
		assertEquals("90.1h", text(R.id.ranking_thread_grade));
		assertEquals("第9名", ((TextView) tab(0).findViewById(R.id.myself_ranking)).getText().toString());
		// Index 8 is rank 9, the user's place when ranked by hours.
		assertEquals("9 王晓明 52.5分 55h", row(list(0), 8));

		title.getChildAt(title.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("学分排名", ((TextView) title.getChildAt(0)).getText().toString());
		Serving.until(() -> text(R.id.ranking_thread_name).equals("朱杰"));
		assertEquals("第15名", ((TextView) tab(0).findViewById(R.id.myself_ranking)).getText().toString());
	}

	@Test
	public void jumpsToOwnRankAndPagesBackFromIt() throws Exception {
		open();
		loaded(0, 10);
		// Jumping to the own rank loads the page starting at rank 11, so the user at rank 15 is
		// row 4 and drawn in self_red.
		tab(0).findViewById(R.id.my_grade_detail).performClick();
		Serving.until(() -> row(list(0), 0).startsWith("11 "));
		assertEquals(10, rows(list(0)));
		assertEquals("15 王晓明 52.5分 55h", row(list(0), 4));
		View own = list(0).getAdapter().getView(4, null, list(0)).findViewById(R.id.person_ranking);
		assertEquals(activity.getResources().getColor(R.color.self_red), ((TextView) own).getCurrentTextColor());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		String server = System.getProperty("app.server");
		// With the server cut off, a pull-down must fail with the connection toast.
		MyPage.offline();
		pullDown(tab(0).findViewById(R.id.ranking_refresh_swip));
		Serving.until(() -> "无法连接到服务器".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("app.server", server);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		pullDown(tab(0).findViewById(R.id.ranking_refresh_swip));
		// The successful pull brings in the page before, giving ranks 1 to 20, and paging on from
		// there reaches 23.
		loaded(0, 20);
		assertEquals("1 郭涛 121分 129.9h", row(list(0), 0));
		assertEquals("11 陈敏 63分 41.3h", row(list(0), 10));
		scrollToEnd(list(0));
		loaded(0, 23);
	}

	@Test
	public void aFailedLoadRollsBackOnlyThePageItMoved() throws Exception {
		open();
		loaded(0, 10);
		String server = System.getProperty("app.server");
		MyPage.offline();
		// The end scroll fails while offline. The next one must load ranks 11 to 20, showing that
		// the failed attempt did not move the page on.
		scrollToEnd(list(0));
		Serving.until(() -> "无法连接到服务器".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("app.server", server);
		scrollToEnd(list(0));
		loaded(0, 20);
		// The own-rank jump afterwards must still start at rank 11 with the user at row 4.
		tab(0).findViewById(R.id.my_grade_detail).performClick();
		Serving.until(() -> row(list(0), 0).startsWith("11 "));
		assertTrue(row(list(0), 4).startsWith("15 王晓明"));
	}

	@Test
	public void comesBackAfterARotation() throws Exception {
		Intent intent = new MyPage(serving, "20160001").credits().open(R.id.myself_learn_ranking);
		ActivityController<RankingActivity> screen = Robolectric.buildActivity(RankingActivity.class, intent).setup();
		activity = screen.get();
		loaded(0, 10);
		// recreate rebuilds the activity, and the first tab must reload its ten rows and the own
		// rank.
		activity = screen.recreate().get();
		loaded(0, 10);
		assertEquals("1 郭涛 121分 129.9h", row(list(0), 0));
		assertEquals("第15名", ((TextView) tab(0).findViewById(R.id.myself_ranking)).getText().toString());
	}

	@Test
	public void opensWithoutTheCreditReply() throws Exception {
		new MyPage(serving, "20160001").credits();
		String server = System.getProperty("app.server");
		// The page is reopened with the server cut off, so the credit reply never comes and the
		// ranking entry starts without a ranking extra.
		MyPage.offline();
		Intent intent = new MyPage().open(R.id.myself_learn_ranking);
		assertEquals(null, intent.getParcelableExtra("ranking"));
		System.setProperty("app.server", server);
		// With the server back, the screen must load its list without that extra.
		activity = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
		loaded(0, 10);
		assertEquals("1 郭涛 121分 129.9h", row(list(0), 0));
	}
}
