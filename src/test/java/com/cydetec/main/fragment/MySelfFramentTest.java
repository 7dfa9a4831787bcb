/*
 * Drives the my tab through MyPage against the Serving rule's backend and checks what each kind of
 * user sees: the profile line, the credit block with its figures, and the screen or web page each
 * entry starts. Tests change seed records through serving.backend before building a new MyPage, so
 * each MyPage shows the records as they stand at its own login.
 */
package com.cydetec.main.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.QuareTo.integrate.SDK_WebApp;
import com.cydetec.myfunction.MyPage;
import com.cydetec.myfunction.credit.CreditDetailActivity;
import com.cydetec.myfunction.credit.MyCreditActivity;
import com.cydetec.myfunction.credit.RankingActivity;
import com.cydetec.myfunction.credit.bean.SelfCredit;
import com.cydetec.myfunction.setting.SettingActivity;
import com.torneza.ljabc.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class MySelfFramentTest {
	@Rule
	public Serving serving = new Serving();

	@Test
	public void employeeSeesProfileAndCreditsAndEachEntryOpensItsScreen() throws Exception {
		// credits() is needed before reading the credit figures, because the constructor only
		// waits for the name to be filled.
		MyPage page = new MyPage(serving, "20160001").credits();
		assertEquals("王晓明", page.text(R.id.person_name));
		assertEquals("朝阳门店  |  高级经纪人", page.text(R.id.textView1));
		assertEquals("52.5", page.text(R.id.learn_credit));
		assertEquals("55", page.text(R.id.learn_time));
		assertEquals("15", page.text(R.id.store_rank));

		Intent intent = page.open(R.id.myself_learn_grade);
		assertEquals(CreditDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("20160001", intent.getStringExtra("sessionId"));
		// The grade entry sends an empty type string, while the ranking entry below sends an int
		// type of 0; the -1 default passed to getIntExtra would show if that extra were missing.
		assertEquals("", intent.getStringExtra("type"));
		intent = page.open(R.id.myself_learn_credit);
		assertEquals(MyCreditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("20160001", intent.getStringExtra("sessionId"));
		intent = page.open(R.id.myself_learn_ranking);
		assertEquals(RankingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("type", -1));
		// The ranking entry passes on the parsed credit reply as a parcelable, carrying the same
		// store rank of 15 that the block shows.
		assertEquals(15, ((SelfCredit) intent.getParcelableExtra("ranking")).getStoreCreditRank());
		assertEquals(SettingActivity.class.getName(), page.open(R.id.myself_setting).getComponent().getClassName());

		// The expected query holds what the page reads when tapped: the session token stored at
		// login, the systemId as uId, and weibuUser 1 for an employee.
		String session = "?sessionId=" + page.activity.getSharedPreferences("LJabc", 0).getString("sessionId", "")
				+ "&uId=20160001&weibuUser=1";
		// ids and pages are parallel arrays, and both course entries lead to the same page.
		int[] ids = { R.id.myself_learn_class_land, R.id.myself_learn_class, R.id.myself_deal, R.id.myself_discount,
				R.id.myself_weili, R.id.myself_suggest };
		String[] pages = { "myCourse.html", "myCourse.html", "myTrade.html", "coupons.html", "myParticle.html",
				"feedback.html" };
		for (int i = 0; i < ids.length; i++) {
			intent = page.open(ids[i]);
			assertEquals(SDK_WebApp.class.getName(), intent.getComponent().getClassName());
			assertEquals(pages[i] + session, intent.getStringExtra("url"));
		}
	}

	@Test
	public void creditBlockOnlyForCreditEmployeesAndNoStoreForNinePrefixedIds() throws Exception {
		MyPage other = new MyPage(serving, "20160002");
		assertEquals("海淀门店  |  店长", other.text(R.id.textView1));
		assertEquals(View.GONE, other.activity.findViewById(R.id.linear_credit_group).getVisibility());
		assertEquals(View.GONE, other.activity.findViewById(R.id.credit_group_show).getVisibility());

		// The put changes the record the backend serves, so only MyPages built after it see role
		// 1.
		serving.backend.find("users", "systemId", "20160001").put("role", "1");
		MyPage notStaff = new MyPage(serving, "20160001");
		assertEquals(View.GONE, notStaff.activity.findViewById(R.id.linear_credit_group).getVisibility());

		// This account has no systemId record, so MyPage logs it in by phone with weibuUser 0; the
		// name falls back to the phone number and the store line stays empty.
		MyPage phone = new MyPage(serving, "13900000003");
		assertEquals("13900000003", phone.text(R.id.person_name));
		assertEquals("", phone.text(R.id.textView1));
		assertEquals(View.GONE, phone.activity.findViewById(R.id.linear_credit_group).getVisibility());

		// Giving this record a userId that starts with 9 leaves its store and title line as
		// before.
		serving.backend.find("users", "systemId", "20160002").put("userId", "9016002");
		assertEquals("海淀门店  |  店长", new MyPage(serving, "20160002").text(R.id.textView1));
	}

	@Test
	public void figuresAboveTenThousandShowInTenThousands() throws Exception {
		JSONObject staff = serving.backend.find("creditStaff", "empCode", "20160001");
		// Each figure is checked on a fresh MyPage, since a page reads the record when it loads. A
		// period of 9961 is expected as the plain 10000, without the w suffix.
		staff.put("period", 9961);
		assertEquals("10000", new MyPage(serving, "20160001").credits().text(R.id.learn_time));
		staff.put("period", 24961);
		staff.getJSONObject("credits").put("A001", 12347.5);
		MyPage page = new MyPage(serving, "20160001").credits();
		// Above ten thousand a figure is shown in ten-thousands: a period of 24961 as 2.5w, and a
		// credit of 12347.5 as 1.24w.
		assertEquals("2.5w", page.text(R.id.learn_time));
		assertEquals("1.24w", page.text(R.id.learn_credit));
	}
}
