/*
 * Tests the chat, detail and slides tabs of the live screen. Each screen is started through
 * TVShowActivityTest.start for user 20160001 and a course id, and the Serving backend's data and
 * routes are edited before or during a test. Touches are sent as dispatched MotionEvents followed
 * by settle, which moves the main looper's clock on by two seconds so that scrolls, flings and
 * posted replies finish. Rows are read by binding fresh view holders or views from the adapters
 * rather than from what is on screen. Cleanup goes through TVShowActivityTest's static list, so
 * every screen made by open is destroyed even when a test fails.
 */
package com.cydetec.showview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetec.showview.TVShowActivity;
import com.cydetec.showview.TVShowActivityTest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTabsTest {
	@Rule
	public Serving serving = new Serving();

	private ActivityController<TVShowActivity> screen;

	@After
	public void close() {
		// The list of opened screens is static, so a new TVShowActivityTest instance also destroys
		// the screens this class started.
		new TVShowActivityTest().close();
	}

	private TVShowActivity open(String courseId) throws Exception {
		screen = TVShowActivityTest.start(serving, "20160001", courseId);
		// The chat list and its adapter only exist once the tabs are built, so open waits for both
		// before returning.
		Serving.until(() -> {
			RecyclerView chat = (RecyclerView) screen.get().findViewById(R.id.chat_recycle_show);
			return chat != null && chat.getAdapter() != null;
		});
		return screen.get();
	}

	private static void settle() {
		// Moves the main looper's clock two seconds and runs everything due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** "name|content" of the chat row at position i, as the list shows it. */
	private static String row(RecyclerView list, int i) {
		RecyclerView.Adapter adapter = list.getAdapter();
		// Creates and binds a holder for position i off screen, so any row can be read, such as
		// position 8 before it is scrolled into view.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
		adapter.bindViewHolder(holder, i);
		return ((TextView) holder.itemView.findViewById(R.id.person_name_show)).getText() + "|"
				+ ((TextView) holder.itemView.findViewById(R.id.person_chat_content)).getText();
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Sends ten moves, 10 ms apart, along a straight line. For example, from 50 to 600, step 5
		// is at y 325. The up follows at 120 ms.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		settle();
	}

	/**
	 * Taps the slides tab once the slides that the page fetched when it was made are shown, and waits
	 * for the fetch that the tap starts again, whose reply turns the list back to the first slide.
	 */
	private static ListView showSlides(TVShowActivity a) throws Exception {
		final ListView slides = (ListView) a.findViewById(R.id.listview_doc);
		// The row count is the highest slide number plus two, so the four slides of course 107
		// give 6 rows. Waiting for that count means the fetch made when the page was built has
		// been shown.
		Serving.until(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 6);
		final int[] changes = new int[1];
		// The observer is added only after that first fetch is shown, so it counts only the
		// changes caused by the tap's fetch; the wait ends at exactly one.
		slides.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		a.findViewById(R.id.contents_btn).performClick();
		Serving.until(() -> changes[0] == 1);
		return slides;
	}

	/** The position of the slide in the middle of the list. */
	private static int shown(ListView slides) {
		// The row under x 10 at half the list's height.
		return slides.pointToPosition(10, slides.getHeight() / 2);
	}

	/** On a small phone, where a page of messages is longer than the list, so that it scrolls to its end. */
	@Test
	@Config(qualifiers = "w320dp-h480dp-hdpi")
	public void theChatPagesRefreshesAndListsASentMessage() throws Exception {
		TVShowActivity a = open("107");
		final RecyclerView list = (RecyclerView) a.findViewById(R.id.chat_recycle_show);
		// The first page has six rows; row 1 is the newest message and row 5 the oldest shown.
		Serving.until(() -> list.getAdapter().getItemCount() == 6);
		assertEquals("王晓明|谢谢老师，收获很大", row(list, 1));
		assertEquals("链家人|声音有点小", row(list, 5));

		// Someone writes meanwhile; pulling the list down shows it first.
		serving.backend.data.getJSONObject("liveChats").getJSONArray("live107").put(
				new JSONObject().put("user", "20160002").put("text", "下课前还有提问吗？").put("time", "2026-07-15 20:01:00"));
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swip_to_refresh);
		// A downward drag from 50 to 600 starts the pull-to-refresh spinner.
		drag(swipe, 50, 600);
		assertTrue(swipe.isRefreshing());
		// The layout calls its listener, the chat page, when its spinner's view animation ends, which
		// Robolectric never ends.
		for (Fragment page : a.getSupportFragmentManager().getFragments()) {
			if (page instanceof ChatFragment)
				((ChatFragment) page).onRefresh();
		}
		// The page keeps six rows with the new message at row 1, and the spinner stops once the
		// reply is in.
		Serving.until(() -> list.getAdapter().getItemCount() == 6 && row(list, 1).equals("李娜|下课前还有提问吗？")
				&& !swipe.isRefreshing());

		// Scrolling to the end brings the next page.
		drag(list, 600, 50);
		Serving.until(() -> list.getAdapter().getItemCount() == 9);
		assertEquals("王晓明|老师好，准时来听课", row(list, 8));

		final TextView input = (TextView) a.findViewById(R.id.input_chat);
		input.setText("案例讲得很清楚");
		a.findViewById(R.id.send_chat).performClick();
		// Sending empties the input and reloads the first page, with the sent message at row 1.
		Serving.until(() -> input.getText().length() == 0 && list.getAdapter().getItemCount() == 6);
		assertEquals("王晓明|案例讲得很清楚", row(list, 1));
		screen.destroy();
	}

	@Test
	public void theDetailTabShowsTheLesson() throws Exception {
		TVShowActivity a = open("107");
		a.findViewById(R.id.detail_btn).performClick();
		settle();
		assertEquals("团队建设案例", ((TextView) a.findViewById(R.id.title_text_show)).getText().toString());
		assertEquals("直播时间：2026-07-15 19:00", ((TextView) a.findViewById(R.id.time_show)).getText().toString());
		assertEquals("主讲人：刘老师", ((TextView) a.findViewById(R.id.person_show)).getText().toString());
		assertEquals("适用人群：公司员工", ((TextView) a.findViewById(R.id.person_for)).getText().toString());
		View image = a.findViewById(R.id.show_content_view);
		// The image view keeps the placeholder nodetailshow.
		assertEquals(R.drawable.nodetailshow, shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());
		// The picture's width follows TVShowActivity.width.
		assertEquals(TVShowActivity.width, image.getLayoutParams().width);
		screen.destroy();
	}

	@Test
	public void theSlidesTabShowsThePagesInOrderOneSwipeAPage() throws Exception {
		final ListView slides = showSlides(open("107"));
		for (int page = 1; page <= 4; page++) {
			// Positions match slide numbers 1 to 4, and each row shows its own number and the
			// total of 4.
			assertEquals("http://img.example/live/107/slide" + page + ".png", slides.getAdapter().getItem(page));
			View row = slides.getAdapter().getView(page, null, slides);
			assertEquals("当前页数：" + page, ((TextView) row.findViewById(R.id.doc_sum)).getText().toString());
			assertEquals("总页数：4", ((TextView) row.findViewById(R.id.doc_number)).getText().toString());
		}
		settle();
		// The list starts on slide 1, not on the cover row at position 0.
		assertEquals(1, shown(slides));
		int h = slides.getHeight();
		// One swipe from 80% to 20% of the height moves exactly one slide forward, and the reverse
		// swipe moves one back.
		drag(slides, h * 0.8f, h * 0.2f);
		assertEquals(2, shown(slides));
		drag(slides, h * 0.2f, h * 0.8f);
		assertEquals(1, shown(slides));
		screen.destroy();
	}

	@Test
	public void aChatMessageTakesAtMostAHundredCharacters() throws Exception {
		TVShowActivity a = open("107");
		final RecyclerView list = (RecyclerView) a.findViewById(R.id.chat_recycle_show);
		Serving.until(() -> list.getAdapter().getItemCount() == 6);
		final JSONArray chat = serving.backend.data.getJSONObject("liveChats").getJSONArray("live107");
		// One hundred copies of one character. With the extra "!" the input is 101 long and is
		// refused with a toast, leaving the backend's seven messages as they were.
		String hundred = new String(new char[100]).replace('\0', '好');
		TextView input = (TextView) a.findViewById(R.id.input_chat);
		input.setText(hundred + "!");
		a.findViewById(R.id.send_chat).performClick();
		assertEquals("请保持在50字之内", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(7, chat.length());

		input.setText(hundred);
		a.findViewById(R.id.send_chat).performClick();
		// Exactly 100 characters are accepted: the backend gets its eighth message, and the
		// reloaded page shows it at row 1.
		Serving.until(() -> chat.length() == 8 && list.getAdapter().getItemCount() == 6
				&& row(list, 1).equals("王晓明|" + hundred));
		screen.destroy();
	}

	@Test
	public void theSlidesStopAtTheirFirstAndLastPageAndALessonWithoutSlidesSaysSo() throws Exception {
		final ListView slides = showSlides(open("107"));
		settle();
		int h = slides.getHeight();
		// A backward swipe on slide 1 stays there.
		drag(slides, h * 0.2f, h * 0.8f);
		assertEquals(1, shown(slides));
		for (int page = 2; page <= 5; page++) {
			drag(slides, h * 0.8f, h * 0.2f);
			// Swipes past the last slide stay on 4: the list goes to 2, 3, 4 and then stays on 4.
			assertEquals(Math.min(page, 4), shown(slides));
		}
		screen.destroy();

		final TVShowActivity none = open("121");
		none.findViewById(R.id.contents_btn).performClick();
		// Course 121 has no slides, so no_doc_show appears and the list is hidden.
		Serving.until(() -> none.findViewById(R.id.no_doc_show).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.listview_doc).getVisibility());
		screen.destroy();
	}

	@Test
	public void slidesNumberedPastTheirCountKeepTheirPlaces() throws Exception {
		// Slide 5 was taken out, slide 6 stays: five slides, the last numbered 6.
		serving.backend.data.getJSONObject("liveCourseware").getJSONArray("107").put(
				new JSONObject().put("id", "9006").put("num", 6).put("img", "http://img.example/live/107/slide6.png"));
		final ListView slides = (ListView) open("107").findViewById(R.id.listview_doc);
		// The highest number, 6, gives 8 rows. Position 5 has no picture, yet its row still shows
		// page 5.
		Serving.until(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 8);
		assertEquals("http://img.example/live/107/slide6.png", slides.getAdapter().getItem(6));
		assertEquals(null, slides.getAdapter().getItem(5));
		View gap = slides.getAdapter().getView(5, null, slides);
		assertEquals("当前页数：5", ((TextView) gap.findViewById(R.id.doc_sum)).getText().toString());
		screen.destroy();
	}

	@Test
	public void slidesThatComeBackUnreadableLeaveTheTabAsItWas() throws Exception {
		// A gateway's error page, then a reply without the slide list.
		final AtomicInteger served = new AtomicInteger();
		// The first answer is HTML and every later one is JSON without the list. served counts
		// requests: 1 comes from opening the screen and 2 from the tab tap.
		serving.backend.route("/app/live/getLiveCourseware.html", r -> served.incrementAndGet() == 1
				? "<html><body>502 Bad Gateway</body></html>" : "{\"msg\":\"系统繁忙\"}");
		TVShowActivity a = open("107");
		Serving.until(() -> served.get() == 1);
		a.findViewById(R.id.contents_btn).performClick();
		Serving.until(() -> served.get() == 2);
		// The sleep gives the second reply real time to arrive, and settle then runs what it
		// posted on the main looper.
		Thread.sleep(300);
		settle();
		// Neither reply changes the list or shows the no-slides view.
		assertEquals(0, ((ListView) a.findViewById(R.id.listview_doc)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.no_doc_show).getVisibility());
		screen.destroy();
	}

	@Test
	public void theDetailTabFindsAPictureWrittenInSingleQuotes() throws Exception {
		serving.backend.data.getJSONObject("liveLessons").getJSONObject("107").put("courseDesc",
				"<p><img src='http://img.example/live/107/desc.png' alt=''/></p>");
		// Fragment 1 is the detail tab; it receives the picture's address under webview even
		// though src is in single quotes.
		Fragment detail = open("107").getSupportFragmentManager().getFragments().get(1);
		assertTrue(detail instanceof DetailFragment);
		assertEquals("http://img.example/live/107/desc.png", detail.getArguments().getString("webview"));
		screen.destroy();
	}

	@Test
	public void aMessageAnsweredAfterTheLessonWasLeftIsLetGo() throws Exception {
		final CountDownLatch answer = new CountDownLatch(1);
		serving.backend.route("/app/live/sendLiveChatMessage.html", r -> {
			// Holds the reply until the latch opens or 10 seconds pass.
			answer.await(10, TimeUnit.SECONDS);
			return "{\"code\":\"200\"}";
		});
		TVShowActivity a = open("107");
		((TextView) a.findViewById(R.id.input_chat)).setText("先走了");
		a.findViewById(R.id.send_chat).performClick();
		// The screen is destroyed while the send is still pending; the reply is released only
		// afterwards, and handling it must not throw.
		screen.pause().stop().destroy();
		answer.countDown();
		Thread.sleep(300);
		settle();
		assertTrue(a.isDestroyed());
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-hdpi")
	public void theChatScrolledWhileARefreshIsOnItsWayComesBackWhole() throws Exception {
		TVShowActivity a = open("107");
		final RecyclerView list = (RecyclerView) a.findViewById(R.id.chat_recycle_show);
		Serving.until(() -> list.getAdapter().getItemCount() == 6);
		for (Fragment page : a.getSupportFragmentManager().getFragments()) {
			if (page instanceof ChatFragment)
				((ChatFragment) page).onRefresh();
		}
		// The drag to the end happens while the refresh is still pending. Once both answers are
		// in, the list shows the first page whole, six rows with the oldest at row 5.
		drag(list, 600, 50);
		Serving.until(() -> list.getAdapter().getItemCount() == 6 && row(list, 5).equals("链家人|声音有点小"));
		screen.destroy();
	}

	@Test
	public void theChatAndTheSlidesAreThereAgainWhenTheScreenIsMadeAnew() throws Exception {
		open("107");
		// recreate builds a new activity, so the waits below read screen.get() afresh instead of
		// keeping the old instance.
		screen.recreate();
		Serving.until(() -> {
			RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.chat_recycle_show);
			return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 6;
		});
		// The new instance's slides tab loads and refetches on tap just as the first one did.
		showSlides(screen.get());
		screen.destroy();
	}

	@Test
	public void aSlideRowReusedForTheCoverKeepsTheCover() throws Exception {
		// A Picasso made in an earlier test has lost its threads, which Robolectric ends after each test.
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		TVShowActivity a = open("107");
		final ListView slides = (ListView) a.findViewById(R.id.listview_doc);
		Serving.until(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 6);
		View row = slides.getAdapter().getView(1, null, slides);
		// The row made for slide 1 is reused as the convertView for the cover at position 0 while
		// slide 1's picture is still loading.
		slides.getAdapter().getView(0, row, slides);
		// The same picture asked for again: once that has its answer, so has the row's earlier request.
		final AtomicInteger answered = new AtomicInteger();
		Picasso.with(a).load("http://img.example/live/107/slide1.png").into(new ImageView(a), new Callback() {
			public void onSuccess() {
				answered.incrementAndGet();
			}

			public void onError() {
				answered.incrementAndGet();
			}
		});
		// Picasso's own thread waits on the clock that settle moves on.
		Serving.until(() -> {
			// settle runs inside the condition so the clock keeps moving while the test waits.
			settle();
			return answered.get() == 1;
		});
		ImageView cover = (ImageView) row.findViewById(R.id.image_doc_show);
		// Slide 1's load has finished by now, and the reused row still shows the cover
		// backgroud_doc.
		assertEquals(R.drawable.backgroud_doc, shadowOf(cover.getDrawable()).getCreatedFromResId());
		screen.destroy();
	}
}
