/*
 * Shows a four-page image guide with a row of indicator dots, then leaves for LandingActivity.
 * onCreate builds the page images first, creates one dot per image, wires the pager and buttons,
 * and then highlights dot 0. Selecting a page re-highlights its dot and reveals the enter button
 * only on the last page. The skip and enter buttons both start LandingActivity and finish this
 * activity.
 */
package com.cydetec.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torneza.ljabc.R;
import com.cydetec.base.BaseActivity;
import com.cydetec.main.adapter.BannerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {
    private ViewPager viewpager;
    private ArrayList<ImageView> imageViews;
    private LinearLayout ly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout used here is activity_login; it must contain viewpager, navigation_group,
        // skip and btn_input.
        setContentView(R.layout.activity_login);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        ly = (LinearLayout) findViewById(R.id.navigation_group);
        // imageViews must exist before addNavigation sizes the dot row and before initCtrL hands
        // the list to the adapter.
        initData();

        addNavigation();
        initCtrL();
        // onPageSelected does not fire for the initial page, so the first dot is highlighted by
        // hand after the dots exist.
        selectNavigation(0);
    }

    private void selectNavigation(int position) {
        // Casts every child of ly to ImageView, which holds while addNavigation is the only code
        // adding to it; carouse_1 marks the selected dot and carouse_2 the others.
        for (int i = 0; i < ly.getChildCount(); i++) {
            if (i == position) {
                ((ImageView) ly.getChildAt(i)).setImageResource(R.drawable.carouse_1);
            } else {
                ((ImageView) ly.getChildAt(i)).setImageResource(R.drawable.carouse_2);
            }
        }
    }

    /**
     * Description 添加引导栏
     */
    private void addNavigation() {
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView im = new ImageView(this);
            im.setPadding(12,0,12,0);
            im.setImageResource(R.drawable.carouse_2);
            ly.addView(im);
            // The cast works because addView gives the child default LinearLayout params; a
            // freshly created view has none until it is added, so this must follow addView. Each
            // dot gets 12 px of padding plus a 12 px margin on each side.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) im.getLayoutParams();
            lp.leftMargin = 12;
            lp.rightMargin = 12;
            im.setLayoutParams(lp);
        }
    }

    private void initCtrL() {
        PagerAdapter adapter = new BannerAdapter(imageViews);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectNavigation(position);
                // 最后一页显示进入按钮
                if (position == 3){
                    findViewById(R.id.btn_input).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.btn_input).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, LandingActivity.class);
                startActivity(intent);
                // finish removes the guide from the back stack, so Back from the landing page does
                // not return here.
                finish();
            }
        });
        findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, LandingActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initData() {
        imageViews = new ArrayList<>();


        ImageView imageView = new ImageView(this);
        // MATCH_PARENT with FIT_XY stretches each image to fill the page regardless of its aspect
        // ratio.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(R.drawable.guide_1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // RGB_565 decodes at 2 bytes per pixel instead of 4, so a 1080×1920 image takes about 4.1
        // MB rather than 8.3 MB, at the cost of transparency.
        Picasso.with(this).load(R.drawable.guide_1).config(Bitmap.Config.RGB_565).into(imageView);
        imageViews.add(imageView);

        ImageView iV2 = new ImageView(this);
        iV2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iV2.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(this).load(R.drawable.guide_2).config(Bitmap.Config.RGB_565).into(iV2);
        imageViews.add(iV2);

        ImageView im3 = new ImageView(this);
        im3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        im3.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(this).load(R.drawable.guide_3).config(Bitmap.Config.RGB_565).into(im3);
        imageViews.add(im3);

        ImageView im4 = new ImageView(this);
        im4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        im4.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(this).load(R.drawable.guide_4).config(Bitmap.Config.RGB_565).into(im4);
        imageViews.add(im4);
    }
}
