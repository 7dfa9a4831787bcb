/*
 * Tests SearchActivity against the Serving backend. With no key the list shows recently viewed
 * courses; a key sent from the keyboard lists results under a count row with the key highlighted;
 * results page until the end. open builds the screen and waits for its first load to hide the
 * progress bar, because the screen takes no search before then; head waits for row 0, a plain
 * TextView, to show the expected text. pictured checks the no-data view's picture and message
 * together. A search sent while a page loads is refused, and a tap on a result opens either the
 * detail screen or a web page, by the course's kind.
 */
package com.cydetec.classification;

import static com.cydetec.main.Screens.drag;
import static com.cydetec.main.Screens.row;
import static com.cydetec.main.Screens.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuareTo.integrate.SDK_WebApp;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.main.Screens;
import com.torneza.ljabc.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	@Rule
	public Serving serving = new Serving();
	private SearchActivity screen;
	private RecyclerView list;

	/** Opens the screen and waits for its first load, in flight until then, when the screen takes no search. */
	private void open() throws Exception {
		// Built with no intent, so the first load has no key.
		screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		list = (RecyclerView) screen.findViewById(R.id.class_list_recycle);
		Serving.until(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
	}

	/** Types the key and sends it from the keyboard. */
	private void search(String key) {
		EditText input = (EditText) screen.findViewById(R.id.et_input);
		input.setText(key);
		// The send action goes through the EditText's editor action handling, as the keyboard's
		// send key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	/** Waits for the head row to read text. */
	private void head(final String text) throws Exception {
		// Row 0 is itself a TextView, the head of the list.
		Serving.until(() -> list.getAdapter().getItemCount() > 0
				&& text.equals(((TextView) row(list, 0)).getText().toString()));
	}

	private String title(int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
	}

	private boolean pictured(int drawable, int message) {
		Drawable picture = ((ImageView) screen.findViewById(R.id.image_no_data)).getDrawable();
		// A message of 0 skips the text check, so only the picture is compared.
		return screen.findViewById(R.id.no_data).getVisibility() == View.VISIBLE
				&& picture != null && shadowOf(picture).getCreatedFromResId() == drawable
				&& (message == 0 || screen.getString(message).equals(((TextView) screen.findViewById(R.id.tv_msg)).getText().toString()));
	}

	@Test
	public void withNoKeyItShowsTheCoursesLastViewed() throws Exception {
		String sessionId = Screens.login(serving.backend, "20160001");
		open();
		// A new user has viewed nothing, so the head row says so and the no-data view shows the
		// book picture with the learn_now text.
		head("最近没有看过课程");
		Serving.until(() -> pictured(R.drawable.search_book, R.string.learn_now));

		// a play record of a course reaches the server from the next start of the main screen
		screen.getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit().putBoolean("hasRecoder", true)
				.putString("recorder", new JSONObject().put("sessionId", sessionId).put("courseId", "103").toString()).commit();
		// Starting MainActivity sends the stored play record; the wait checks that hasRecoder has
		// been cleared.
		Robolectric.buildActivity(MainActivity.class).setup();
		Serving.until(() -> !screen.getSharedPreferences("LJabc", Context.MODE_PRIVATE).getBoolean("hasRecoder", true));
		// and a course's detail is opened
		Robolectric.buildActivity(ClassDetailActivity.class, new Intent().putExtra("type", "2").putExtra("courseId", "110")).setup();
		// Opening course 110's detail puts it at the head of the user's viewed list on the server.
		Serving.until(() -> "110".equals(serving.backend.user(sessionId).getJSONArray("viewed").getString(0)));
		// A fresh screen is opened so that its first load fetches the updated list.
		open();
		head("最近看过的课程");
		// The most recently viewed course, 110, is at row 1, and the course from the play record
		// is at row 2.
		assertEquals("商业地产投资", title(1));
		assertEquals("时间管理实战", title(2));
		assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void aKeyFindsCoursesWithTheCountAndTheKeyHighlighted() throws Exception {
		Screens.login(serving.backend, "20160001");
		open();
		search("礼仪");
		head("共有2条搜索结果");
		Spanned count = (Spanned) ((TextView) row(list, 0)).getText();
		// The count row has exactly one colour span.
		assertEquals(1, count.getSpans(0, count.length(), ForegroundColorSpan.class).length);
		assertEquals("商务礼仪入门", title(1));
		Spanned title = (Spanned) ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText();
		ForegroundColorSpan key = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
		// The two-character key is coloured from index 2 to 4 of the title, where it occurs.
		assertEquals(2, title.getSpanStart(key));
		assertEquals(4, title.getSpanEnd(key));
		// The price is shown with two decimals.
		assertEquals("价格：￥99.00", ((TextView) row(list, 1).findViewById(R.id.tv_money)).getText().toString());
		assertEquals("服务礼仪", title(2));
	}

	@Test
	public void resultsPageToTheEnd() throws Exception {
		Screens.login(serving.backend, "20160001");
		open();
		search("要点");
		head("共有30条搜索结果");
		// the end reached twice before the next page has come asks for it once
		row(list, 9);
		// row(list, 9) first scrolls the list to its tenth row, near the end of the first page.
		drag(list);
		drag(list);
		// Sixteen results plus the head row and the footer make 18. The sleep and a condition that
		// holds at once give any second request time to land; the count staying at 18 shows only
		// one was sent.
		Serving.until(() -> list.getAdapter().getItemCount() == 18);
		Thread.sleep(300);
		Serving.until(() -> true);
		assertEquals(18, list.getAdapter().getItemCount());
		// Each scroll to the end brings the next page, to 24 and then 30 results; shown + 2 adds
		// the head row and the footer, so 30 results make 32 rows and the footer is row 31.
		for (final int shown : new int[] { 24, 30 }) {
			scrollToEnd(list);
			Serving.until(() -> list.getAdapter().getItemCount() == shown + 2);
		}
		View foot = row(list, 31);
		assertEquals(View.VISIBLE, foot.findViewById(R.id.load_text).getVisibility());
		assertEquals(View.GONE, foot.findViewById(R.id.load_more).getVisibility());
	}

	@Test
	public void nothingFound() throws Exception {
		Screens.login(serving.backend, "20160001");
		open();
		search("没有这门课");
		head("共有0条搜索结果");
		// Zero results bring the nothing-found picture and the no_search message.
		Serving.until(() -> pictured(R.drawable.search_nth, R.string.no_search));
	}

	@Test
	public void anUnreachableSearchIsRetriedFromItsPicture() throws Exception {
		open(); // no session yet
		// Without a session the first load fails and shows the broken-network picture; its message
		// is not checked.
		Serving.until(() -> pictured(R.drawable.cl_brokennetwork, 0));
		assertEquals("无法连接服务器，请检查网络 ", ShadowToast.getTextOfLatestToast());
		Screens.login(serving.backend, "20160001");
		// After login, a tap on the no-data view retries the load with no key.
		screen.findViewById(R.id.no_data).performClick();
		head("最近没有看过课程");
	}

	@Test
	public void aCourseOpensWhereItsKindLeads() throws Exception {
		Screens.login(serving.backend, "20160001");
		open();
		search("房");
		head("共有3条搜索结果");
		row(list, 1).performClick(); // paid audio
		// Paid audio, offline and live courses all open the web page screen; only the page and
		// courseId part of the url is compared.
		assertEquals("onlineCourses.html?courseId=118", page(next()).split("&")[0]);
		row(list, 2).performClick(); // offline
		assertEquals("offlinePrograms2.html?courseId=127", page(next()).split("&")[0]);
		row(list, 3).performClick(); // live
		assertEquals("onlineCourses.html?courseId=128", page(next()).split("&")[0]);
		search("时间管理");
		head("共有1条搜索结果");
		row(list, 1).performClick(); // free audio
		// A free audio course found by search opens the detail screen, where the channel screen
		// sends only free videos.
		Intent detail = next();
		assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("courseId"));
	}

	private Intent next() {
		// Takes the next started intent off the shadow's queue, so each call sees the next start.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String page(Intent intent) {
		assertEquals(SDK_WebApp.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	@Test
	public void aSearchSentWhileAPageLoadsIsRefused() throws Exception {
		Screens.login(serving.backend, "20160001");
		open();
		search("要点");
		head("共有30条搜索结果");
		row(list, 9);
		list.smoothScrollBy(0, 1); // the list comes to rest at its end: page 2 is asked for, its reply not yet taken
		// stopScroll ends the scroll at once, so no more scroll events come before the search.
		list.stopScroll();
		search("礼仪");
		// The search sent during page 2's load is refused; once that page is in, with 18 rows, the
		// same search goes through.
		assertEquals("正在加载", ShadowToast.getTextOfLatestToast());
		Serving.until(() -> list.getAdapter().getItemCount() == 18);
		search("礼仪");
		head("共有2条搜索结果");
	}
}
