/*
 * Shows a teacher's profile page built from data the host TeacherZiLiaoActivity already holds.
 * initView looks up every widget once; onActivityCreated then reads the host's teacherZhuYe and
 * fills in the text fields, the album strip, the first comment with its replies, and five
 * verification badges, so it relies on those widgets being bound first. Tapping the comment area
 * opens PingJiaListActivity with the teacher ID and name taken from the host. Three inner adapters
 * feed list views: GalleryAdapter for the album, HuiFuAdapter for the replies under the first
 * comment, and TuPianAdapter for each reply's pictures.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.PingJiaListActivity;
import com.talretix.onehourclassroom.activity.TeacherZiLiaoActivity;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.TeacherZhuYeBean;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.ListViewLin;
import com.talretix.onehourclassroom.view.MyHorizontalScrollView;
import com.talretix.onehourclassroom.view.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TeacherZiLiaoFragment extends FragmentLin{
	private TextView text_name;
	private TextView text_age;
	private TextView text_xueli;
	private TextView text_xuexiao;
	private TextView text_zhuanye;
	private TextView text_zongpingjiashu;
	private TextView text_pingjunfen;
	private TextView text_miaoshufen;
	private TextView text_taidufen;
	private TextView text_sudufen;
	private TextView text_jiazhang;
	private TextView text_xiaoshi;
	private TextView text_shang_men;
	private TextView text_xueduan_nianji_kemu;
	private TextView text_des;
	private TextView text_pingjia_time;
	private Intent intent;
	private ListViewLin lv_pingLun;
	private ImageView img_yixiaoshi;
	private ImageView img_xueli;
	private ImageView img_jiaoshi;
	private ImageView img_zhuanye;
	private ImageView img_shenfen;
	private CircleImageView img_jiazhang_touxiang;
	private MyHorizontalScrollView id_horizontalScrollView;
	/**
	 * Snapshot of the host activity's teacher data, read once in onActivityCreated; null means
	 * nothing is filled in.
	 */
	private TeacherZhuYeBean.TeacherZhuYe teacherZhuYe;
	/**
	 * Set only in onActivityCreated; onClick reads laoshiID and laoshiName from it, so the click
	 * handler depends on that method having run.
	 */
	private TeacherZiLiaoActivity activity;
	
	@Override
	protected int layoutResId() {
		return R.layout.teacher_ziliao;
	}

	@Override
	protected void initView() {
		// The fragment itself is the listener, so taps on the comment area arrive in onClick
		// below.
		layout.findViewById(R.id.rela_pingjia).setOnClickListener(this);
		text_name = (TextView)layout.findViewById(R.id.text_name);
		text_age = (TextView)layout.findViewById(R.id.text_age);
		text_xueli = (TextView)layout.findViewById(R.id.text_xueli);
		text_xuexiao = (TextView)layout.findViewById(R.id.text_xuexiao);
		text_zhuanye = (TextView)layout.findViewById(R.id.text_zhuanye);
		text_zongpingjiashu = (TextView)layout.findViewById(R.id.text_zongpingjiashu);
		text_pingjunfen = (TextView)layout.findViewById(R.id.text_pingjunfen);
		text_miaoshufen = (TextView)layout.findViewById(R.id.text_miaoshufen);
		text_taidufen = (TextView)layout.findViewById(R.id.text_taidufen);
		text_sudufen = (TextView)layout.findViewById(R.id.text_sudufen);
		text_jiazhang = (TextView)layout.findViewById(R.id.text_jiazhang);
		text_xiaoshi = (TextView)layout.findViewById(R.id.text_xiaoshi);
		text_shang_men = (TextView)layout.findViewById(R.id.text_shang_men);
		text_xueduan_nianji_kemu = (TextView)layout.findViewById(R.id.text_xueduan_nianji_kemu);
		text_des = (TextView)layout.findViewById(R.id.text_des);
		text_pingjia_time = (TextView)layout.findViewById(R.id.text_pingjia_time);
		
		img_jiazhang_touxiang = (CircleImageView)layout.findViewById(R.id.img_jiazhang_touxiang);
		lv_pingLun = (ListViewLin)layout.findViewById(R.id.lv_pingLun);
		
		img_yixiaoshi = (ImageView)layout.findViewById(R.id.img_yixiaoshi);
		img_xueli = (ImageView)layout.findViewById(R.id.img_xueli);
		img_jiaoshi = (ImageView)layout.findViewById(R.id.img_jiaoshi);
		img_zhuanye = (ImageView)layout.findViewById(R.id.img_zhuanye);
		img_shenfen = (ImageView)layout.findViewById(R.id.img_shenfen);
		
		id_horizontalScrollView = (MyHorizontalScrollView) layout.findViewById(R.id.id_horizontalScrollView);
		
	}

	/**
	 * Left empty; all binding happens in onActivityCreated, where the host activity and its data
	 * can be reached.
	 */
	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The cast requires the host to be a TeacherZiLiaoActivity; any other host throws
		// ClassCastException here.
		activity = (TeacherZiLiaoActivity) getActivity();
		teacherZhuYe = activity.teacherZhuYe;
		// With no teacher data every widget keeps what the layout gave it.
		if(teacherZhuYe!=null){
			text_name.setText(teacherZhuYe.xingMing);
			// Age is the only text field given an empty-string fallback for null; the others are
			// passed to setText as they are.
			text_age.setText(teacherZhuYe.nianLing==null?"":teacherZhuYe.nianLing);
			text_xueli.setText(teacherZhuYe.xueLi);
			text_xuexiao.setText(teacherZhuYe.yuanXiao);
			text_zhuanye.setText(teacherZhuYe.zhuanYe);
			// The count is wrapped in the label, so 12 becomes "(12条评价)".
			text_zongpingjiashu.setText("("+teacherZhuYe.zongPingJiaShu+"条评价)");
			// A five-character score is cut to its first three characters, e.g. "4.500" shows as
			// "4.5"; a score of any other length is shown unchanged. The same rule is applied to
			// the next two scores.
			if(teacherZhuYe.miaoShuXiangFuPingJia.length() == 5){
				text_miaoshufen.setText(teacherZhuYe.miaoShuXiangFuPingJia.substring(0, 3));
			}else{
				text_miaoshufen.setText(teacherZhuYe.miaoShuXiangFuPingJia);
			}
			if(teacherZhuYe.jiaoXueTaiDuPingJia.length() == 5){
				text_taidufen.setText(teacherZhuYe.jiaoXueTaiDuPingJia.substring(0, 3));
			}else{
				text_taidufen.setText(teacherZhuYe.jiaoXueTaiDuPingJia);
			}
			if(teacherZhuYe.xiangYingSuDuPingJia.length() == 5){
				text_sudufen.setText(teacherZhuYe.xiangYingSuDuPingJia.substring(0, 3));
			}else{
				text_sudufen.setText(teacherZhuYe.xiangYingSuDuPingJia);
			}
			
			// The album adapter is attached only when there are photos, so an empty album leaves
			// the strip without an adapter.
			if(teacherZhuYe.laoShiXiangCeList.size() != 0){
				GalleryAdapter picAdapter = new GalleryAdapter(mContext);
				picAdapter.setList(teacherZhuYe.laoShiXiangCeList);
				id_horizontalScrollView.setAdapter(picAdapter);
			}
			
			// The average score gets a unit suffix, e.g. "4.5" becomes "4.5分".
			text_pingjunfen.setText(teacherZhuYe.pingJiaFenShu+"分");
			
			// Only the first comment in the list is shown here; the full list is on the screen
			// opened from onClick.
			if(teacherZhuYe.pingLunList.size() != 0)
			{
				TeacherZhuYeBean.pingLunTeacher bean = teacherZhuYe.pingLunList.get(0);
				
				// The same placeholder drawable is passed for all three image-option slots of the
				// fade options.
				ImageLoader.getInstance().displayImage(bean.pingJiaRenTouXiangUrl,img_jiazhang_touxiang,ImageTools.getFadeOptions(R.drawable.icon_demo2,R.drawable.icon_demo2,R.drawable.icon_demo2 ));
				text_jiazhang.setText(bean.pingJiaRenXingMing);
				// Total lesson hours get an hour suffix, e.g. 10 becomes "10小时".
				text_xiaoshi.setText(bean.zongKeShi+"小时");
				// The lesson-type code "0", "1" or "2" picks one of three labels; any other code
				// leaves the text view as it was.
				if(bean.shouKeLeiXing.equals("0"))
				{
					text_shang_men.setText("老师上门");
				}
				else if(bean.shouKeLeiXing.equals("1"))
				{
					text_shang_men.setText("学生上门");
				}
				else if(bean.shouKeLeiXing.equals("2"))
				{
					text_shang_men.setText("协商地址");
				}
				text_des.setText(bean.neiRong);
				text_pingjia_time.setText(bean.chuangJianShiJian);
				
				// Replies are bound only if the first comment has any; the adapter is attached
				// first and then given its list.
				if(teacherZhuYe.pingLunList.get(0).laoShiPingJiaHuiFuList.size()!=0){
					HuiFuAdapter huifuadapter = new HuiFuAdapter(mContext);
					lv_pingLun.setAdapter(huifuadapter);
					huifuadapter.setList(teacherZhuYe.pingLunList.get(0).laoShiPingJiaHuiFuList);
				}
			}
				
				
				// Each badge maps its status code the same way: "2" shows yiyanzheng_img, "1"
				// shanchu_img, "3" renzhengshibai_img, and null or any other code weirenzheng_img.
				// The next three blocks repeat this mapping for their own status fields.
				if(teacherZhuYe.yiJiaJiaoRenZhengZhuangTai == null){
					img_yixiaoshi.setImageResource(R.drawable.weirenzheng_img);
				}else{
					if(teacherZhuYe.yiJiaJiaoRenZhengZhuangTai.equals("2")){
						img_yixiaoshi.setImageResource(R.drawable.yiyanzheng_img);
					}else if(teacherZhuYe.yiJiaJiaoRenZhengZhuangTai.equals("1")){
						img_yixiaoshi.setImageResource(R.drawable.shanchu_img);
					}else if(teacherZhuYe.yiJiaJiaoRenZhengZhuangTai.equals("3")){
						img_yixiaoshi.setImageResource(R.drawable.renzhengshibai_img);
					}else{
						img_yixiaoshi.setImageResource(R.drawable.weirenzheng_img);
					}
				}
				
				if(teacherZhuYe.xueLiZhengRenZhengZhuangTai == null){
					img_xueli.setImageResource(R.drawable.weirenzheng_img);
				}else{
					if(teacherZhuYe.xueLiZhengRenZhengZhuangTai.equals("2")){
						img_xueli.setImageResource(R.drawable.yiyanzheng_img);
					}else if(teacherZhuYe.xueLiZhengRenZhengZhuangTai.equals("1")){
						img_xueli.setImageResource(R.drawable.shanchu_img);
					}else if(teacherZhuYe.xueLiZhengRenZhengZhuangTai.equals("3")){
						img_xueli.setImageResource(R.drawable.renzhengshibai_img);
					}else{
						img_xueli.setImageResource(R.drawable.weirenzheng_img);
					}
				}
				
				if(teacherZhuYe.jiaoShiZhengRenZhengZhuangTai == null){
					img_jiaoshi.setImageResource(R.drawable.weirenzheng_img);
				}else{
					if(teacherZhuYe.jiaoShiZhengRenZhengZhuangTai.equals("2")){
						img_jiaoshi.setImageResource(R.drawable.yiyanzheng_img);
					}else if(teacherZhuYe.jiaoShiZhengRenZhengZhuangTai.equals("1")){
						img_jiaoshi.setImageResource(R.drawable.shanchu_img);
					}else if(teacherZhuYe.jiaoShiZhengRenZhengZhuangTai.equals("3")){
						img_jiaoshi.setImageResource(R.drawable.renzhengshibai_img);
					}else{
						img_jiaoshi.setImageResource(R.drawable.weirenzheng_img);
					}
				}
				
				if(teacherZhuYe.zhuanYeZiZhiRenZhengZhuangTai == null){
					img_zhuanye.setImageResource(R.drawable.weirenzheng_img);
				}else{
					if(teacherZhuYe.zhuanYeZiZhiRenZhengZhuangTai.equals("2")){
						img_zhuanye.setImageResource(R.drawable.yiyanzheng_img);
					}else if(teacherZhuYe.zhuanYeZiZhiRenZhengZhuangTai.equals("1")){
						img_zhuanye.setImageResource(R.drawable.shanchu_img);
					}else if(teacherZhuYe.zhuanYeZiZhiRenZhengZhuangTai.equals("3")){
						img_zhuanye.setImageResource(R.drawable.renzhengshibai_img);
					}else{
						img_zhuanye.setImageResource(R.drawable.weirenzheng_img);
					}
				}
				
				// Unlike the four badges above, only "0" maps to weirenzheng_img here; a non-null
				// code outside "0" to "3" leaves this image unchanged.
				if(teacherZhuYe.shenFenZhengRenZhengZhuangTai == null){
					img_shenfen.setImageResource(R.drawable.weirenzheng_img);
				}else{
					if(teacherZhuYe.shenFenZhengRenZhengZhuangTai.equals("2")){
						img_shenfen.setImageResource(R.drawable.yiyanzheng_img);
					}else if(teacherZhuYe.shenFenZhengRenZhengZhuangTai.equals("1")){
						img_shenfen.setImageResource(R.drawable.shanchu_img);
					}else if(teacherZhuYe.shenFenZhengRenZhengZhuangTai.equals("3")){
						img_shenfen.setImageResource(R.drawable.renzhengshibai_img);
					}else if(teacherZhuYe.shenFenZhengRenZhengZhuangTai.equals("0")){
						img_shenfen.setImageResource(R.drawable.weirenzheng_img);
					}
				}
					
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.rela_pingjia:
			intent = new Intent(mContext,PingJiaListActivity.class);
			// Passes the teacher ID and name from the host activity so the list screen can load
			// every comment for this teacher under the teacher's name.
			intent.putExtra("laoshiID", activity.laoshiID);
			intent.putExtra("laoshiName", activity.laoshiName);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter for the teacher's album strip; each cell is one SmartImageView whose reference is
	 * kept in the view's tag.
	 */
	class GalleryAdapter extends ListItemAdapter<TeacherZhuYeBean.laoShiXiangCe>{

		public GalleryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			SmartImageView siv;
			// A new cell is inflated only when no recycled view is passed in; a recycled one
			// yields its image view from the tag without another lookup.
			if(v == null){
				v = View.inflate(context, R.layout.view_imageview_item, null);
				siv = (SmartImageView) v.findViewById(R.id.imageView1);
				v.setTag(siv);
			}else{
				siv = (SmartImageView) v.getTag();
			}
			// Every call starts a load for the current position, so a recycled cell is always
			// given the new photo.
			ImageLoader.getInstance().displayImage(myList.get(position).tuPianUrl, siv,ImageTools.getFadeOptions(R.drawable.icon_demo2,R.drawable.icon_demo2,R.drawable.icon_demo2 ));
			
			siv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			
			return v;
		}
		
	}
	
	
	/**
	 * Adapter for the replies under the first comment; each row shows a label, the reply text and
	 * its own picture strip.
	 */
	class HuiFuAdapter extends ListItemAdapter<TeacherZhuYeBean.laoShiPingJiaHuiFu>
	{

		public HuiFuAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			HolderView holder;
			// Rows are recycled through HolderView so the three view lookups happen only once per
			// inflated row.
			if(v==null)
			{
				v = View.inflate(context, R.layout.view_huifu_item_teacher, null);
				
				holder = new HolderView();
				
				holder.tv_huifu = (TextView)v.findViewById(R.id.tv_huifu);
				holder.text_ddd  = (TextView)v.findViewById(R.id.text_ddd);
				holder.id_horizontalScrollView  = (MyHorizontalScrollView)v.findViewById(R.id.id_horizontalScrollView);
				
				v.setTag(holder);
			}
			else
			{
				holder = (HolderView)v.getTag();
			}
			
			
			TeacherZhuYeBean.laoShiPingJiaHuiFu item = myList.get(position);
			
			// The text colour is set on every bind, so recycled rows all end up with the same
			// colour.
			holder.tv_huifu.setTextColor(TeacherZiLiaoFragment.this.getResources().getColor(R.color.lanse));
			holder.tv_huifu.setText(item.neiRong);
			
			// A reply whose type equals "追评" gets the 【家长追评】 label; any other type, including an
			// unknown one, gets 【老师回复】.
			if(item.huiFuLeiXing.equals("追评"))
			{
				holder.text_ddd.setText("【家长追评】:");
			}
			else
			{
				holder.text_ddd.setText("【老师回复】:");
			}
			
			
			/**
			 * gallery adapter设置数据
			 */
			if(item.laoShiPingJiaHuiFuTuPianList.size()!=0)
			{
				// A new picture adapter is built on every bind, even when the row is recycled, so
				// the strip always matches the current reply.
				TuPianAdapter adapter = new TuPianAdapter(TeacherZiLiaoFragment.this.mContext);
				adapter.setList(item.laoShiPingJiaHuiFuTuPianList);
				holder.id_horizontalScrollView.setAdapter(adapter);
			}
			else
			{
				holder.id_horizontalScrollView.setAdapter(null); // a reused row drops the pictures of its last reply
			}
			
			return v;
		}
		
		/**
		 * Caches the row's three child views in the row's tag to avoid repeated findViewById
		 * calls.
		 */
		class HolderView
		{
			TextView tv_huifu;
			TextView text_ddd;
			MyHorizontalScrollView id_horizontalScrollView;
		}
		
		
		/**
		 * Adapter for the pictures attached to one reply; each cell is a plain ImageView kept in
		 * the view's tag.
		 */
		class TuPianAdapter extends ListItemAdapter<TeacherZhuYeBean.laoShiPingJiaHuiFuTuPian>
		{

			public TuPianAdapter(Context context) {
				super(context);
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				ImageView siv;
				if(v == null){
					v = View.inflate(context, R.layout.view_tupian_item, null);
					siv  = (ImageView)v.findViewById(R.id.imageView1);
					v.setTag(siv);
				}else{
					siv = (ImageView) v.getTag();
				}
				// When a picture's URL is null no load is started, so the cell shows whatever
				// image it already held.
				if(myList.get(position).tuPianUrl!=null)
				{
					ImageLoader.getInstance().displayImage(myList.get(position).tuPianUrl, siv,ImageTools.getFadeOptions(R.drawable.icon_demo2,R.drawable.icon_demo2,R.drawable.icon_demo2 ));
				}
				return v;
			}
			
		}
		
	}
	
}
