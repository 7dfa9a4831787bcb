/*
 * Shows the signed-in user's profile page. onCreateView inflates the layout, attaches the entry
 * rows and requests personal info with the stored session id. Both network callbacks post to
 * mHandler, so their results are drawn on the main thread. The reply carried by message 9 is drawn
 * by result, which may then request the credit summary; that arrives as message 7 and is drawn by
 * resultCredit. mSessionId and selfCredit come only from those replies and are later passed to the
 * credit screens from onClick, so they stay null until the replies arrive.
 */
package com.cydetec.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.main.bean.MySelfBean;
import com.cydetec.main.callback.MySelfResultBack;
import com.cydetec.myfunction.credit.CreditDetailActivity;
import com.cydetec.myfunction.credit.MyCreditActivity;
import com.cydetec.myfunction.credit.RankingActivity;
import com.cydetec.myfunction.credit.bean.SelfCredit;
import com.cydetec.myfunction.credit.callback.SelfRsultCallBack;
import com.cydetec.myfunction.setting.SettingActivity;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.utils.IntentChange;
import com.cydetec.utils.YearUtils;
import com.cydetec.view.CircleImageView;

import java.util.HashMap;

/**
 * 我的界面
 * 
 * 
 */
public class MySelfFrament extends Fragment implements View.OnClickListener {
	private CircleImageView mCircleView;
	private TextView mPersonMsg;
	private TextView mPersonName;
	private View mView;
	/**
	 * Text after the first "=" of the avatar URL, set in result and forwarded to the credit
	 * activities.
	 */
	private String mSessionId;
	/**
	 * Last credit summary from the server, handed to RankingActivity as the "ranking" extra.
	 */
	private SelfCredit selfCredit;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment is detached; with no context there is nothing
			// to draw into, so the message is dropped.
			if (getContext() == null)
				return;
			switch (msg.what) {
			case 9:
				result(msg.getData());
				break;
			case 7:
				selfCredit = msg.getData().getParcelable("selfCrdit");
				resultCredit(selfCredit);
				break;
			}
		}

	};

	private void resultCredit(SelfCredit selfCredit) {
		((TextView) mView.findViewById(R.id.learn_credit)).setText(selfCredit
				.getAccumulateCredit() + "");
		// Values above 10000 are shown in units of ten thousand with a "w" suffix: 25000 becomes
		// Utils.format(2.5) + "w", while 9000 is formatted as it is.
		double m = selfCredit.getAccumulatePeriod();
		String time = m > 10000 ? Utils.format(m / 10000) + "w" : Utils
				.format(m).toString();
		((TextView) mView.findViewById(R.id.learn_time)).setText(time);
		// This second write replaces the raw credit text set at the top, so learn_credit ends up
		// in the same shortened form as learn_time.
		m = selfCredit.getAccumulateCredit();
		time = m > 10000 ? Utils.format(m / 10000) + "w" : Utils.format(m)
				.toString();
		((TextView) mView.findViewById(R.id.learn_credit)).setText(time);
		((TextView) mView.findViewById(R.id.store_rank)).setText(selfCredit
				.getStoreCreditRank() + "");
	}

	/*
	 * 个人信息
	 */
	protected void result(Bundle data) {
		MySelfBean mySelfBean = data.getParcelable("myself");
		// A reply without a "myself" parcel leaves the page unchanged.
		if (mySelfBean == null)
			return;
		// An empty URL keeps the layout's default head image; otherwise the loader shows
		// mc_head_person while loading and on failure.
		if (!"".equals(mySelfBean.getImageurl())) {
			ImageLoadUtils.with(getContext())
					.load(mySelfBean.getImageurl())
					.placeholder(R.drawable.mc_head_person)
					.err(R.drawable.mc_head_person).into(mCircleView);
		}
		mPersonName.setText(mySelfBean.getName());
		// The store and rank line is filled unless the user id is exactly eight characters long
		// and starts with '9'. For example, "91234567" leaves the text unchanged, while "81234567"
		// or a null id sets it.
		if (mySelfBean.getUserId() == null
				|| mySelfBean.getUserId().length() != 8
				|| mySelfBean.getUserId().charAt(0) != '9') {
			mPersonMsg.setText(mySelfBean.getStoreName() + "  |  "
					+ mySelfBean.getRank());
		}

		/*
		 * 是否显示学习信息
		 */
		if ("1".equals(mySelfBean.getCredit())
				&& mySelfBean.getRole().equals("0")) {
			// The credit block appears only when credit is "1" and role is "0". It is revealed
			// only if still hidden, and the header is then raised to 157dp converted to pixels.
			View view = mView.findViewById(R.id.credit_group_show);
			if (view.getVisibility() == View.GONE) {
				mView.findViewById(R.id.linear_credit_group).setVisibility(
						View.VISIBLE);
				mView.findViewById(R.id.credit_group_show).setVisibility(
						View.VISIBLE);
			}

			final View layout = mView.findViewById(R.id.headTitle);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
					.getLayoutParams();
			// The context is checked again here because dip2px needs it.
			if (getContext() == null)
				return;
			int height = DisplayUtil.dip2px(getContext(), 157);
			params.height = height;

			String timestamp = YearUtils.getSimpleData();
			String url = mySelfBean.getImageurl();

			// With no "=", indexOf gives -1, so substring(0) keeps the whole URL as mSessionId.
			int index = url.indexOf("=");
			mSessionId = url.substring(index + 1);
			SelfRsultCallBack callback = new SelfRsultCallBack(mHandler);
			// The token is the key, the YearUtils timestamp and the user id joined in that order.
			// The reply reaches mHandler through SelfRsultCallBack.
			String tokenId = "YOUR_APP_KEY" + timestamp
					+ mySelfBean.getUserId();
			HttpUtil.getDemoSelfCredit("https://credits.example/api/htc/studentCredits/getCreditByEmpCode?empCode="
					+ mySelfBean.getUserId(), tokenId, callback);

		}
	}

	public static MySelfFrament newInstance(Bundle bundle) {
		MySelfFrament fragment = new MySelfFrament();
		// Arguments are attached only when a bundle is given; nothing in this class reads them.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myself, container, false);
		// Views must be looked up before listeners are attached and before the request is sent,
		// since its reply writes into them.
		initView();
		initCtrL();
		httpParams();
		return mView;
	}

	private void httpParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		SharedPreferences sp = MyAppLication.getInstance()
				.getSharedPreferences("LJabc", Context.MODE_PRIVATE);
		String sessionId = "";
		// A missing session id is sent as an empty string rather than left out.
		if (!sp.getString("sessionId", "").equals("")) {
			sessionId = sp.getString("sessionId", "");
		}
		params.put("sessionId", sessionId);
		MySelfResultBack back = new MySelfResultBack(mHandler);
		HttpUtil.getCacheJson(
				"https://info.example/app/userInformation/personalInfo1.html",
				params, back);
	}

	private void initView() {
		mCircleView = (CircleImageView) mView.findViewById(R.id.person_head);
		mPersonMsg = (TextView) mView.findViewById(R.id.textView1);
		mPersonName = (TextView) mView.findViewById(R.id.person_name);
	}

	private void initCtrL() {
		mView.findViewById(R.id.myself_learn_class_land).setOnClickListener(
				this);
		mView.findViewById(R.id.myself_learn_class).setOnClickListener(this);
		mView.findViewById(R.id.myself_learn_grade).setOnClickListener(this);
		mView.findViewById(R.id.myself_learn_credit).setOnClickListener(this);
		mView.findViewById(R.id.myself_learn_ranking).setOnClickListener(this);
		mView.findViewById(R.id.myself_deal).setOnClickListener(this);
		mView.findViewById(R.id.myself_discount).setOnClickListener(this);
		mView.findViewById(R.id.myself_weili).setOnClickListener(this);
		mView.findViewById(R.id.myself_suggest).setOnClickListener(this);
		mView.findViewById(R.id.myself_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each web page gets this query template appended with its %s placeholders unfilled;
		// IntentChange.startHTML receives the string exactly as built here.
		String url = "?sessionId=%s&uId=%s&weibuUser=%s";
		Intent intent = null;
		switch (v.getId()) {
		case R.id.myself_deal:
			IntentChange.startHTML(getContext(), "myTrade.html"
					+ url);
			break;
		case R.id.myself_suggest:
			IntentChange.startHTML(getContext(), "feedback.html"
					+ url);
			break;
		case R.id.myself_weili:
			IntentChange.startHTML(getContext(), "myParticle.html"
					+ url);
			break;
		case R.id.myself_discount:
			IntentChange.startHTML(getContext(), "coupons.html"
					+ url);
			break;
		// Both course rows open the same page.
		case R.id.myself_learn_class_land:
		case R.id.myself_learn_class:
			IntentChange.startHTML(getContext(), "myCourse.html"
					+ url);
			break;
		// These cases have no break. Each one builds its Intent only if an earlier case has not,
		// and all of them reach the single startActivity under myself_setting. Grade, for example,
		// builds CreditDetailActivity with an empty "type", skips the credit and ranking branches,
		// and is started there.
		case R.id.myself_learn_grade:
			intent = new Intent(getContext(), CreditDetailActivity.class);
			intent.putExtra("sessionId", mSessionId);
			intent.putExtra("type", "");
		case R.id.myself_learn_credit:
			if (intent == null) {
				intent = new Intent(getContext(), MyCreditActivity.class);
				intent.putExtra("sessionId", mSessionId);
			}
		case R.id.myself_learn_ranking:
			if (intent == null) {
				intent = new Intent(getContext(), RankingActivity.class);
				intent.putExtra("sessionId", mSessionId);
				// The ranking screen gets type 0 and the cached selfCredit, which is null until
				// the credit reply has arrived.
				intent.putExtra("type", 0);
				intent.putExtra("ranking", selfCredit);
			}
		case R.id.myself_setting:
			if (intent == null) {
				intent = new Intent(getContext(), SettingActivity.class);
			}
			if (intent != null)
				startActivity(intent);
			break;
		}
	}

}
