/*
 * Tests the comment thread screen, which lists one comment followed by its replies and loads more
 * replies as the list scrolls. Each test logs in as user 20160001 and opens a thread by comment id
 * through Screens.thread, which can also ask for the input at once, then waits until the adapter
 * has rows. Deletion starts from a row click or the delete label and the popup's delete button.
 * The tests follow it in the backend's comments under key 102, in the adapter and in the
 * activity's result.
 */
package com.cydetec.classdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentSecondActivityTest {
	@Rule
	public Serving serving = new Serving();
	private CommentSecondActivity activity;

	@Before
	public void login() {
		Screens.login(serving, "systemId", "20160001", "1");
	}

	/**
	 * Saves the activity in the field so tests can reach it, and waits for the first page because
	 * the adapter stays empty until the reply arrives.
	 */
	private RecyclerView thread(String hpuaId, boolean keybord) throws Exception {
		activity = Screens.thread(hpuaId, keybord);
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleview_comment_detial);
		Serving.until(() -> list.getAdapter().getItemCount() > 0);
		return list;
	}

	/**
	 * Reply rows read as a name, a separator and the text, while the comment's own row has no
	 * separator.
	 */
	private static String says(RecyclerView list, int position) {
		View row = Screens.row(list, position);
		return Screens.text(row, R.id.tv_frist_name) + Screens.text(row, R.id.tv_comment);
	}

	@Test
	public void showsTheCommentWithAllItsRepliesPageByPage() throws Exception {
		final RecyclerView list = thread("2012", false);
		assertEquals("冯雪想问一下课件在哪里下载？", says(list, 0));
		assertEquals("孙悦 : 期待下一期。", says(list, 1));
		assertEquals(12, list.getAdapter().getItemCount());
		// Waits past any delayed opening of the input so that its absence means something.
		Screens.idle(400);
		assertNull("no input unless asked for", Screens.popup());

		Screens.scrollToEnd(list);
		// Scrolling to the end fetches the next page; the last of the 14 rows shows its foot view,
		// marking the end of the list.
		Serving.until(() -> list.getAdapter().getItemCount() == 14);
		assertEquals("王晓明 : 我也有这个问题。", says(list, 11));
		assertEquals("周航 : 同感！", says(list, 12));
		assertEquals(View.VISIBLE, Screens.row(list, 13).findViewById(R.id.tv_foot).getVisibility());
	}

	@Test
	public void theInputOpensAtOnceWhenAskedAndAReplyHeadsTheReplies() throws Exception {
		final RecyclerView list = thread("2009", true);
		// Lets the delayed opening of the input run before looking for its popup.
		Screens.idle(300);
		Screens.keyboard(activity);
		PopupWindow input = Screens.popup();
		assertTrue(input.isShowing());
		((EditText) input.getContentView().findViewById(R.id.et_input_msg)).setText("我也在用，效果很好。");
		input.getContentView().findViewById(R.id.btn_send_msg).performClick();
		Serving.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// Thread 2009 goes from the comment and one reply to three rows, with the new reply at row
		// 1, right under the comment.
		Serving.until(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("王晓明 : 我也在用，效果很好。", says(list, 1));
	}

	@Test
	public void onlyOnesOwnReplyOffersADelete() throws Exception {
		final RecyclerView list = thread("2009", false);
		// The comment row of thread 2009 is not the user's own, so clicking it opens no popup and
		// its delete label stays hidden.
		Screens.row(list, 0).performClick();
		assertNull(Screens.popup());
		assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.tv_delete).getVisibility());
		// Row 1 is the user's own reply; deleting it leaves only the comment.
		Screens.row(list, 1).performClick();
		Screens.popup().getContentView().findViewById(R.id.btn_delete).performClick();
		Serving.until(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("周航讲到的话术很接地气。", says(list, 0));
	}

	@Test
	public void deletingTheCommentItselfClosesTheThreadThatThenSaysItIsGone() throws Exception {
		RecyclerView list = thread("2011", false);
		Screens.row(list, 0).findViewById(R.id.tv_delete).performClick();
		Screens.popup().getContentView().findViewById(R.id.btn_delete).performClick();
		Serving.until(() -> activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("datas").size());

		// Reopening the deleted comment's thread shows the no-network group with the
		// deleted-comment message instead of rows.
		activity = Screens.thread("2011", false);
		Serving.until(() -> activity.findViewById(R.id.group_noweb).getVisibility() == View.VISIBLE);
		assertEquals("该评论已被删除", Screens.text(activity.findViewById(R.id.group_noweb), R.id.text_on_web));
	}

	@Test
	public void aListReplyWithoutItsRowsSaysTheNetworkFailed() throws Exception {
		// The reply has a success code but no rows field, and the screen treats the missing list
		// as a failure rather than as an empty thread.
		serving.backend.route("/app/myCourse/getSecondCommentList.html", r -> "{\"code\":200,\"userId\":\"20160001\",\"total\":0}");
		activity = Screens.thread("2011", false);
		Serving.until(() -> activity.findViewById(R.id.group_noweb).getVisibility() == View.VISIBLE);
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * True when no row with that id remains under key 102 of the backend's comments.
	 */
	private boolean gone(int id) throws Exception {
		JSONArray rows = serving.backend.data.getJSONObject("comments").getJSONArray("102");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("id") == id) {
				return false;
			}
		}
		return true;
	}

	private void delete(RecyclerView list, int position, final int id) throws Exception {
		Screens.row(list, position).performClick();
		Screens.popup().getContentView().findViewById(R.id.btn_delete).performClick();
		// Waits for both the backend deletion and the popup closing, then idles so the list has
		// redrawn before the next delete uses row positions.
		Serving.until(() -> gone(id) && !Screens.popup().isShowing());
		Screens.idle(500);
	}

	@Test
	public void ownRepliesAreDeletedOneAfterAnotherAndNoOtherOffersIt() throws Exception {
		JSONArray rows = serving.backend.data.getJSONObject("comments").getJSONArray("102");
		for (int id = 3001; id <= 3003; id++) { // newest first: rows 1 to 3, before 2026 and 2025
			// Every added reply is by the logged-in user, so each of these rows offers a delete.
			rows.put(new JSONObject().put("id", id).put("parent", 2011).put("user", "20160001").put("text", "回复" + id).put("time", "2026-06-01 08:00"));
		}
		RecyclerView list = thread("2011", false);
		// Rows start as 3003, 3002, 3001, then 2026. Deleting row 2 (3002) moves 3001 up to row 2,
		// and deleting that leaves 3003 at row 1 for the third delete.
		delete(list, 2, 3002);
		delete(list, 2, 3001);
		delete(list, 1, 3003);
		Screens.row(list, 1).performClick(); // 2026, another's, in the row that showed 3003
		// The latest popup is still the one closed by the last delete, so no new popup opened for
		// another user's reply.
		assertFalse(Screens.popup().isShowing());
	}
}
