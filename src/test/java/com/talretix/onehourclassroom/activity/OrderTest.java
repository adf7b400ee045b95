package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zom.easemob.chatuidemo.activity.ChatActivity;

public class OrderTest extends AppTest {

	@Test
	public void afterClassTrackingRowsShown() {
		KeHouGenZongActivity a = open(KeHouGenZongActivity.class, new Intent().putExtra("dingDanId", "DD1005"));
		ListView list = a.findViewById(R.id.listViewLin01);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("今天复习了分数加减法，课堂练习全部完成。", text(first, R.id.tv_msg));
		assertTrue(text(first, R.id.tv_time).endsWith(" 17:30"));
	}
}
