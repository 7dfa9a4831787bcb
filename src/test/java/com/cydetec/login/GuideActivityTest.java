/*
 * Checks the guide pager: four pages with four dots, only the dot for the current page drawn with
 * the current-page image, and the enter button visible only on the last page. Both the enter
 * button and skip must open the login screen and finish the guide.
 */
package com.cydetec.login;

import static com.cydetec.login.Steps.next;
import static com.cydetec.login.Steps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torneza.ljabc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void fourPagesWithTheirDotsTheEnterButtonOnTheLastAndSkipLeadToLogin() {
		GuideActivity guide = open(GuideActivity.class, new Intent());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.navigation_group);
		View enter = guide.findViewById(R.id.btn_input);
		// A dot counts as current when its drawable shares ConstantState with carouse_1; each view
		// holds its own drawable instance, but they share this state.
		Drawable.ConstantState current = guide.getResources().getDrawable(R.drawable.carouse_1).getConstantState();
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// Going from 3 back to 2 checks that leaving the last page hides the enter button again.
		for (int page : new int[] { 0, 1, 2, 3, 2 }) {
			// false turns off smooth scrolling, so the page changes at once and the dots can be
			// checked right away.
			pager.setCurrentItem(page, false);
			for (int i = 0; i < 4; i++) {
				assertEquals(i == page, ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState() == current);
			}
			assertEquals(page == 3 ? View.VISIBLE : View.GONE, enter.getVisibility());
		}
		pager.setCurrentItem(3, false);
		enter.performClick();
		assertEquals(LandingActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());

		// A new guide is opened because the first one is already finishing.
		guide = open(GuideActivity.class, new Intent());
		guide.findViewById(R.id.skip).performClick();
		assertEquals(LandingActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}
}
