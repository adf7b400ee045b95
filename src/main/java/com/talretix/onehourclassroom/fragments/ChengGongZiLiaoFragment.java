/*
 * Shows a teacher's profile tab with past experience entries in a list, a block of
 * outstanding-student cases and a self-evaluation text. Views are bound in initView. Once the host
 * activity exists, onActivityCreated casts it to TeacherZiLiaoActivity to read laoshiID and
 * fetches the data. The JSON reply is parsed into ChengGongBean and only its first list entry is
 * used: the experience list feeds JingLiAdapter, each student case is inflated and appended to
 * ll_good_students, and placeholders appear when a part is empty. The progress dialog opened
 * before the request is closed on both reply and failure.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.TeacherZiLiaoActivity;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.ChengGongBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.view.ListViewLin;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

public class ChengGongZiLiaoFragment extends FragmentLin {
	private TextView guowang;
	private TextView text_title;
	private TextView text_ziwopingjia;
	private ListViewLin lvl_jingLi;
	private LinearLayout ll_good_students;
	/**
	 * Host activity, set in onActivityCreated; its laoshiID is the teacher id sent with the
	 * request.
	 */
	private TeacherZiLiaoActivity activity;
	private Intent intent;
	private JingLiAdapter adapter;

	@Override
	protected int layoutResId() {

		return R.layout.teacher_cganli;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		guowang = (TextView) layout.findViewById(R.id.guowang);
		text_title = (TextView) layout.findViewById(R.id.text_title);
		text_ziwopingjia = (TextView) layout
				.findViewById(R.id.text_ziwopingjia);
		lvl_jingLi = (ListViewLin) layout.findViewById(R.id.lvl_jingLi);
		ll_good_students = (LinearLayout) layout
				.findViewById(R.id.ll_good_students);
		adapter = new JingLiAdapter(mContext);
		lvl_jingLi.setAdapter(adapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast ties this fragment to TeacherZiLiaoActivity and must happen before
		// getDataForNet reads laoshiID.
		activity = (TeacherZiLiaoActivity) getActivity();
		getDataForNet();
	}

	private void getDataForNet() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("laoShiId", activity.laoshiID);
		LogUtil.i(">>> 老师的主页经历 接口  "
				+ "http://203.0.113.10:8080/onehour_gateway/huoQuLaoShiZhuYeJingLiXingXi" + "?laoShiId="
				+ activity.laoshiID);
		CommLinUtils.startHttp(mContext,
				"http://203.0.113.10:8080/onehour_gateway/huoQuLaoShiZhuYeJingLiXingXi", params,
				new CommLinUtils.HttpCallBackString() {

					@Override
					public void onOk(String result) {
						try {
							LogUtils.i("ChengGong_Ziliao返回老师成功经历数据:" + result);
							ChengGongBean chengGongBean = GsonUtils.json2Bean(
									result, ChengGongBean.class);
							// An empty list, a missing experience list or an empty one all show
							// the guowang placeholder. Otherwise the adapter gets the entries and
							// the placeholder is hidden but still occupies its space.
							if (chengGongBean.list.size() == 0
									|| chengGongBean.list.get(0).guoWangJingLiList == null
									|| chengGongBean.list.get(0).guoWangJingLiList
											.size() == 0) {
								guowang.setVisibility(View.VISIBLE);
							} else {
								adapter.setList(chengGongBean.list.get(0).guoWangJingLiList);
								guowang.setVisibility(View.INVISIBLE);
							}

							// With no student cases text_title becomes a centred placeholder;
							// otherwise it is removed from the layout and one card per case is
							// appended.
							if (chengGongBean.list.size() == 0
									|| chengGongBean.list.get(0).youXiuXueShengList
											.size() == 0) {

								text_title.setText("暂未设置优秀学生");
								text_title.setGravity(Gravity.CENTER);
								text_title.setVisibility(View.VISIBLE);

							} else {
								text_title.setVisibility(View.GONE);
								for (final ChengGongBean.youXiuXueSheng youXiuXueSheng1 : chengGongBean.list
										.get(0).youXiuXueShengList) {

									// Cards are appended rather than replaced, so each reply adds
									// to whatever ll_good_students already holds.
									addGoodStudents(youXiuXueSheng1);
								}

							}
							// The self-evaluation is set only when a first entry exists; otherwise
							// the layout's text stays.
							if (chengGongBean.list.size() != 0) {
								text_ziwopingjia.setText(chengGongBean.list
										.get(0).ziWoPingJia);
							}

						} catch (Exception e) {
						}
						// Runs after the try block whether parsing succeeded or threw, so the
						// dialog closes on every reply.
						dismissProgressDialog();
					}

					@Override
					public void onFail() {
						dismissProgressDialog();
					}
				});
	}

	private void addGoodStudents(
			final ChengGongBean.youXiuXueSheng youXiuXueSheng1) {
		View view = View.inflate(mContext, R.layout.item_good_student_fragment,
				null);
		TextView item_anli_title = (TextView) view
				.findViewById(R.id.item_anli_title);
		TextView item_anli_score = (TextView) view
				.findViewById(R.id.item_anli_score);
		TextView item_anli_school = (TextView) view
				.findViewById(R.id.item_anli_school);
		TextView item_anli_tedian = (TextView) view
				.findViewById(R.id.item_anli_tedian);
		TextView item_anli_neirong = (TextView) view
				.findViewById(R.id.item_anli_neirong);
		item_anli_title.setText(youXiuXueSheng1.anLiBiaoTi);
		// For example, a chengJiTiGao of 20 shows as 成绩提高:20分.
		item_anli_score.setText("成绩提高:" + youXiuXueSheng1.chengJiTiGao + "分");
		item_anli_school.setText("在读学校:" + youXiuXueSheng1.jiuDuXueXiao);
		item_anli_tedian.setText("学生特点:" + youXiuXueSheng1.xueShengTeDian);
		item_anli_neirong.setText(youXiuXueSheng1.anLiMiaoShu);
		ll_good_students.addView(view);
	}

	/**
	 * Renders each experience entry as a time range plus description, taking rows from myList
	 * filled through setList and reusing them via the ViewHolder kept in the view tag.
	 */
	private class JingLiAdapter extends ListItemAdapter<ChengGongBean.guoWangJingLi> {
		public JingLiAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; a recycled one already
			// carries its holder.
			if (v == null) {
				v = View
						.inflate(context, R.layout.view_jingli_item, null);
				holder = new ViewHolder();
				holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				holder.tv_msg = (TextView) v.findViewById(R.id.tv_msg);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			ChengGongBean.guoWangJingLi guoWangJingLi1 = myList.get(position);
			holder.tv_time
					.setText(guoWangJingLi1.kaiShiShiJian + "~" + guoWangJingLi1.jieShuShiJian);
			holder.tv_msg.setText(guoWangJingLi1.miaoShu);
			return v;
		}

		class ViewHolder {
			TextView tv_time, tv_msg;
		}

	}
}
