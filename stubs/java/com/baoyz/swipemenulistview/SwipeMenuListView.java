// Stand-in for SwipeMenuListView: a ListView where a long press on an item, or a swipe to the left
// over it, opens that item's menu (made by the creator) in a popup over the item's right end.
// Tapping a menu item reports (position, menu, index) to the listener; the menu closes unless the
// listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Unlike the library's list, which slides the touched row aside to uncover its menu and opens it
 * only by swiping, this one also opens on a long press and shows the menu as a popup over the row.
 * Since init() takes the item long-click listener, a caller's setOnItemLongClickListener replaces
 * it and leaves only the swipe.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private PopupWindow menuWindow;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return openMenu(position, view);
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_UP:
			float dx = downX - ev.getX();
			float dy = Math.abs(ev.getY() - downY);
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (downPosition != INVALID_POSITION && dx > 3 * slop && dy < dx / 2) {
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				int position = downPosition;
				downPosition = INVALID_POSITION;
				if (row != null && openMenu(position, row)) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean openMenu(final int position, View row) {
		if (menuCreator == null || row == null) {
			return false;
		}
		final SwipeMenu menu = new SwipeMenu(getContext());
		menuCreator.create(menu);
		List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			return false;
		}
		closeMenu();
		int height = row.getHeight() > 0 ? row.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		int total = 0;
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setText(item.getTitle());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			view.setTextColor(item.getTitleColor());
			view.setBackground(item.getBackground());
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = menuItemClickListener != null
							&& menuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
			bar.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
			total += Math.max(0, item.getWidth());
		}
		menuWindow = new PopupWindow(bar, total > 0 ? total : ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menuWindow.showAsDropDown(row, Math.max(0, row.getWidth() - total), -row.getHeight());
		return true;
	}

	private void closeMenu() {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		menuWindow = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		closeMenu();
		super.onDetachedFromWindow();
	}
}
