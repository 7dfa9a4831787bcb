/*
 * Shows a course's introduction from a Linecontent: an HTML detail in a WebView plus labels for
 * audience, name, teacher, learner count and validity time. The Linecontent arrives through
 * getBundler under the key "linecontent", which works only after onCreateView has inflated the
 * view. onCreateView fills the screen again if a Linecontent was delivered earlier. initView must
 * run before initCtrl and initialize because both use the WebView it finds, and scrollStop resets
 * the scroll position to the top.
 */
package com.cydetec.classdetail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.classdetail.bean.Linecontent;

public class DetailFragment extends Fragment {
    private ScrollView scrollView;
    private Linecontent linecontent;
    private WebView webView;
    private View view;

    public static DetailFragment newInstance() {
        DetailFragment fragment = new DetailFragment();
        return fragment;
    }

    public void scrollStop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_class_detail, container, false);
        initView();
        // linecontent is only assigned in getBundler, so a freshly created fragment shows just the
        // defaults set in initView.
        if (linecontent != null) {
            initCtrl();
            initialize();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void getBundler(Bundle bundle) {
        // Requires an inflated view because initView calls findViewById on it; calls made earlier
        // are ignored.
        if (bundle != null && view != null) {
            initView();
            this.linecontent = bundle.getParcelable("linecontent");
            initCtrl();
            initialize();
        }

    }

    @SuppressWarnings("deprecation")
    private void initialize() {
        if (webView != null) {
            if (linecontent.getDetail() != null && !"".equals(linecontent.getDetail())) {
                // The inline style caps images at the page width and keeps their aspect ratio, so
                // wide pictures in the detail HTML scale down instead of overflowing.
                String data = "<style>img{max-width:100%;height:auto;}</style>" + linecontent.getDetail();
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            }
            if (linecontent.getAdaptobject() != null && !"".equals(linecontent.getAdaptobject())) {
                String type = "";
                // Maps the code to a label: "1" and "2" get their own texts, and any other value
                // leaves the suffix empty so only the prefix shows.
                if (linecontent.getAdaptobject().equals("1")) {
                    type = "链家专属";
                } else if (linecontent.getAdaptobject().equals("2")) {
                    type = "所有人";
                }
                TextView tv_adapte = (TextView) view.findViewById(R.id.tv_adapter);
                String txt = getResources().getString(R.string.adapter);
                tv_adapte.setText(txt + type);
            }
            if (linecontent.getVideoname() != null && !"".equals(linecontent.getVideoname())) {
                ((TextView) view.findViewById(R.id.tv_class_name)).setText(linecontent.getVideoname());
            }

            if (linecontent.getTeacher() != null) {
                String techer = getResources().getString(R.string.teacher);
                ((TextView) view.findViewById(R.id.tv_class_techer)).setText(techer + linecontent.getTeacher());
            }
            String person;
            // Falls back to 0 when the count is empty; for example, an empty playqty shows "0"
            // followed by the personStudy text.
            if (linecontent.getPlayqty() != null && !"".equals(linecontent.getPlayqty())) {
                person = linecontent.getPlayqty() + getResources().getString(R.string.personStudy);
            } else {
                person = 0 + getResources().getString(R.string.personStudy);
            }
            ((TextView) view.findViewById(R.id.tv_person)).setText(person);
            if (linecontent.getEffectivetime() != null) {
                String time = getResources().getString(R.string.canUser);
                ((TextView) view.findViewById(R.id.tv_time)).setText(time + linecontent.getEffectivetime());
            }
            webView.setFocusable(false);
        }


    }

    private void initCtrl() {
        if (webView != null) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes every long press, so the WebView starts no text
                    // selection or context menu for it.
                    return true;
                }
            });
        }
    }

    private void initView() {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_detail_main);
        ((TextView) view.findViewById(R.id.tv_person)).setText(0 + getResources().getString(R.string.personStudy));
        webView = (WebView) view.findViewById(R.id.wb_detail_show);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }
}
