/*
 * Backs an expandable list of course offerings: each group row shows a title and an arrow icon
 * that follows the expanded state, and each child row shows one entry from the matching inner list
 * of listChildren. Group positions 0 to 4 are fixed to the four lesson kinds (teacher visits,
 * student visits, agreed address, video) and then the teaching area. getChildView casts each inner
 * list to the bean type for its position, so listChildren must be ordered the same way. Rows reuse
 * their views through holder objects stored in the view tags.
 */
package com.talretix.onehourclassroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.model.KeChengBean;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.StringLinUtils;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter{
	/**
	 * Group titles; getGroupCount and getGroupView read it, so its size sets how many groups
	 * appear.
	 */
	private List<String> listGroup;
	/**
	 * One raw inner list per group, indexed like listGroup; the element type of each depends on
	 * its position (see getChildView).
	 */
	private List<List> listChildren;
	private Context context;
	
	
	
	public ExpandableListAdapter(List<String> listGroup,
			List<List> listChildren, Context context) {
		super();
		this.listGroup = listGroup;
		this.listChildren = listChildren;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return listGroup.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listGroup.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, in line with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listChildren.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is returned, so children of different groups share ids such as 0
		// and 1.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First use inflates the row and caches its two views in a holder kept as the tag; a
		// recycled row reuses them without calling findViewById again.
		if(convertView == null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.view_expandable_grop_item, null);
			holder.tv_group=(TextView) convertView.findViewById(R.id.tv_group);
			holder.look=(ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}else {
		    holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_group.setText(listGroup.get(groupPosition));
		
		// Set on every bind because a recycled row may still show the icon from another group's
		// state.
		if(isExpanded)
		{
			holder.look.setImageResource(R.drawable.look_top);
		}
		else
		{
			holder.look.setImageResource(R.drawable.look_dow);
		}
		
		return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		//课程
		Items item;
		if(convertView==null){
			//取出布局
			convertView=View.inflate(context, R.layout.view_expandable_child_item_kc, null);
			item=new Items();
			item.text_xueduan_kemu=(TextView) convertView.findViewById(R.id.text_xueduan_kemu);
			item.text_danjia=(TextView) convertView.findViewById(R.id.text_danjia);
			convertView.setTag(item);
		}else {
			item=(Items) convertView.getTag();
		}
		// Each branch casts the inner list to the bean type stored at that position, and a list of
		// another type there fails with ClassCastException. For groups 0 to 3 the label joins
		// stage, grade and subject with spaces, and the price reads, for example, "￥80/小时" when
		// jiaGe is 80.
		if (groupPosition==0) {  //老师上门
			List<KeChengBean.laoShiShangMen> list=listChildren.get(0);
			KeChengBean.laoShiShangMen shangmen=list.get(childPosition);
			item.text_xueduan_kemu.setText(FilterUtil.filterStr(
					StringLinUtils.XueDuan(shangmen.xueDuan)+" "+StringLinUtils.NianJi(shangmen.nianJi)+" "+StringLinUtils.XueKe(shangmen.xueKe)));
			item.text_danjia.setText("￥"+shangmen.jiaGe+"/小时");    
			// Made visible again explicitly because this may be a recycled row that group 4 had
			// hidden.
			item.text_danjia.setVisibility(View.VISIBLE);
		}else if (groupPosition==1) { //学生上门
			List<KeChengBean.xueShengShangMen> list=listChildren.get(1);
			KeChengBean.xueShengShangMen shangmen=list.get(childPosition); 
			item.text_xueduan_kemu.setText(FilterUtil.filterStr(
					StringLinUtils.XueDuan(shangmen.xueDuan)+" "+StringLinUtils.NianJi(shangmen.nianJi)+" "+StringLinUtils.XueKe(shangmen.xueKe)));
			item.text_danjia.setText("￥"+shangmen.jiaGe+"/小时");  
			item.text_danjia.setVisibility(View.VISIBLE);
		}else if (groupPosition==2) { //协商地址
			List<KeChengBean.xieShangDiZhi> list=listChildren.get(2);
			KeChengBean.xieShangDiZhi shangmen=list.get(childPosition); 
			item.text_xueduan_kemu.setText(FilterUtil.filterStr(
					StringLinUtils.XueDuan(shangmen.xueDuan)+" "+StringLinUtils.NianJi(shangmen.nianJi)+" "+StringLinUtils.XueKe(shangmen.xueKe)));
			item.text_danjia.setText("￥"+shangmen.jiaGe+"/小时");    
			item.text_danjia.setVisibility(View.VISIBLE);
		}else if (groupPosition==3) { //视频课程
			List<KeChengBean.shiPinList> list=listChildren.get(3);
			KeChengBean.shiPinList shangmen=list.get(childPosition); 
			item.text_xueduan_kemu.setText(FilterUtil.filterStr(
					StringLinUtils.XueDuan(shangmen.xueDuan)+" "+StringLinUtils.NianJi(shangmen.nianJi)+" "+StringLinUtils.XueKe(shangmen.xueKe)));
			item.text_danjia.setText("￥"+shangmen.jiaGe+"/小时");   
			item.text_danjia.setVisibility(View.VISIBLE);
		}else if (groupPosition==4) { //授课区域
			List<KeChengBean.shouKeQuYu> list=listChildren.get(4);
			KeChengBean.shouKeQuYu shangmen=list.get(childPosition); 
			item.text_xueduan_kemu.setText(FilterUtil.filterStr(
					shangmen.province+" "+shangmen.city+" "+shangmen.area));
			// The area row has no price; INVISIBLE hides it but keeps its space in the layout.
			// Positions above 4 match no branch and leave the recycled row's old text in place.
			item.text_danjia.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so child rows do not act as clickable items.
		return false;
	}
	
	class ViewHolder{
		public ImageView look;
		public TextView tv_group;
	}
	/**
	 * Cached views of a child row: the course label and the price.
	 */
	class Items{
		TextView text_xueduan_kemu,
				 text_danjia;
	}

}
