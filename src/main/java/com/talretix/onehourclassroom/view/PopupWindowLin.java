/*
 * Shows a bottom pop-up with a titled grid of text choices and a cancel button, and reports the
 * tapped position to an OnSelectItem callback before closing. Both constructors pass a list and
 * title to popup. It inflates the layout, picks the column count from the list size and fills the
 * grid through PopupAdapter. It then sets the window's size, focus, animation and translucent
 * background. A touch released above the content also closes it.
 */
package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowLin extends PopupWindow
{
	private GridViewLin mGridViewLin = null;
	private PopupAdapter mPopupAdapter = null;

	/*
	 * 条目选择回调
	 */
	public interface OnSelectItem
	{
		void onIndex(int index);
	}

	/*
	 * 默认popupWindow
	 */
	public PopupWindowLin(Context content, OnSelectItem onSelectItem)
	{
		// Default choices: index 0 is the local album and index 1 the camera, matching what
		// onIndex receives.
		List<String> list = new ArrayList<String>();
		list.add("本地相册");
		list.add("拍照");

		popup(content, list, onSelectItem, "请选择上传图片来源", 14);
	}

	/*
	 * 自定义popupWindow
	 */
	public PopupWindowLin(Context content, List<String> list,
			OnSelectItem onSelectItem)
	{
		popup(content, list, onSelectItem, "请选择", 20);
	}

	/*
	 * 初始化
	 */
	private void popup(Context context, List<String> list,
			final OnSelectItem onSelectItem, String title, float textSize)
	{
		final View mView = View.inflate(context, R.layout.popupwindow_lin, null);
		mView.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				});

		TextView tv_popupTitle = (TextView) mView
				.findViewById(R.id.tv_popupTitle);// popupwindow标题
		tv_popupTitle.setText(title);
		tv_popupTitle.setTextSize(textSize);

		mGridViewLin = (GridViewLin) mView.findViewById(R.id.gridView1);// popupwindow条目
		int listSize = list.size();
		// Under 6 items gives one column (2 items, one column), 6 to 12 give two, and 13 or more
		// give three.
		if (listSize < 6)
		{
			mGridViewLin.setNumColumns(1);
		} else if (listSize >= 13)
		{
			if (listSize >= 13)
			{
				mGridViewLin.setNumColumns(3);
			}
		} else
		{
			mGridViewLin.setNumColumns(2);
		}

		mPopupAdapter = new PopupAdapter(context);
		mPopupAdapter.setList(list);
		mGridViewLin.setAdapter(mPopupAdapter);

		mGridViewLin.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id)
			{
				// A null callback is allowed; the window closes either way.
				if (onSelectItem != null)
				{
					onSelectItem.onIndex(index);
				}

				dismiss();
			}
		});

		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// 动画
		this.setAnimationStyle(R.style.AnimBottomPopup);

		// Semi-transparent black shows behind the content view.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		// mView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Works in mView's coordinates: an ACTION_UP above pop_layout's top counts as
				// outside, so with a top of 300, a y of 120 dismisses.
				int height = mView.findViewById(R.id.pop_layout).getTop();// 弹出内容顶部的Y坐标为基准位置
				int y = (int) event.getY();// 点击位置的Y坐标
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{// 点击位置在弹出内容上方 则代表点击在了popupwindow的外面
						dismiss();
					}
				}
				// Consumes every touch that reaches mView itself, whether or not it dismissed.
				return true;
			}
		});
	}

	class PopupAdapter extends ListItemAdapter<String>
	{

		public PopupAdapter(Context context)
		{
			super(context);
		}

		/**
		 * Keeps the row's TextView in the view's tag, so a recycled row skips findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView tv = null;
			if (convertView == null)
			{
				convertView = View.inflate(context,
						R.layout.view_textview_item, null);
				tv = (TextView) convertView.findViewById(R.id.tv_msg);
				convertView.setTag(tv);
			} else
			{
				tv = (TextView) convertView.getTag();
			}
			tv.setText(myList.get(position));
			return convertView;
		}
	}
}
