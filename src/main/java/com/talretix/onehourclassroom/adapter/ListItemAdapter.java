package com.talretix.onehourclassroom.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: keeps the rows in {@link #myList} and answers count, item and id
 * from it; each screen's subclass draws a row in getView.
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
	protected Context context;
	/** The rows; the list handed to setList is kept as it is, not copied. */
	protected List<T> myList;

	public ListItemAdapter(Context context) {
		this.context = context;
	}

	/** Shows the given list (kept by reference, so later changes to it show on the next refresh). */
	public void setList(List<T> list) {
		myList = list;
		notifyDataSetChanged();
	}

	/** The rows shown; an empty list (kept by the adapter) when none was given yet. */
	public List<T> getList() {
		if (myList == null) {
			myList = new ArrayList<T>();
		}
		return myList;
	}

	/** Appends the given rows after the current ones. */
	public void addList(List<T> list) {
		if (myList == null) {
			myList = new ArrayList<T>();
		}
		if (list != null) {
			myList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** Appends one row. */
	public void addItem(T item) {
		if (myList == null) {
			myList = new ArrayList<T>();
		}
		myList.add(item);
		notifyDataSetChanged();
	}

	/** Removes one row. */
	public void removeItem(T item) {
		if (myList != null && myList.remove(item)) {
			notifyDataSetChanged();
		}
	}

	/** Empties the adapter; the list given before is left untouched. */
	public void clearAll() {
		myList = new ArrayList<T>();
		notifyDataSetChanged();
	}

	/** Whether there is no row at all. */
	public boolean isNull() {
		return myList == null || myList.isEmpty();
	}

	@Override
	public int getCount() {
		return myList == null ? 0 : myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList == null ? null : myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
