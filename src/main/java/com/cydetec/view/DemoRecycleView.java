/*
 * Turns a grid RecyclerView into a list that bounces at its edges. When a drag reaches the top or
 * bottom edge, the view saves its normal bounds and moves by half the finger distance. On release
 * it either animates back or, if pulled far enough, calls refresh or loadMore. While dragging at
 * an edge it pauses an attached BannerViewPager, which restarts on release. An optional title view
 * is hidden while pulling down and shown again after scrolling more than scrollH or on
 * bounce-back.
 */
package com.cydetec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.cydetec.utils.DisplayUtil;

/**
 * 能够监听滑动的事件的recycleview
 * 
 * */
public class DemoRecycleView extends RecyclerView {
	/**
	 * Called from onScrollChanged only while a title view is set and not GONE, with the estimate
	 * from getScollYDistance.
	 */
	public interface OnScollChangedListener {
		void onScrollChanged(DemoRecycleView sv, int h);
	}
	private OnScollChangedListener onScollChangedListener;
	// 自定义回弹
	private Rect normal = new Rect();// 矩形（这里只是个形式，只是用于判断是否需要动画）
	private View titleView;
	private boolean isCount = false;
	private UpDataListner upDataListner;// 上拉加载下拉刷新的自定义接口
	float y;
	private BannerViewPager viewpager;
	private boolean isTop = true;
	/**
	 * Only the first edge hit in this view's lifetime resets start to that event's position; later
	 * gestures keep the ACTION_DOWN position.
	 */
	private boolean isFrist = true;
	private float start;
	float x = 0;
	/**
	 * The constructor replaces this with 20dp. It is the scroll distance that shows the title
	 * again, the pull needed to refresh, and the offset startHttp leaves.
	 */
	private int  scrollH=100;

	public void setTitleView(View view){

		this.titleView=view;

	}

	public void setOnScollChangedListener(
			OnScollChangedListener onScollChangedListener) {
		this.onScollChangedListener = onScollChangedListener;
	}

	public DemoRecycleView(Context context) {
		this(context, null);
	}

