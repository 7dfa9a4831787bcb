/*
 * Shows a paged ranking list for one department level and rank type, with a header showing the
 * user's name, totals and own rank. The hasTop flag picks a mode. In top mode the list starts at
 * page 1 and grows by load-more. In own-page mode it starts at the page holding the user's rank
 * and grows both upward by pull-down and downward by load-more. Every request goes through
 * loadPage, and dataChangeTag, set before it, tells the reply handled by mHandler whether to
 * append (1), prepend (2) or replace (3). A host calls changeData with a new rank type and then
 * notifyChange, which reloads from page 1.
 */
package com.cydetec.myfunction.credit.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.ljabc.R;
import com.cydetec.myfunction.credit.RankingActivity;
import com.cydetec.myfunction.credit.adapter.RankingListAdapter;
import com.cydetec.myfunction.credit.bean.RankingBean;
import com.cydetec.myfunction.credit.bean.SelfCredit;
import com.cydetec.myfunction.credit.callback.RankingResultBack;
import com.cydetec.myfunction.utils.Utils;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.ImageLoadUtils;
import com.cydetec.view.PullToRefreshLayout;
import com.cydetec.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends BaseFragment implements View.OnClickListener {
    private View view, myGradeView;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private List<RankingBean> datas;
    private SelfCredit selfCredit;
    private RankingListAdapter rAdapter;
    /**
     * Set by loadPage and cleared on every reply or failure; while it is true, pull-down closes at
     * once and the own-rank click is ignored.
     */
    private boolean isLoading = false;
    //1：上拉加载更多，2：下拉加载前一页，3：重新加载
    private int dataChangeTag = 1;
    /**
     * pagercount is sent as the page size, but initSwitch, onLoad, onClick and the post-prepend
     * selection use the literal 10, so they line up only while it stays 10. pagernumber is the
     * last page loaded in top mode.
     */
    private int dptLevel = 1, rankType = 0, pagernumber = 1, pagercount = 10;
    private String empCode;
    /**
     * hasTop true means the list begins at rank 1; false means own-page mode anchored at
     * selfNumber. hasChange asks the next successful replace to flip hasTop, and the failure path
     * clears it so the mode stays as it was.
     */
    private boolean hasChange = false, hasTop = true;
    /**
     * selfNumber is the first loaded page in the own-page view. ownRankPage is the page holding
     * the user's own rank.
     */
    private int selfNumber, ownRankPage, creditRank, hourRank;


    /**
     * Handles three message codes: 7 for a reply, -7 for a failure, and R.id.my_grade_detail
     * posted by onClick to start loading the user's own page.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    if (view.findViewById(R.id.no_msg).getVisibility() == View.VISIBLE) {
                        view.findViewById(R.id.no_msg).setVisibility(View.GONE);
                    }
                    resultBack(msg);
                    break;
                case -7:
                    if (view.findViewById(R.id.no_msg).getVisibility() == View.VISIBLE) {
                        view.findViewById(R.id.no_msg).setVisibility(View.GONE);
                    }
                    // Clearing hasChange means a failed mode switch does not flip the mode on a
                    // later reply.
                    isLoading = false;
                    hasChange = false;
                    // Undoes the change made before the request so a retry asks for the same page:
                    // pull-down had decremented selfNumber, and load-more in top mode had
                    // incremented pagernumber.
                    if (!hasTop && dataChangeTag == 2) {
                        selfNumber = selfNumber + 1;
                    }

                    if (hasTop && dataChangeTag == 1) {
                        pagernumber--;
                    }
                    // The footer or the header that the request started stops turning.
                    if (dataChangeTag == 1) {
                        listView.finishLoading();
                    } else if (dataChangeTag == 2) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                    if (view.findViewById(R.id.ranking_progressbar).getVisibility() == View.VISIBLE) {
                        view.findViewById(R.id.ranking_progressbar).setVisibility(View.GONE);
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toast toast = Toast.makeText(getActivity(), "无法连接到服务器", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // The offline picture appears only when nothing has loaded yet; with rows on
                    // screen only the toast shows.
                    if (datas.size() <= 0) {
                        view.findViewById(R.id.no_msg).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.ranking_no_web).setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.ranking_no_web)).setImageResource(R.drawable.offline1);
                    }
                    break;
                case R.id.my_grade_detail:
                    if (view.findViewById(R.id.ranking_progressbar).getVisibility() == View.GONE) {
                        view.findViewById(R.id.ranking_progressbar).setVisibility(View.VISIBLE);
                    }
                    // selfNumber was set by initSwitch to the page holding the user's rank; with
                    // tag 3 and hasChange set, the reply replaces the list and switches to
                    // own-page mode.
                    loadPage(selfNumber);
                    break;

            }
        }
    };

    public RankingFragment() {
    }

    /**
     * The parameter shadows the field, so clamping to 1 affects only this request and leaves
     * pagernumber and selfNumber alone.
     */
    private void loadPage(int pagernumber) {
        isLoading = true;
        if (pagernumber < 1) {
            pagernumber = 1;
        }
        // Built from a fixed prefix plus dptLevel, rankType and empCode, so it differs whenever
        // any of them changes.
        String base = "YOUR_RANKING_KEY" + dptLevel + rankType + empCode;
        String url = String.format("https://credit-api.example/api/htc/studentCredits/getWholeCredits?page=%d&limit=%d&dptLevel=%d&rankType=%d&empCode=%s",
                pagernumber, pagercount, dptLevel, rankType, empCode);
        HttpUtil.getDemoSelfCredit(url, base, new RankingResultBack(mHandler));
    }

    /**
     * The keys must match those onAttach reads, including the "dptLebel" spelling.
     */
    public static RankingFragment newInstance(String empCode, int dptlevel, int rankType, SelfCredit selfCredit) {
        RankingFragment rankingFragment = new RankingFragment();
        Bundle args = new Bundle();
        args.putString("empCode", empCode);
        args.putInt("dptLebel", dptlevel);
        args.putInt("rankType", rankType);
        args.putParcelable("ranking", selfCredit);
        rankingFragment.setArguments(args);
        return rankingFragment;
    }

    public void change() {
        // Only the first page in top mode holds the overall leaders, so only then is the list
        // handed to the host, which must be a RankingActivity.
        if (pagernumber == 1 && hasTop && getActivity() != null && !getActivity().isFinishing()) {
            ((RankingActivity) getActivity()).setTopThree(datas, dptLevel);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dptLevel = getArguments().getInt("dptLebel");
        // rankType comes from the arguments only while it is still 0, so a value set by changeData
        // survives a reattach; the other fields are reread each time.
        if (rankType == 0) {
            rankType = getArguments().getInt("rankType");
        }
        empCode = getArguments().getString("empCode");
        selfCredit = getArguments().getParcelable("ranking");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ranking_show, container, false);
        // Views are looked up before the adapter and the listeners are attached to them;
        // initSwitch then fills the header and computes the own-rank pages used by later requests.
        initView();
        initData();
        initCtrl();
        loadPage(pagernumber);
        initSwitch();
        return view;
    }

    private void initSwitch() {
        ((TextView) view.findViewById(R.id.myself_name)).setText(selfCredit.getName());
        ((TextView) view.findViewById(R.id.ranking_class_hour)).setText(Utils.format(selfCredit.getAccumulatePeriod()) + "h");
        ((TextView) view.findViewById(R.id.myself_grade_show)).setText(Utils.format(selfCredit.getAccumulateCredit()) + "分");
        ImageLoadUtils.with(getActivity()).load(selfCredit.getPicUrl())
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.mc_head_person)
                .err(R.drawable.mc_head_person)
                .into(((ImageView) view.findViewById(R.id.myself_image)));
        //计算在该排行范围中的位置
        switch (dptLevel) {
            // Levels 1, 5 and 6 select the company, region and store ranks; any other level keeps
            // the ranks from the previous call, or 0 at first.
            case 1:
                creditRank = selfCredit.getCompanyCreditRank();
                hourRank = selfCredit.getCompanyPeriodRank();
                break;
            case 5:
                creditRank = selfCredit.getRegionCreditRank();
                hourRank = selfCredit.getRegionPeriodRank();
                break;
            case 6:
                creditRank = selfCredit.getStoreCreditRank();
                hourRank = selfCredit.getStorePeriodRank();
                break;
        }
        // A rankType other than 1 or 2 leaves the rank text and both pages unchanged.
        switch (rankType) {
            case 1:
                ((TextView) view.findViewById(R.id.myself_ranking)).setText("第" + creditRank + "名");
                // Pages follow (rank - 1) / 10 + 1, so rank 25 gives 24 / 10 = 2, page 3, and rank
                // 10 gives page 1. A rank of 0 is treated as page 1. Both start equal, and
                // selfNumber later moves back as earlier pages are prepended.
                if (creditRank != 0) {
                    selfNumber = ((creditRank - 1) / 10) + 1;
                    ownRankPage = ((creditRank - 1) / 10) + 1;
                } else {
                    ownRankPage = 1;
                    selfNumber = 1;
                }
                break;
            case 2:
                ((TextView) view.findViewById(R.id.myself_ranking)).setText("第" + hourRank + "名");
                if (hourRank != 0) {
                    selfNumber = ((hourRank - 1) / 10) + 1;
                    ownRankPage = ((hourRank - 1) / 10) + 1;
                } else {
                    ownRankPage = 1;
                    selfNumber = 1;
                }
                break;
        }
    }

    private void initCtrl() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (isLoading) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    // Pull-down loads only in own-page mode above page 1; otherwise nothing lies
                    // above the first row, so the header closes at once.
                    if (!hasTop && selfNumber != 1) {
                        dataChangeTag = 2;
                        if (hasTop) {
                            pagernumber--;
                            if (pagernumber < 1) {
                                pagernumber = 1;
                            }
                            loadPage(pagernumber);
                        } else {
                            // selfNumber moves back before the request, and the failure path adds
                            // it back.
                            selfNumber--;
                            if (selfNumber < 1) {
                                selfNumber = 1;
                            }
                            loadPage(selfNumber);
                        }
                    } else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }
        });
        listView.setOnLoadListener(new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(PullableListView pullableListView) {
                dataChangeTag = 1;
                if (hasTop) {
                    pagernumber++;
                    loadPage(pagernumber);
                } else {
                    // Requests the page after the loaded rows: with selfNumber 3 and 20 rows
                    // (pages 3 and 4), 3 + 19 / 10 + 1 asks for page 5.
                    loadPage(selfNumber + (datas.size() - 1) / 10 + 1);
                }
            }
        });
        myGradeView.setOnClickListener(this);
    }

    private void initData() {
        datas = new ArrayList<>();
        rAdapter = new RankingListAdapter(empCode, datas, getActivity());
        listView.setAdapter(rAdapter);
    }

    private void initView() {
        myGradeView = view.findViewById(R.id.my_grade_detail);
        refreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.ranking_refresh_swip));
        listView = ((PullableListView) view.findViewById(R.id.ranking_recycle));
    }

    @Override
    public void changeData(String number) {
        // Parses the argument as the rank type, so non-numeric text throws NumberFormatException;
        // notifyChange applies it.
        rankType = Integer.parseInt(number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_grade_detail:
                // Needs no load in flight and a positive accumulated period.
                if (!isLoading && !(selfCredit.getAccumulatePeriod() <= 0)) {
                    dataChangeTag = 3;
                    if (!hasTop) {
                        // Already in own-page mode, it only scrolls to the first row of the own
                        // page, for example ownRankPage 4 and selfNumber 2 give position 20, with
                        // no request.
                        listView.smoothScrollToPositionFromTop((ownRankPage - selfNumber) * 10, 0);
                    } else {
                        if (hasTop) {
                            hasChange = true;
                        }
                        // Goes through the handler queue so the progress bar shows before
                        // loadPage(selfNumber) runs.
                        mHandler.obtainMessage(R.id.my_grade_detail).sendToTarget();
                    }
                }
                break;

        }
    }

    @Override
    public boolean notifyChange() {
        // A visible progress bar serves as the busy flag: while it shows, nothing reloads and
        // false is returned.
        if (view.findViewById(R.id.ranking_progressbar).getVisibility() != View.VISIBLE) {
            if (view.findViewById(R.id.no_msg).getVisibility() == View.GONE) {
                view.findViewById(R.id.no_msg).setVisibility(View.VISIBLE);
            }
            if (view.findViewById(R.id.ranking_progressbar).getVisibility() == View.GONE) {
                view.findViewById(R.id.ranking_progressbar).setVisibility(View.VISIBLE);
            }
            // Reloads page 1 replacing the list; in own-page mode hasChange makes that reply
            // return to top mode.
            dataChangeTag = 3;
            pagernumber = 1;
            loadPage(pagernumber);
            if (!hasTop) {
                hasChange = true;
            }
            // Runs after changeData so the header rank and the own-rank pages follow the new rank
            // type.
            initSwitch();
            return true;
        } else {
            return false;
        }
    }

    private void resultBack(Message msg) {
        if (view.findViewById(R.id.ranking_progressbar).getVisibility() == View.VISIBLE)
            view.findViewById(R.id.ranking_progressbar).setVisibility(View.GONE);
        isLoading = false;
        // A "hasnull" reply carries no rows: an empty list shows the nodata picture; otherwise
        // load-more has reached the end, so the footer closes and a toast tells the user.
        if (msg.getData().getBoolean("hasnull")) {
            if (datas.size() == 0) {
                view.findViewById(R.id.no_msg).setVisibility(View.VISIBLE);
                if (view.findViewById(R.id.ranking_no_web).getVisibility() == View.VISIBLE) {
                    ((ImageView) view.findViewById(R.id.ranking_no_web)).setImageResource(R.drawable.nodata);
                } else {
                    view.findViewById(R.id.ranking_no_web).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.ranking_no_web)).setImageResource(R.drawable.nodata);
                }
            } else {
                hasChange = false;
                if (listView != null) {
                    listView.finishLoading();
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), "全部加载完啦", Toast.LENGTH_SHORT).show();
                }
            }
            // Called on both paths so the host's leaders follow the first page.
            change();
        } else {
            ArrayList<RankingBean> rankings = msg.getData().getParcelableArrayList("rankings");
            // A successful reply removes a placeholder left by an earlier failure.
            if (view.findViewById(R.id.ranking_no_web).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.ranking_no_web).setVisibility(View.GONE);
                view.findViewById(R.id.no_msg).setVisibility(View.GONE);
            }
            // With a null list nothing is added, but the adapter is still notified below.
            if (rankings != null) {
                switch (dataChangeTag) {
                    case 1:
                        datas.addAll(rankings);
                        listView.finishLoading();
                        break;
                    case 2:
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        // The header closes before the earlier page is inserted at the top.
                        datas.addAll(0, rankings);
                        break;
                    case 3:
                        // The mode flips only here, after a successful replace.
                        if (hasChange) {
                            hasTop = !hasTop;
                            hasChange = false;
                        }
                        datas.clear();
                        listView.smoothScrollToPositionFromTop(0, 0);
                        datas.addAll(rankings);
                        break;
                }
            }
            change();
            rAdapter.notifyDataSetChanged();
            if (dataChangeTag == 2) {
                // After a page of 10 rows is prepended, the row that was on top sits at position
                // 10; selecting it keeps the view from jumping.
                listView.setSelection(10);
            }
        }
    }
}
