/*
 * Tests the catalogue tab of the course detail screen against the fake backend that the Serving
 * rule provides. Each test logs in an employee, opens a course, waits for the catalogue's adapter
 * to fill, and switches to that tab. A tap is checked through the intent the activity started,
 * meaning the player class and its extras, and through the change it makes in the backend's course
 * record. With the active network cleared, a tap starts nothing and only shows a toast.
 */
package com.cydetec.classdetail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classdetail.Screens;
import com.pelbezo.player.TestMp3Player;
import com.pelbezo.player.TestVideoPlayer;
import com.torneza.ljabc.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogueFragmentTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own rule, and changes
	 * such as the play count do not carry over.
	 */
	@Rule
	public Serving serving = new Serving();

	/**
	 * The adapter must hold rows before the tab is clicked, so the list handed back is already
	 * filled; the idle lets the tab switch's posted work run.
	 */
	private RecyclerView catalogue(final ClassDetailActivity activity) throws Exception {
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview_catalogue);
		Serving.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		activity.findViewById(R.id.rb_catalogue).performClick();
		Screens.idle(100);
		return list;
	}

	/**
	 * The resource the row's progress drawable was created from, which the shadow records and the
	 * Drawable itself does not expose.
	 */
	private static int progress(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_progress)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTheChaptersWithTheirProgressAndATapPlaysOneAndCountsThePlay() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		// Type "1" with course 102 is the video course whose three chapters the assertions below
		// expect.
		ClassDetailActivity activity = Screens.detail("1", "102");
		RecyclerView list = catalogue(activity);
		assertEquals(3, list.getAdapter().getItemCount());
		View second = Screens.row(list, 1);
		assertEquals("第2节:  第2讲 高效沟通十讲", Screens.text(second, R.id.tv_name));
		assertEquals("本讲介绍高效沟通十讲的第2部分", Screens.text(second, R.id.tv_introduce));
		// Rows 0, 1 and 2 show the jindu_1, jindu_2 and jindu_3 drawables in turn, one per
		// chapter's progress.
		assertEquals(R.drawable.details_jindu_1, progress(Screens.row(list, 0)));
		assertEquals(R.drawable.details_jindu_2, progress(second));
		assertEquals(R.drawable.details_jindu_3, progress(Screens.row(list, 2)));

		// A tap on the second row starts the video player with that chapter's id, 10202, and
		// passes the whole course JSON, whose chapterList has three entries.
		second.performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("plugtest", player.getStringExtra("faclass"));
		assertEquals("10202", player.getStringExtra("id"));
		JSONObject json = new JSONObject(player.getStringExtra("json"));
		assertEquals("102", json.getJSONObject("lineContent").getString("id"));
		assertEquals(3, json.getJSONArray("chapterList").length());
		// Row 1 is looked up again: its image is now the selected variant, so the list marks the
		// chapter that is playing.
		assertEquals(R.drawable.details_jindu_selected_2, progress(Screens.row(list, 1)));
		final JSONObject course = serving.backend.find("courses", "id", "102");
		// The play is counted on the backend: the course record's playCount must reach 638 after
		// this single tap.
		Serving.until(() -> "638".equals(course.getString("playCount")));
	}

	@Test
	public void anAudioCoursePlaysInTheAudioPlayerFromItsFirstChapter() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		// Type "2" with course 103: the play button opens the audio player at 10301, the course's
		// first chapter.
		ClassDetailActivity activity = Screens.detail("2", "103");
		// catalogue is called only for its waiting; the list it returns is not used.
		catalogue(activity);
		activity.findViewById(R.id.im_play_btn).performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestMp3Player.class.getName(), player.getComponent().getClassName());
		assertEquals("10301", player.getStringExtra("id"));
	}

	@Test
	public void withoutANetworkNothingPlays() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		ClassDetailActivity activity = Screens.detail("1", "102");
		RecyclerView list = catalogue(activity);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the tap must end in the toast and start no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.row(list, 0).performClick();
		assertEquals("无法连接到服务器，请稍后重试", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity returns null when nothing has been started since the last call.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
