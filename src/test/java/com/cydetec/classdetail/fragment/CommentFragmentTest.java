/*
 * Tests the comment tab of course 102 and the thread screen it opens: comments listed with their
 * replies, paging, refresh, posting, praising and deleting, each checked against the backend's
 * comments array for 102. comments() logs a user in, opens the detail screen, switches to the tab
 * and waits for the first page, and it sets the activity field that later steps use for views
 * outside the list. Some tests change the backend data directly between screen actions, as another
 * device would. The last test holds the delete route on a latch, so the reply comes only after the
 * activity is destroyed.
 */
package com.cydetec.classdetail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classdetail.CommentSecondActivity;
import com.cydetec.classdetail.Screens;
import com.cydetec.view.CheckPersonDialog;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentFragmentTest {
	@Rule
	public Serving serving = new Serving();
	/**
	 * Set by comments(); the last test builds its own screen and leaves it unset.
	 */
	private ClassDetailActivity activity;

	/** The comment tab of course 102 for the user, its first page loaded. */
	private RecyclerView comments(String field, String value, String weibu) throws Exception {
		Screens.login(serving, field, value, weibu);
		activity = Screens.detail("1", "102");
		// The tab is clicked and the main looper idled before the list is looked up, so the tab
		// switch's posted work has run.
		activity.findViewById(R.id.rb_comment).performClick();
		Screens.idle(500);
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleview_detail_comment);
		Serving.until(() -> list.getAdapter().getItemCount() > 0);
		return list;
	}

	private RecyclerView comments() throws Exception {
		// The default user is the employee with systemId 20160001.
		return comments("systemId", "20160001", "1");
	}

	/** The row's comment text: a comment's own, or "name : text" for a reply. */
	private static String says(RecyclerView list, int position) {
		// Comment rows and reply rows use different layouts: a row without tv_comment is a reply,
		// and its text is in tv_second_comment.
		View row = Screens.row(list, position);
		View text = row.findViewById(R.id.tv_comment);
		return Screens.text(row, text != null ? R.id.tv_comment : R.id.tv_second_comment);
	}

	private JSONObject row(int id) throws Exception {
		// Reads the list the backend stores for course 102, so a test can see what the server
		// holds after a praise or delete; null means the id is gone.
		JSONArray rows = serving.backend.data.getJSONObject("comments").getJSONArray("102");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("id") == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void listsCommentsWithThreeRepliesEachAndPagesToTheEnd() throws Exception {
		final RecyclerView list = comments();
		assertEquals("冯雪", Screens.text(Screens.row(list, 0), R.id.tv_frist_name));
		assertEquals("想问一下课件在哪里下载？", says(list, 0));
		// The first comment has 12 replies. It is followed by three reply rows at positions 1 to 3
		// and, at row 4, a link to all 12, so the next comment starts at row 5.
		assertEquals("12", Screens.text(Screens.row(list, 0), R.id.tv_reply_number));
		assertEquals("孙悦 : 期待下一期。", says(list, 1));
		assertEquals("查看全部12条回复 >", Screens.text(Screens.row(list, 4), R.id.tv_msg_number));
		assertEquals("内容干货满满。", says(list, 5));
		// The first page comes to 22 rows, counting reply rows and link rows.
		assertEquals(22, list.getAdapter().getItemCount());

		Screens.scrollToEnd(list);
		// Paging to the end makes 24 rows, with the last comment at row 22 and the footer at row
		// 23; the footer shows its end text and hides its spinner.
		Serving.until(() -> list.getAdapter().getItemCount() == 24);
		assertEquals("讲得很清楚，收获很大。", says(list, 22));
		View foot = Screens.row(list, 23);
		assertEquals(View.VISIBLE, foot.findViewById(R.id.tv_foot).getVisibility());
		assertEquals(View.GONE, foot.findViewById(R.id.progress_foot).getVisibility());
	}

	@Test
	public void aPullRefreshesTheListWithWhatOthersPosted() throws Exception {
		final RecyclerView list = comments();
		// The new comment goes straight into the backend's data, as another user's post would, so
		// only a refresh can bring it into the list.
		serving.backend.data.getJSONObject("comments").getJSONArray("102").put(new JSONObject().put("id", 3001)
				.put("parent", 0).put("user", "30000003").put("text", "刚看完，很受用。").put("time", "2026-06-01 08:00")
				.put("praisedBy", new JSONArray()));
		// A pull ends in the spinner's animation, which calls the refresh listener once a display has drawn it
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiprefreshlayout_detail_comment);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// After the refresh, the newest comment is at position 0.
		Serving.until(() -> "刚看完，很受用。".equals(says(list, 0)));
	}

	@Test
	public void postsACommentThatThenHeadsTheList() throws Exception {
		final RecyclerView list = comments();
		// A tap on the field opens a popup with its own et_input_msg and send button; the text is
		// typed there, not into the view that was tapped.
		activity.findViewById(R.id.et_input_msg).performClick();
		// The popup appears only after the window has been laid out again.
		Screens.keyboard(activity);
		PopupWindow input = Screens.popup();
		assertTrue(input.isShowing());
		((EditText) input.getContentView().findViewById(R.id.et_input_msg)).setText("第三节的案例很好。");
		input.getContentView().findViewById(R.id.btn_send_msg).performClick();
		Serving.until(() -> "第三节的案例很好。".equals(says(list, 0)));
		// The new comment belongs to the logged-in user, so its row shows tv_delete.
		assertEquals("王晓明", Screens.text(Screens.row(list, 0), R.id.tv_frist_name));
		assertEquals(View.VISIBLE, Screens.row(list, 0).findViewById(R.id.tv_delete).getVisibility());
	}

	@Test
	public void aPraiseIsCountedAndTakenBack() throws Exception {
		final RecyclerView list = comments();
		View first = Screens.row(list, 0);
		ImageView praise = (ImageView) first.findViewById(R.id.img_praise);
		// The count and the icon change on the row at once, before the server answers; the wait
		// then checks that comment 2012's praisedBy holds just the user's systemId.
		praise.performClick();
		assertEquals("1", Screens.text(first, R.id.tv_praise));
		assertEquals(R.drawable.comment_zan_selected, shadowOf(praise.getDrawable()).getCreatedFromResId());
		Serving.until(() -> row(2012).getJSONArray("praisedBy").toString().equals("[\"20160001\"]"));
		// A second tap on the same view takes the praise back: the row returns to 0 and the normal
		// icon, and the server's list empties.
		praise.performClick();
		assertEquals("0", Screens.text(first, R.id.tv_praise));
		assertEquals(R.drawable.comment_zan_normal, shadowOf(praise.getDrawable()).getCreatedFromResId());
		Serving.until(() -> row(2012).getJSONArray("praisedBy").length() == 0);
	}

	@Test
	public void onlyOnesOwnReplyOrCommentIsDeleted() throws Exception {
		final RecyclerView list = comments();
		// The first comment is not the user's, so its delete control is hidden.
		assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.tv_delete).getVisibility());
		assertEquals("王晓明 : 第二节的话术我已经在用了。", says(list, 14));
		// A tap on the user's own reply at row 14 opens the delete popup; afterwards the next row
		// moves up to 14 and reply 2032 is gone from the server.
		Screens.row(list, 14).performClick();
		Screens.popup().getContentView().findViewById(R.id.btn_delete).performClick();
		Serving.until(() -> "希望多出几期这样的课程。".equals(says(list, 14)));
		assertNull(row(2032));

		// Deleting comment 2011 at row 5 also removes 2025 from the server, and the next comment
		// moves up to row 5.
		Screens.row(list, 5).findViewById(R.id.tv_delete).performClick();
		Screens.popup().getContentView().findViewById(R.id.btn_delete).performClick();
		Serving.until(() -> "第三节听了两遍才懂。".equals(says(list, 5)));
		assertNull(row(2011));
		assertNull(row(2025));
	}

	@Test
	public void aDeleteThatFailsLeavesTheListAndSaysSo() throws Exception {
		final RecyclerView list = comments();
		JSONArray rows = serving.backend.data.getJSONObject("comments").getJSONArray("102");
		// Walking backwards keeps the remaining indices valid while entries are removed from the
		// JSONArray.
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.getJSONObject(i).getInt("id") == 2032) {
				rows.remove(i); // already deleted from another phone
			}
		}
		Screens.row(list, 14).performClick();
		Screens.popup().getContentView().findViewById(R.id.btn_delete).performClick();
		// The reply is no longer on the server, so the delete fails: the screen shows a toast and
		// row 14 stays as it was.
		Serving.until(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王晓明 : 第二节的话术我已经在用了。", says(list, 14));
	}

	@Test
	public void opensAThreadFromItsRepliesOrToReplyToIt() throws Exception {
		final RecyclerView list = comments();
		// Row 4, the link to all of comment 2012's replies, opens the thread without the keyboard.
		Screens.row(list, 4).performClick();
		Intent thread = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentSecondActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("2012", thread.getStringExtra("hpuaId"));
		assertEquals("102", thread.getStringExtra("courseId"));
		assertFalse(thread.getBooleanExtra("keybord", true));

		// A reply row opens the thread of its parent comment, 2012.
		Screens.row(list, 1).performClick();
		assertEquals("2012", shadowOf(activity).getNextStartedActivity().getStringExtra("hpuaId"));

		// Comment 2011's reply icon opens its thread with keybord true.
		Screens.row(list, 5).findViewById(R.id.image_reply).performClick();
		thread = shadowOf(activity).getNextStartedActivity();
		assertEquals("2011", thread.getStringExtra("hpuaId"));
		assertTrue(thread.getBooleanExtra("keybord", false));
	}

	@Test
	public void aPhoneUserIsAskedToBindInsteadOfWriting() throws Exception {
		// weibu "0" logs in a phone user; a tap on the input shows CheckPersonDialog and no popup
		// window.
		comments("phone", "13900000003", "0");
		activity.findViewById(R.id.et_input_msg).performClick();
		Screens.idle(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CheckPersonDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// No popup was shown in this test, so the latest one is null.
		assertNull(Screens.popup());
	}

	@Test
	public void aDeleteAnsweredAfterTheScreenIsLeftIsLetGo() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		// The screen is built by hand so the test keeps its controller for the pause, stop and
		// destroy calls below.
		ActivityController<ClassDetailActivity> screen = Robolectric.buildActivity(ClassDetailActivity.class,
				new Intent().putExtra("type", "1").putExtra("courseId", "102")).setup();
		screen.get().findViewById(R.id.rb_comment).performClick();
		final RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.recycleview_detail_comment);
		Serving.until(() -> list.getAdapter().getItemCount() > 0);
		final CountDownLatch left = new CountDownLatch(1);
		// The delete route blocks on the latch, so its answer cannot come before the activity is
		// destroyed.
		serving.backend.route("/app/myCourse/deleteUserVideosAnswer.html", r -> {
			left.await();
			return "{\"code\":200}";
		});
		Screens.row(list, 14).performClick();
		Screens.popup().getContentView().findViewById(R.id.btn_delete).performClick();
		// The activity goes through the end of its life while the delete is still waiting.
		screen.pause().stop().destroy();
		left.countDown(); // the reply comes only now
		// Sleeps until the reply has queued work on the main looper, or for at most ten seconds,
		// so the idle below runs that work against the destroyed screen; the test passes when
		// nothing throws.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		Screens.idle(100); // the reply is let go: no toast, no window, no screen to put them on
	}
}
