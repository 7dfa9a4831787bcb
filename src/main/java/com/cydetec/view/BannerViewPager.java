/*
 * Auto-advances a ViewPager using a repeating Handler message. start() posts message 0 after time
 * milliseconds (5000). Each handling while the pager is visible reposts the message and moves one
 * page, wrapping back to page 1 at number. removeMsg() cancels the pending message, and a handling
 * while the pager is not visible stops the loop.
 */
package com.cydetec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class BannerViewPager extends ViewPager {
    private boolean isScroll=false;
    private int number = -1;// 标记viewpager的页数
    private int time=5000;

    public BannerViewPager(Context context) {
        super(context);

    }
    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public boolean isScroll() {
        return isScroll;
    }
    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }
    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }
    public void start(){
        // The flag stops repeated start() calls from queuing a second message loop.
        if (!isScroll){
            isScroll=true;
            mHandler.sendEmptyMessageDelayed(0,time);
        }
    }
    public void removeMsg(){
        mHandler.removeMessages(0);
        isScroll=false;
    }
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getVisibility() == View.VISIBLE) {
                mHandler.sendEmptyMessageDelayed(0, time);
                // The pager wraps when the next index would equal number. With number 5, leaving
                // page 4 jumps to page 1 without animation. The default of -1 never wraps.
                if (getCurrentItem() + 1 == number) {
                    setCurrentItem(1, false);
                } else {
                    setCurrentItem(getCurrentItem() + 1);
                }
            }else {
                isScroll=false;
            }
        }
    };
}
