package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Replacement of the swipe-menu list library's SwipeMenuListView (served by no registry): a ListView whose
 * rows, once a SwipeMenuCreator is set, slide aside on a horizontal swipe to show that row's menu items at
 * their right; a row let go past half its menu stays open, else it closes. A tap on an item reports
 * onMenuItemClick(position, menu, index) and closes the row; a touch on another row closes it too.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private float downX, downY;
	private Row touched, opened;
	private boolean swiping;
	private int startOffset;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		if (getAdapter() instanceof MenuAdapter) {
			((MenuAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menuCreator != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
				touched = child instanceof Row ? (Row) child : null;
				if (opened != null && opened != touched) {
					opened.swipe(0);
					opened = null;
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuCreator != null && touched != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE && (swiping || startSwipe(ev))) {
				touched.swipe(startOffset - (int) (ev.getX() - downX));
				return true;
			}
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
				swiping = false;
				// Whether the row stays open depends only on how far it slid, past half its menu;
				// the library's list also opens or closes a row on a fast horizontal fling.
				boolean open = touched.offset > touched.menuWidth() / 2;
				touched.swipe(open ? touched.menuWidth() : 0);
				opened = open ? touched : null;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touched.position);
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** A move mostly sideways past the touch slop starts a swipe of the touched row. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (touched == null || Math.abs(dx) < touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		swiping = true;
		startOffset = touched.offset;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// the list drops the press and the tap of this touch
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (onSwipeListener != null) {
			onSwipeListener.onSwipeStart(touched.position);
		}
		return true;
	}

	/** The caller's adapter, each row put in a Row with its menu while a creator is set. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (menuCreator == null) {
				return adapter.getView(position, convertView instanceof Row ? null : convertView, parent);
			}
			Row row;
			if (convertView instanceof Row) {
				row = (Row) convertView;
				row.setContent(adapter.getView(position, row.content, parent));
			} else {
				SwipeMenu menu = new SwipeMenu();
				// The creator fills one menu for each new row, and a recycled row keeps that menu;
				// the library's menu also carries the row's view type, so a creator can build
				// different menus per type.
				menuCreator.create(menu);
				row = new Row(getContext(), adapter.getView(position, convertView, parent), menu);
			}
			row.position = position;
			row.swipe(0);
			if (row == opened) {
				opened = null;
			}
			return row;
		}
	}

	/** A row: the caller's view, and right of it the menu, both shifted left by offset. */
	private class Row extends ViewGroup {
		private final SwipeMenu menu;
		private final LinearLayout menuView;
		private View content;
		int position;
		int offset;

		Row(Context context, View content, final SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				LinearLayout button = new LinearLayout(context);
				button.setOrientation(LinearLayout.VERTICAL);
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				if (item.icon != 0) {
					ImageView icon = new ImageView(context);
					icon.setImageResource(item.icon);
					button.addView(icon);
				}
				if (item.title != null) {
					TextView title = new TextView(context);
					title.setText(item.title);
					title.setTextSize(item.titleSize);
					title.setTextColor(item.titleColor);
					button.addView(title);
				}
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
						swipe(0);
						if (opened == Row.this) {
							opened = null;
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			setContent(content);
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view, 0);
			}
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.items) {
				width += item.width;
			}
			return width;
		}

		void swipe(int to) {
			// The row jumps straight to the clamped offset and the menu only ever shows at the
			// right; the library's list slides rows with a scroller and can be set to swipe the
			// other way.
			offset = Math.max(0, Math.min(to, menuWidth()));
			content.setTranslationX(-offset);
			menuView.setTranslationX(-offset);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
		}
	}
}
