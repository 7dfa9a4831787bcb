/*
 * Shows a course's chapters in a RecyclerView and opens a player for the tapped chapter. Data
 * arrives in a Bundle carrying the chapter array under "chapterlists", the response JSON and the
 * course id. It comes either at view creation or later through getBundle, which only applies once
 * the view exists. Each load rebuilds datas and a fresh adapter and then reattaches the click
 * listener, so initalize must run before initCtrl. A click records the position, reports a play
 * count to the server without handling its response, and starts the audio or video player with the
 * JSON and chapter id.
 */
package com.cydetec.classdetail.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.MyAppLication;
import com.pelbezo.player.TestMp3Player;
import com.pelbezo.player.TestVideoPlayer;
import com.torneza.ljabc.R;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classdetail.adapter.DetailCatalogueAdapter;
import com.cydetec.classdetail.bean.Chapterlist;
import com.cydetec.utils.DisplayUtil;
import com.cydetec.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogueFragment extends Fragment {
    private Bundle bundle;
    private RecyclerView recycleview;
    private DetailCatalogueAdapter adapter;
    private ArrayList<Chapterlist> datas;
    private Chapterlist[] chapterlists;
    private View view;
    private String json;
    private String courseId;
    /**
     * Index into datas of the last tapped chapter, which intentVideo uses to pick the chapter id;
     * starts at 0.
     */
    private int position = 0;
    private LinearLayoutManager lm;
    private Toast toast;

    public static Fragment newInstance(Bundle bundle) {
        CatalogueFragment catalogueFragment = new CatalogueFragment();
        if (bundle != null) {
            catalogueFragment.setArguments(bundle);
        }
        return catalogueFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_class_catalogue, container, false);
        initView();
        lm = new LinearLayoutManager(getActivity());
        recycleview.setLayoutManager(lm);
        // The bundle field is set only by getBundle, so this branch restores the last delivered
        // data when the view is created again.
        if (bundle != null) {
            chapterlists = (Chapterlist[]) bundle.getParcelableArray("chapterlists");
            json = bundle.getString("json");
            bundle.getBoolean("isPlay");
            courseId = bundle.getString("courseId");
            initalize();
            initCtrl();
        }
        return view;
    }

    public void scrollTOTop() {
        if (lm != null && recycleview != null) {
            lm.scrollToPosition(0);
        }
    }

    public void getBundle(Bundle bundle) {
        // Ignored until onCreateView has inflated the view, because initalize needs recycleview;
        // data sent earlier is dropped, not stored.
        if (bundle != null && view != null && recycleview != null) {
            this.bundle = bundle;
            chapterlists = (Chapterlist[]) this.bundle.getParcelableArray("chapterlists");
            json = this.bundle.getString("json");
            courseId = this.bundle.getString("courseId");
            initalize();
            initCtrl();
        }

    }

    private void initCtrl() {
        adapter.setOnItemClickListener(new DetailCatalogueAdapter.OnItemClickListener() {

            @Override
            public void onItemClickListener(View v, int position) {
                // While the activity's intercept flag is set, one click is swallowed and the flag
                // cleared, so the following click proceeds normally.
                if (((ClassDetailActivity) getActivity()).intercept) {
                    ((ClassDetailActivity) getActivity()).intercept = false;
                } else {
                    // setSelector marks the tapped row, and notifyDataSetChanged redraws every row
                    // so the changed selection shows.
                    adapter.setSelector(position);
                    adapter.notifyDataSetChanged();
                    CatalogueFragment.this.position = position;
                    intentVideo();
                }
            }
        });
    }

    private void showToast(String error) {
        // Cancelling the previous toast keeps rapid errors from queueing; the new one sits 160 dp
        // above the bottom with 15 sp text.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dip2px(getActivity(), 160));
        ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        toast.show();
    }

    public void intentVideo() {
        boolean connectedNetwork = MyAppLication.getInstance().isNetworkConnected();
        if (!connectedNetwork) {
            showToast("无法连接到服务器，请稍后重试");
        } else {
            SharedPreferences sharedPreferences = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
            String session = sharedPreferences.getString("sessionId", "");
            String url = "https://app.school.example/app/classRoom/addCoursePlayCountForSimulate.html";
            HashMap<String, String> map = new HashMap<>();
            map.put("courseId", courseId);
            map.put("sessionId", session);
            // The play-count request is fire-and-forget: both callbacks are empty, and the player
            // starts without waiting for the request.
            HttpUtil.getJson(url, map, new HttpUtil.ResultBack() {
                @Override
                public void resultSucceed(String json) {
                }

                @Override
                public void faile(int code, String message) {
                }
            });
            Intent intent;
            // Reads the fragment arguments, not the bundle field; type "2" selects the audio
            // player, and any other value, including a missing type, selects the video player.
            if ("2".equals(getArguments().getString("type"))) {//判断是否是音频
                intent = new Intent(getContext(), TestMp3Player.class);
            } else {
                intent = new Intent(getContext(), TestVideoPlayer.class);
            }
            Bundle bundle = new Bundle();
            bundle.putString("faclass", "plugtest");
            bundle.putString("json", this.json);
            // The id is taken from datas at the position the adapter reported, so the adapter and
            // datas must come from the same initalize call.
            bundle.putString("id", this.datas.get(this.position).getId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    public void initalize() {
        // Rebuilds the list from chapterlists on every call; a null array gives an empty list and
        // an empty adapter.
        datas = new ArrayList<>();
        if (chapterlists != null) {
            for (int i = 0; i < chapterlists.length; i++) {
                this.datas.add(chapterlists[i]);
            }
        }
        adapter = new DetailCatalogueAdapter(datas, getActivity());
        recycleview.setAdapter(adapter);
    }

    private void initView() {
        recycleview = (RecyclerView) view.findViewById(R.id.listview_catalogue);

    }
}
