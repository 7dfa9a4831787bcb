/*
 * Adds rubber-band pull-to-refresh and pull-to-load-more to a ScrollView by moving its first child
 * by hand. While the finger moves at the top or bottom scroll edge, commOnTouchEvent shifts the
 * child by half the finger travel and remembers its resting bounds in normal. On release it calls
 * refresh or loadMore. A refresh leaves the child 100 px lower, with the progress view shown and
 * the title hidden, until animation() slides it back and restores both views. start() enters the
 * same refreshing state without a pull.
 */
package com.cydetec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class UpDataScrollView extends ScrollView {

	/**
	 * The first child, captured after inflation; without one, touches get no pull handling.
	 */
	private View inner;
	private float lastTouchY;
	private OnScollChangedListener onScollChangedListener;
	private UpDataListner upDataListner;
	private boolean isTop = false;
	private View progressBar;
	private boolean isFrist = true;
	/**
	 * The resting bounds of inner. Non-empty means inner is displaced, so the next release must
	 * settle it.
	 */
	private Rect normal = new Rect();
	private boolean isCount = false;
	private View titleView;

	public void setProGressBar(View view) {
		progressBar = view;
	}

	public void setTitleView(View view) {
		titleView = view;
	}

	public UpDataScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public UpDataScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public UpDataScrollView(Context context) {
		this(context, null);
	}

	public void setOnScollChangedListener(
			OnScollChangedListener onScollChangedListener) {
		this.onScollChangedListener = onScollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScollChangedListener != null) {
			onScollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public void commOnTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// upDataListner is called here without a null check, so it must be set before a pull
			// is released.
			if (isNeedAnimation()) {
				isFrist = true;
				if (isTop) {
					// If the finger ended below where the pull began, the view refreshes;
					// otherwise the pull was taken back and the child springs home.
					if (start - ev.getY() < 0) {
						upDataListner.refresh();
						statHttp();
					} else {
						animation();
					}
				} else {
					upDataListner.loadMore();
					normal.setEmpty();
				}
				isCount = false;

			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float preY = lastTouchY; // 上一次的Y坐标
			float nowY = ev.getY();

			// 滑动距离
			int deltaY = (int) (preY - nowY);
			// deltaY is positive when the finger moves up: y 400 to 380 gives 20. It is zeroed on
			// the first move after a release, because lastTouchY then still holds the previous
			// gesture.
			if (!isCount) {
				deltaY = 0;
			}
			// 滑动后的Y坐标
			lastTouchY = nowY;

			if (isNeedMove()) {
				if (isFrist) {
					start = ev.getY();
					isFrist = false;
				} else {
					// Only pulls away from the edge move the child: downward at the top, upward at
					// the bottom.
					if (isTop && ev.getY() > start || !isTop
							&& ev.getY() < start) {

						if (normal.isEmpty()) {
							normal.set(inner.getLeft(), inner.getTop(),
									inner.getRight(), inner.getBottom());
						}

						// Moving by half the finger travel gives resistance: a 20 px drag moves
						// the child 10 px.
						inner.layout(inner.getLeft(), inner.getTop()
								- deltaY / 2, inner.getRight(), inner
								.getBottom() - deltaY / 2);
						// 加载头部
						if ((inner.getTop() - deltaY / 2) - normal.top > 100
								&& upDataListner != null && isTop) {
							// Reached once the child is more than 100 px below rest. For example,
							// normal.top 0, child top 95 and deltaY -20 give 95 + 10 - 0 = 105.
							if (progressBar != null
									&& progressBar.getVisibility() == View.GONE) {
								progressBar.setVisibility(View.VISIBLE);
							}
							if (titleView != null
									&& titleView.getVisibility() == View.VISIBLE) {
								titleView.setVisibility(View.GONE);
							}
						}
					} else {
						normal.setEmpty();
					}
				}
				isCount = true;
			}

			break;
		default:
			break;
		}
	}

	private void statHttp() {
		TranslateAnimation ta;
		// The refresh position is 100 px below the resting top; normal is kept so that animation()
		// can return there.
		ta = new TranslateAnimation(0, 0, inner.getTop(), normal.top + 100);
		ta.setDuration(200);
		inner.startAnimation(ta);
		if (isTop) {
			inner.layout(normal.left, normal.top + 100, normal.right,
					normal.bottom + 100);
		} else {
			inner.layout(normal.left, normal.top - 100, normal.right,
					normal.bottom - 100);
		}
	}

	public void start() {
		if (progressBar != null && progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
			titleView.setVisibility(View.GONE);
		}
		normal.set(inner.getLeft(), inner.getTop(), inner.getRight(),
				inner.getBottom());
		statHttp();
	}

	public void animation() {
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
		if (titleView != null && titleView.getVisibility() == View.GONE) {
			titleView.setVisibility(View.VISIBLE);
		}
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);
		ta.setDuration(200);
		inner.startAnimation(ta);
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();
	}

	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	public boolean isNeedMove() {
		boolean b = false;
		// Content of 1500 px in a 1000 px view gives a maxScrollY of 500; scrollY 0 sets isTop,
		// and 500 clears it. Content no taller than the view only ever counts as the top.
		int maxScrollY = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		if (scrollY == 0 || scrollY == maxScrollY) {
			if (scrollY == 0) {
				isTop = true;
			} else {
				isTop = false;
			}
			b = true;
		}
		return b;
	}

	float start;

	public interface OnScollChangedListener {
		public void onScrollChanged(UpDataScrollView view, int x, int y,
				int oldx, int oldy);
	}

	public interface UpDataListner {

		public void refresh();

		public void loadMore();

	}

	public void setUpDataListner(UpDataListner upDataListner) {
		this.upDataListner = upDataListner;
	}

}