	public DemoRecycleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DemoRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        scrollH=DisplayUtil.dip2px(context, 20);
	}

	// 上拉下拉的接口
	public interface UpDataListner {
		void refresh(); // 下拉刷新的事件

		void loadMore(); // 上拉加载更多的事件
	}

	public void SetBannerViewPager(BannerViewPager viewpager) {
		this.viewpager = viewpager;
	};

	// 设置上拉下拉的接口
	public void setUpDataListner(UpDataListner upDataListner) {
		this.upDataListner = upDataListner;
	};

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				start = ev.getY();
				y = ev.getY();
				x = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				// 手指放开时，开始轮播
				if (viewpager != null) {
					viewpager.start();
				}
				// 手指放开时执行动画
				if (isNeedAnimation()) {
					if (isTop) {
						// The release must land more than scrollH below the touch start. With
						// scrollH 40 and start 100, a release at 150 gives 100 < 110 and
						// refreshes, while a release at 130 only bounces back.
						if (start < (ev.getY()-scrollH)) {
							if (upDataListner != null) {
								// startHttp lays the view out scrollH below its saved top and
								// clears the saved bounds before the listener is told to refresh.
								startHttp();
								upDataListner.refresh();
							} else {
								animation();
							}
						} else {
							animation();
							normal.setEmpty();
						}
					} else {
						// At the bottom edge, any release above the touch start asks for more
						// items.
						if (start > ev.getY()) {
							if (upDataListner != null) {
								upDataListner.loadMore();
							} else {
								animation();
							}
						} else {
							normal.setEmpty();
						}
					}
					isCount = false;// 手指放开时恢复成初始状态
				}
				break;
			// 手指移动时
			case MotionEvent.ACTION_MOVE:
				float preY = y;// 上一次的y坐标
				float nowY = ev.getY();// 时时Y坐标
				float nowX = ev.getX();
				// Positive when the finger moves up. The layout shift subtracts half of it, so an
				// upward drag raises the view.
				int deltaY = (int) (preY - nowY);// 滑动距离
				if (!isCount) {
					deltaY = 0; // 在这里要注意，按下的第一个点不是从0开始计算
				}
				if (getScollYDistance() > scrollH && titleView != null
						&& titleView.getVisibility() == View.GONE) {
					titleView.setVisibility(View.VISIBLE);
				}
				y = nowY;
				x = nowX;
				// 当RecyclerView移动到头部或者底部的时候执行下面的代码
				if (isNeedMove()) {
					if (isFrist) {
						start = ev.getY();
						isFrist = false;
					}
					// Stops banner autoplay while the list is dragged past an edge; ACTION_UP
					// starts it again.
					if (viewpager != null) {
						viewpager.removeMsg();
					}
					// 初始化头部矩形
					if (normal.isEmpty()) {
						// 保存正常的布局位置
						normal.set(getLeft(), getTop(), getRight(), getBottom());
					}
					// 移动布局
					//布局真正移动的距离是滑动距离的0.5倍
					layout(getLeft(), getTop() - deltaY / 2,
							getRight(), getBottom() - deltaY / 2);

					if (getTop() - deltaY / 2 > normal.top && isTop
							&& titleView != null
							&& titleView.getVisibility() == View.VISIBLE) {
						titleView.setVisibility(View.GONE);
					}
					// Dragging back past the starting point clears the saved bounds, so the
					// release no longer animates.
					if ((isTop && ev.getY() < start)
							|| (!isTop && ev.getY() > start)) {
						normal.setEmpty();
						if (titleView != null
								&& titleView.getVisibility() == View.GONE) {
							titleView.setVisibility(View.VISIBLE);
						}
					}
				}
				isCount = true;// 每次手指移动时都要记录
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	// 判断手指离开时是否需要启动回弹动画，让列表慢慢地滚回到初始位置
	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (titleView != null && titleView.getVisibility() != GONE
				&& onScollChangedListener != null) {
			onScollChangedListener.onScrollChanged(this, getScollYDistance());
		}
	}

	// 判断是否需要移动
	public boolean isNeedMove() {
		boolean isneed = false;
		// Requires a GridLayoutManager; any other layout manager throws ClassCastException here
		// and in getScollYDistance.
		GridLayoutManager lm = (GridLayoutManager) getLayoutManager();
		int offset ;
		// 获取第一个子VIEW
		if (lm.getChildAt(0) != null) {
			 offset = lm.getChildAt(0).getTop();
		}else {
			offset=0;
		}
		// RecyclerView是否滚动到顶部
		if (lm.findFirstVisibleItemPosition() == 0 && start < y) {
			if (offset == 0) {
				isneed = true;
				isTop = true;
			}
		}
		// 列表到底部且是向上滑动
		else if (lm.findLastVisibleItemPosition() == lm.getItemCount() - 1
				&& start > y && lm.getChildCount() > 0) {
			int bootom = lm.getChildAt(
					lm.getChildCount() - 1).getBottom();
			// The bottom edge counts only when the last child's bottom is flush with this view's
			// bottom.
			if (bootom == getHeight()) {
				isneed = true;
				isTop = false;
			}
		}
		return isneed;// 滚动到顶部或底部时返回true
	}
	// 获取滑动的距离
		public int getScollYDistance() {
			GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
			int position = layoutManager.findFirstVisibleItemPosition();
			View firstVisiableChildView = layoutManager.findViewByPosition(position);
			int itemHeight = 0;
			if (firstVisiableChildView != null) {
				itemHeight = firstVisiableChildView.getHeight();
				// Assumes every item has the height of the first visible one: position 3, height
				// 200 and top -50 give 650.
				return (position) * itemHeight - firstVisiableChildView.getTop();
			} else {
				return 0;
			}
		}
		private void startHttp() {
			int end ;
			if (isTop) {
				end = scrollH;
			}else {
				end= -scrollH;
			}
			TranslateAnimation ta = new TranslateAnimation(0, 0, getTop(),
					normal.top);
			ta.setDuration(200);
			startAnimation(ta);
			layout(normal.left, normal.top+end, normal.right, normal.bottom+end);

			normal.setEmpty();
		}
		public void animation() {
			if (titleView != null && titleView.getVisibility() == GONE) {
				titleView.setVisibility(View.VISIBLE);
			}
			TranslateAnimation ta = new TranslateAnimation(0, 0, getTop(),
					normal.top);
			ta.setDuration(200);
			startAnimation(ta);
			layout(normal.left, normal.top, normal.right, normal.bottom);
			normal.setEmpty();
		}
}
