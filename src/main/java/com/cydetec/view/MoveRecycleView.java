/*
 * Lets a RecyclerView be dragged down past its top. When a downward drag finds the list scrolled
 * to the start, the view saves its bounds and shifts by half the finger distance. On release below
 * the touch start, it animates to its saved top, or to moveTop if one was set. Every move also
 * reports the current and previous finger y through OnScollChange.
 */
package com.cydetec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

/**
* 这个自定义View可以自动下滑到相应的高度
*
**/
public class MoveRecycleView extends RecyclerView {
	private Rect normal = new Rect();// 矩形（这里只是个形式，只是用于判断是否需要动画）
	private float start;
	public boolean isCount = false;
	private OnScollChange onScollChanged;
	private boolean isFrist = true;
	/**
	 * A value of -1 keeps the saved top. Any other value replaces only the top: saved bounds from
	 * 0 to 1000 with moveTop 300 lay the view out from 300 to 1000.
	 */
	private int moveTop=-1;
	
	public MoveRecycleView(Context context) {
		super(context);
	}

	public MoveRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScollChangedListener {
		void onScrollChanged(MoveRecycleView sv, int h);
	}
	public void setOnScollChange(OnScollChange onScollChanged){
		this.onScollChanged=onScollChanged;
	}
	float y;

	// 设置移动的时候的顶点
	public void setMoveTop(int moveTop){
		this.moveTop=moveTop;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start = ev.getY();
			y = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 手指放开时执行动画
			if (isNeedAnimation()) {
				if (isTop) {
					if(start<ev.getY()){
						animation();
					}
				}else {
					if (start>ev.getY()) {
						
					}
					animation();
				}
			}
			isCount = false;// 手指放开时恢复成初始状态
			break;
		// 手指移动时
		case MotionEvent.ACTION_MOVE:
			// Only the first move in this view's lifetime resets start; ACTION_DOWN sets it for
			// each gesture.
			if(isFrist){
				start=ev.getY();
				isFrist=false;
			}
			float preY = y;// 上一次的y坐标
			float nowY = ev.getY();// 时时Y坐标
			int deltaY = (int) (preY - nowY);// 滑动距离
			if (!isCount) {
				deltaY = 0; // 在这里要注意，按下的第一个点不是从0开始计算
			}
			// 当RecyclerView移动到头部的时候执行下面的代码
			if (isNeedMove()) {
				// 初始化头部矩形
				if (normal.isEmpty()) {
					// 保存正常的布局位置
					normal.set(getLeft(), getTop(), getRight(), getBottom());
				}
				// 移动布局
				layout(getLeft(), getTop() - deltaY / 2, getRight(),
						getBottom() - deltaY / 2);
			}
			if (onScollChanged!=null) {
				// This call must run before y is updated, or both arguments would be the same
				// value.
				onScollChanged.change(nowY, y);
			}
			y = nowY;
			isCount = true;// 每次手指移动时都要记录
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 判断手指离开时是否需要启动动画，让列表移动到指定位置
	public boolean isNeedAnimation() {
		// The saved bounds are filled only when isNeedMove returns true, which is also where isTop
		// is set.
		return !normal.isEmpty()&&isTop;
	}
	
	public interface OnScollChange{
		public void change( float currentY,float lastY);
	}

	boolean isTop;

	// 判断是否需要移动
	private boolean isNeedMove() {
		boolean isneed = false;
		// The list counts as at its top when the scroll estimate is 0, the first child's top is 0,
		// and the finger is below the touch start.
		View firstChild = getLayoutManager().getChildAt(0);
		int offset;
		if (firstChild != null) {
			offset = firstChild.getTop();
		} else {
			offset = 0;
		}
		// RecyclerView是否滚动到顶部
		if (getScollYDistance() == 0 && start < y) {
			if (offset == 0) {
				isneed = true;
				isTop = true;
			}
		}

		return isneed;// 如果滚动到最顶部，直接返回true
	}

	public int getScollYDistance() {
		int position = -1;
		// Only grid and linear managers supply a position; for any other manager it stays -1.
		if (getLayoutManager() instanceof GridLayoutManager) {
			GridLayoutManager lm = (GridLayoutManager) getLayoutManager();
			position = lm.findLastVisibleItemPosition();
		} else if (getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
			position = lm.findLastVisibleItemPosition();

		}
		View lastVisibleChildView = getLayoutManager().findViewByPosition(
				position);
		int itemHeight = 0;
		if (lastVisibleChildView != null) {
			itemHeight = lastVisibleChildView.getHeight();
			// Uses the last visible item's height for every row: position 4, height 250 and top
			// 500 give 500.
			return (position) * itemHeight - lastVisibleChildView.getTop();
		} else {
			return 0;
		}
	}

	// 开启动画移动到指定位置
	private void animation() {
		if(moveTop!=-1){
			normal.top=moveTop;
		}
		// 开启移动动画
		TranslateAnimation ta = new TranslateAnimation(0, 0, getTop(),
				normal.top);
		ta.setDuration(200);
		startAnimation(ta);
		// 设置回到正常的布局位置
		layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();

	}

}
