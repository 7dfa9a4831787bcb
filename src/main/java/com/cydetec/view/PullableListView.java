/*
 * Adds a load-more footer to a ListView and tells a pull-to-refresh parent when the list is at its
 * top. It listens to its own scrolling. When the footer comes into view during a scroll, it shows
 * a spinner, sets isLoading and calls onLoad once. It then stays quiet until finishLoading resets
 * it.
 */
package com.cydetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneza.ljabc.R;

/**
 * 可下拉刷新（放在 PullToRefreshLayout 中）的 ListView，滑到底部时自动加载更多：
 * 调用 OnLoadListener.onLoad，加载完后由使用者调用 finishLoading
 */
public class PullableListView extends ListView implements Pullable, AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}

	private OnLoadListener onLoadListener;
	/**
	 * This flag stops onLoad from being called again before finishLoading.
	 */
	private boolean isLoading = false;
	private int scrollState = SCROLL_STATE_IDLE;
	private View loadingIcon;
	private TextView stateText;

	public PullableListView(Context context) {
		super(context);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View loadMore = LayoutInflater.from(context).inflate(R.layout.load_more, this, false);
		loadingIcon = loadMore.findViewById(R.id.loading_icon);
		stateText = (TextView) loadMore.findViewById(R.id.loadstate_tv);
		// The footer is added unselectable and last, so it holds the final position, getCount() -
		// 1.
		addFooterView(loadMore, null, false);
		// The list listens to its own scrolling, so another setOnScrollListener call would replace
		// this listener and stop loading.
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	/** 加载结束，底部恢复为"更多"，再次滑到底部时重新加载 */
	public void finishLoading() {
		isLoading = false;
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(View.INVISIBLE);
		stateText.setText(R.string.more);
	}

	@Override
	public boolean canPullDown() {
		// An empty list can always be pulled.
		if (getCount() == 0) {
			return true;
		}
		// Otherwise the first row must be showing and not scrolled up under the top padding.
		return getFirstVisiblePosition() == 0 && getChildAt(0) != null
				&& getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// The check also runs on the change to idle, so a fling that stops at the bottom still
		// loads.
		checkLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只在用户滑动时触发，数据刷新导致的布局变化不加载
		if (scrollState != SCROLL_STATE_IDLE) {
			checkLoad();
		}
	}

	/** 有数据、未在加载、底部"更多"已露出时开始加载 */
	private void checkLoad() {
		// getCount includes headers and footers, so this returns early while there are no data
		// rows.
		if (onLoadListener == null || isLoading || getCount() <= getFooterViewsCount() + getHeaderViewsCount()) {
			return;
		}
		// The last position is the footer, so seeing it means the end of the data is on screen.
		if (getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			loadingIcon.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			stateText.setText(R.string.loading);
			onLoadListener.onLoad(this);
		}
	}
}
