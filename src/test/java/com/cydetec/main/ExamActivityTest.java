/*
 * Checks the exam screen's entries against the Serving backend. The practice tile opens a
 * learnedKnowledge page in SDK_WebApp with the session and user parameters, the exam tile asks the
 * backend whether today has an exam and opens its page in WebViewActivity or toasts that there is
 * none, and an account logged in by phone gets the bind dialog instead. examDays rewrites the
 * served weekday list so the test decides whether today counts.
 */
package com.cydetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.QuareTo.integrate.SDK_WebApp;
import com.cydetec.classification.WebViewActivity;
import com.cydetec.view.CheckPersonDialog;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {
	@Rule
	public Serving serving = new Serving();

	private ExamActivity open(String account) {
		Screens.login(serving.backend, account);
		return Robolectric.buildActivity(ExamActivity.class).setup().get();
	}

	/** The exam days of the week, Monday 1 to Sunday 7. */
	private void examDays(int... days) throws Exception {
		JSONArray weekdays = new JSONArray();
		for (int day : days) {
			weekdays.put(day);
		}
		// Replaces the weekdays of the served dailyExam object in place; called with no days it
		// leaves an empty array, so no day has an exam.
		serving.backend.data.getJSONObject("dailyExam").put("weekdays", weekdays);
	}

	@Test
	public void practiceOpensTheWebAppPage() throws Exception {
		String sessionId = Screens.login(serving.backend, "20160001");
		ExamActivity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
		exam.findViewById(R.id.img_exam_1).performClick();
		Intent page = shadowOf(exam).getNextStartedActivity();
		assertEquals(SDK_WebApp.class.getName(), page.getComponent().getClassName());
		assertEquals("learnedKnowledge.html?sessionId=" + sessionId + "&uId=20160001&weibuUser=1&isbx=0&isZSD=0&xxch123=10",
				page.getStringExtra("url"));
	}

	@Test
	public void theExamOpensTheDaysExamPageOrSaysThereIsNone() throws Exception {
		final ExamActivity exam = open("20160001");
		// getDayOfWeek().getValue() counts Monday 1 to Sunday 7, the same scale as examDays, so
		// today is an exam day on whatever day the test runs.
		examDays(LocalDate.now().getDayOfWeek().getValue());
		exam.findViewById(R.id.tv_exam2).performClick();
		Serving.until(() -> shadowOf(exam).peekNextStartedActivity() != null);
		Intent page = shadowOf(exam).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.training.example/exam/daily.html?date=" + LocalDate.now(), page.getStringExtra("url"));

		// Both tv_exam2 and img_exam_2 start the same check; this second request finds an empty
		// weekday list.
		examDays();
		exam.findViewById(R.id.img_exam_2).performClick();
		Serving.until(() -> "今天没有考试哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(exam).getNextStartedActivity());
	}

	@Test
	public void aPhoneUserIsAskedToBindASystemId() throws Exception {
		// An eleven-character account is logged in by phone with weibuUser 0.
		ExamActivity exam = open("13900000003");
		exam.findViewById(R.id.tv_exam2).performClick();
		// The dialog is already showing right after the click, without waiting for the backend.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CheckPersonDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
