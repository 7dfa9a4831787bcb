/*
 * Pushes a header and the content down together as the finger drags, keeping the offset in
 * pullDownY and applying it in onLayout. dispatchTouchEvent drives the states INIT,
 * RELEASE_TO_REFRESH, REFRESHING and DONE, then back to INIT. scrollHeadTo animates pullDownY to 0
 * or to the header height. The layout takes every gesture itself and passes events on to the
 * children until a pull begins. The header's four widgets are looked up once in onFinishInflate,
 * so refresh_head must contain those ids.
 */
package com.cydetec.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;

/**
 * 下拉刷新布局：内容是一个实现 Pullable 的子 View，头部 refresh_head 由本布局加在最上方。
 * 内容可下拉时手指下拉露出头部，拉过头部高度后松手开始刷新（OnRefreshListener.onRefresh），
 * 刷新结束由使用者调用 refreshFinish(SUCCEED 或 FAIL)，显示结果后头部收回。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** 手指移动距离与头部下移距离之比 */
	private static final float RESISTANCE = 2f;
	/** 显示刷新结果的时间 */
	private static final long SHOW_RESULT_TIME = 1000;

	/**
	 * changeState sets this, except for DONE, which refreshFinish sets directly because
	 * changeState has no case for it.
	 */
	private int state = INIT;
	private OnRefreshListener onRefreshListener;
	/**
	 * This is how far, in px, the header and content are pushed down: 0 means the header is
	 * hidden, and the value never goes past the layout's height.
	 */
	private float pullDownY = 0;
	private float lastY;
	/**
	 * This is true once this gesture has been taken from the children; every ACTION_DOWN resets
	 * it.
	 */
	private boolean childCanceled;
	/**
	 * The running header animation is kept so that a new touch or a new animation can cancel it.
	 */
	private ValueAnimator animator;

	private View headView;
	private View pullableView;
	private View pullIcon;
	private View refreshingIcon;
	private ImageView stateImage;
	private TextView stateText;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are Pullable, the last one wins; with none, pullableView stays null
		// and a pull can never start.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
			}
		}
		headView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
		// Index 0 makes the header the first child drawn, beneath the content.
		addView(headView, 0);
		pullIcon = headView.findViewById(R.id.pull_icon);
		refreshingIcon = headView.findViewById(R.id.refreshing_icon);
		stateImage = (ImageView) headView.findViewById(R.id.state_iv);
		stateText = (TextView) headView.findViewById(R.id.state_tv);
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 刷新结束：显示结果（SUCCEED 刷新成功，其他 刷新失败），稍后收回头部 */
	public void refreshFinish(int refreshResult) {
		// Called during REFRESHING, this swaps the spinning icon for the result image and text.
		refreshingIcon.clearAnimation();
		refreshingIcon.setVisibility(View.GONE);
		stateImage.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			stateImage.setImageResource(R.drawable.refresh_succeed);
			stateText.setText(R.string.refresh_succeed);
		} else {
			stateImage.setImageResource(R.drawable.refresh_failed);
			stateText.setText(R.string.refresh_fail);
		}
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header slides back only if the state is still DONE when the delay ends.
				if (state == DONE) {
					scrollHeadTo(0);
				}
			}
		}, SHOW_RESULT_TIME);
	}

	private void changeState(int to) {
		state = to;
		switch (to) {
		case INIT:
			stateImage.setVisibility(View.GONE);
			refreshingIcon.clearAnimation();
			refreshingIcon.setVisibility(View.GONE);
			pullIcon.clearAnimation();
			pullIcon.setVisibility(View.VISIBLE);
			stateText.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText(R.string.release_to_refresh);
			pullIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case REFRESHING:
			pullIcon.clearAnimation();
			pullIcon.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.VISIBLE);
			refreshingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			stateText.setText(R.string.refreshing);
			break;
		}
	}

	/** 头部高度，即触发刷新的下拉距离 */
	private int refreshDist() {
		// This is valid only after measuring; before the first layout it is 0.
		return headView.getMeasuredHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture measures its moves from its own first point.
			lastY = ev.getY();
			childCanceled = false;
			// Touching a header that is sliding back stops it where it is, so the pull continues
			// from the current pullDownY. During REFRESHING and DONE the animation is left to run.
			if (animator != null && state != REFRESHING && state != DONE) {
				animator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are taken relative to the previous event, not to the gesture's start.
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (state == INIT || state == RELEASE_TO_REFRESH) {
				// A pull starts only on a downward move while the content is at its top. Once
				// started, it follows the finger both ways until pullDownY is back to 0.
				if (pullDownY > 0 || (dy > 0 && pullableView != null && ((Pullable) pullableView).canPullDown())) {
					// Example: a 40 px finger move adds 20 px, clamped between 0 and the layout
					// height.
					pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy / RESISTANCE));
					// Crossing the header height either way flips between INIT and
					// RELEASE_TO_REFRESH, so the label follows the finger.
					if (pullDownY >= refreshDist()) {
						if (state == INIT) {
							changeState(RELEASE_TO_REFRESH);
						}
					} else if (state == RELEASE_TO_REFRESH) {
						changeState(INIT);
					}
					// requestLayout makes onLayout apply the new offset.
					requestLayout();
					// 下拉时内容不再响应这次触摸（不滚动、不点击）
					if (pullDownY > 0 && !childCanceled) {
						childCanceled = true;
						// One ACTION_CANCEL ends the child's gesture, including its pressed state
						// and scrolling; later events of this gesture are not passed to it at all.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled the same as a release.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				// The header settles at its full height while refreshing, and the listener is
				// called at once on the UI thread.
				scrollHeadTo(refreshDist());
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else if (state == INIT && pullDownY > 0) {
				// When released below the threshold, the header just slides back.
				scrollHeadTo(0);
			}
			break;
		}
		if (!childCanceled) {
			super.dispatchTouchEvent(ev);
		}
		// Returning true keeps every event of the gesture coming here, whatever the children
		// return.
		return true;
	}

	/** 头部平滑移动到 target；回到 0 时恢复初始状态 */
	private void scrollHeadTo(final float target) {
		if (animator != null) {
			// cancel() also runs the old animation's end listener, so a cancelled return to 0 can
			// still reset the state.
			animator.cancel();
		}
		// The animation starts from the current offset, so an interrupted move continues smoothly;
		// it always takes 200 ms, whatever the distance.
		animator = ValueAnimator.ofFloat(pullDownY, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pullDownY = (Float) animation.getAnimatedValue();
				requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// When a refresh cancels a return to 0, this old listener still runs; the check
				// keeps REFRESHING from being reset.
				if (target == 0 && state != REFRESHING) {
					changeState(INIT);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// RelativeLayout places every child first; the header and content are then moved by the
		// offset.
		super.onLayout(changed, l, t, r, b);
		int offset = (int) pullDownY;
		// Example: a header height of 60 and pullDownY of 30 put the header at -30 to 30, just
		// above the content, which moves down 30.
		headView.layout(0, offset - headView.getMeasuredHeight(), headView.getMeasuredWidth(), offset);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child.getVisibility() != View.GONE) {
				// The positions come fresh from super.onLayout, so the offset is added once per
				// layout and never accumulates.
				child.layout(child.getLeft(), child.getTop() + offset, child.getRight(), child.getBottom() + offset);
			}
		}
	}
}
