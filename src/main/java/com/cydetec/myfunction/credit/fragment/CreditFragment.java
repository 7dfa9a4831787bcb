/*
 * Lists one quarter's credit change records for the employee code passed as sessionId. onAttach
 * reads the quarter, type and session id from the arguments. onCreateView then builds the list and
 * its adapter and starts the request. The reply arrives on mHandler as message 7, carrying a
 * parcelable array, or as -7 on failure. The handler appends the records to the list the adapter
 * shows and toggles a placeholder image. A host sets the year with changeData and then calls
 * notifyChange, which clears the list and requests again.
 */
package com.cydetec.myfunction.credit.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torneza.ljabc.R;
import com.cydetec.myfunction.credit.CreditDetailActivity;
import com.cydetec.myfunction.credit.adapter.CreditDetailAdapter;
import com.cydetec.myfunction.credit.adapter.MyDecoration;
import com.cydetec.myfunction.credit.bean.CreditDetail;
import com.cydetec.myfunction.credit.callback.CreditResultBack;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.YearUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreditFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private CreditDetailAdapter adapter;
    private List<CreditDetail> datas;
    private View view;
    /**
     * Only the values 1 to 4 pick a date range in loadRecords; it is read from the "time"
     * argument.
     */
    private int quarter;
    private String type, sessionId;
    /**
     * Stays null until changeData or onAttach sets it, and onAttach fills it from
     * YearUtils.getYear() only when it is still null or empty.
     */
    private String year;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On failure the placeholder keeps whatever picture it already has; only the
                // empty-reply branch swaps it to nodata.
                case -7:
                    view.findViewById(R.id.credit_fragment_progress).setVisibility(View.GONE);
                    view.findViewById(R.id.no_web_show).setVisibility(View.VISIBLE);
                    break;
                case 7:
                    view.findViewById(R.id.credit_fragment_progress).setVisibility(View.GONE);
                    CreditDetail[] creditDetails = (CreditDetail[]) msg.getData().getParcelableArray("creditDetail");
                    // An empty reply reuses the same ImageView with the nodata picture, and still
                    // notifies the adapter because notifyChange may have just emptied the list.
                    if (creditDetails.length == 0) {
                        view.findViewById(R.id.no_web_show).setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.no_web_show)).setImageResource(R.drawable.nodata);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    // Records are appended, so results replace the old ones only because
                    // notifyChange clears datas before asking again.
                    for (int i = 0; i < creditDetails.length; i++) {
                        datas.add(creditDetails[i]);
                    }
                    adapter.notifyDataSetChanged();
                    // Hides a placeholder left by an earlier failure or empty reply once rows
                    // exist.
                    if (view.findViewById(R.id.no_web_show).getVisibility() == View.VISIBLE) {
                        view.findViewById(R.id.no_web_show).setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A year set by changeData before attaching is kept rather than overwritten by the
        // default.
        if (year == null || year.equals("")) {
            year = YearUtils.getYear() + "";
        }
        // Arguments are always present because newInstance sets them and a fragment the system
        // recreates gets them back.
        quarter = getArguments().getInt("time");
        type = getArguments().getString("type");
        sessionId = getArguments().getString("sessionId");
    }

    public CreditFragment() {
    }

    /**
     * The keys written here must match the ones onAttach reads.
     */
    public static CreditFragment newInstance(int quarter, String type, String sessionId) {
        CreditFragment creditFragment = new CreditFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("time", quarter);
        args.putString("sessionId", sessionId);
        creditFragment.setArguments(args);
        return creditFragment;
    }

    /**
     * Sends the employee code, the property type and a date range built by prefixing the year
     * string to the fixed month-day suffixes of the chosen quarter.
     */
    private void loadRecords() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("empCode", sessionId);
        String startTime = null, endTime = null;

        // quarter of the year -> date range
        switch (quarter) {
            case 1:
                startTime = "-01-01";
                endTime = "-03-31";
                break;
            case 2:
                startTime = "-04-01";
                endTime = "-06-30";
                break;
            case 3:
                startTime = "-07-01";
                endTime = "-09-30";
                break;
            case 4:
                startTime = "-10-01";
                endTime = "-12-31";
                break;
        }
        hash.put("startDate", year + startTime);
        hash.put("endDate", year + endTime);
        hash.put("propertyCode", type);
        String base = "YOUR_CREDIT_DETAIL_KEY";
        // CreditResultBack receives mHandler, which is where the 7 and -7 messages handled above
        // come from.
        HttpUtil.getCreditDetail(base + sessionId, "https://credit-api.example/api/htc/creditChangeRecords/getPersonalCredits", hash, new CreditResultBack(mHandler));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_credit, container, false);
        initView();
        // initView must run first because loadRecords' results fill the datas list and adapter
        // created there.
        loadRecords();
        return view;
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.credit_detail_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        datas = new ArrayList<>();
        adapter = new CreditDetailAdapter(getActivity(), datas);
        // Tapping a row casts the host activity to CreditDetailActivity, so this fragment only
        // works inside that activity.
        adapter.setItemOnClickListner(new CreditDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                ((CreditDetailActivity) getActivity()).showPopupWindow(datas.get(position).getCurriculumName(), datas.get(position).getChangeDate());
            }
        });
        recyclerView.addItemDecoration(new MyDecoration(getActivity(), 0, 2, ContextCompat.getColor(getActivity(), R.color.gray_f2)));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only stores the year; nothing reloads until notifyChange is called.
     */
    @Override
    public void changeData(String year) {
        this.year = year;
    }

    @Override
    public boolean notifyChange() {
        // Clearing first makes the new results replace the old ones instead of being appended to
        // them; the adapter is told at once, so a failed reload leaves no rows of the old year.
        datas.clear();
        adapter.notifyDataSetChanged();
        loadRecords();
        // Always reports that a reload started, whereas RankingFragment can decline while busy.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages already queued so a reply handled after destruction does not reach the
        // discarded view.
        mHandler.removeCallbacksAndMessages(null);
    }

}
