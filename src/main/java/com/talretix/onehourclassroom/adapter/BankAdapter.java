package com.talretix.onehourclassroom.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 银行列表适配器: one bank name a row, in the given row layout's TextView.
 */
public class BankAdapter extends ArrayAdapter<String> {

	public BankAdapter(Context context, int resource, int textViewResourceId, List<String> banks) {
		super(context, resource, textViewResourceId, banks);
	}
}
