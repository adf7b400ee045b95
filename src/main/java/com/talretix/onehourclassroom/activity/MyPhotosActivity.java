/*
 * Shows a grid of picked photos followed by one trailing add tile, and lets the user replace or
 * add a photo by tapping a tile. A tap opens a bottom popup; the chosen item shows a
 * GetPictureFragment, and the returned Uri is written into the shared list at the tapped position
 * or appended, then handed to PicAdapter. initData creates the adapter and list that initView and
 * the callbacks use.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.GetPictureFragment;
import com.talretix.onehourclassroom.view.GridViewLin;
import com.talretix.onehourclassroom.view.PopupWindowLin;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MyPhotosActivity extends BaseActivity {

	private GridViewLin gridView1;
	private PicAdapter adapter = null;
	/**
	 * Chosen photos in tile order; it is passed to the adapter through setList after every change.
	 */
	private List<Uri> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photos);
		setTitleText("上传照片");

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {

		gridView1 = (GridViewLin) findViewById(R.id.gridView1);
		// The grid only gets a PicAdapter if initData has already assigned adapter before this
		// line runs.
		gridView1.setAdapter(adapter);

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is passed on so the picked photo lands in that tile; the trailing
				// add tile's position equals list.size().
				getPicture(position);  //修改或添加
			}
		});

	}


	@Override
	protected void initData() {
		adapter = new PicAdapter(this);
		list = new ArrayList<>();
	}

	/**
	 * 从相册或相机获取照片
	 */
	private void getPicture(final int position) {
		if (!list.isEmpty()) {
			File f = new File(BitmapLinUtils.getPathUri(base, list.get(0)));
			RequestParams params = new RequestParams();
			try {
				params.put("file", f);
			} catch (FileNotFoundException e) {
				SysooLin.i("文件流处理异常   error msg ：" + e.getMessage());
			}
		}

		PopupWindowLin popupWindowLin = new PopupWindowLin(this, new PopupWindowLin.OnSelectItem() {
			GetPictureFragment.OnGetPictureListener mOnGetPictureListener = new GetPictureFragment.OnGetPictureListener() {
				@Override
				public void onComplete(Uri result) {
					// With two photos, tapping tile 1 replaces list[1], while tapping tile 2 (the
					// add tile) appends, giving three photos and four tiles.
					if (position < list.size()){
						list.set(position,result);
					}else {
						list.add(result);
					}
					adapter.setList(list);
				}

				@Override
				public void onCancel() {
				}
			};

			@Override
			public void onIndex(final int index) {
				// The two branches differ only in the second argument to newInstance and the tag
				// given to show.
				if (index == 0) {
					GetPictureFragment.newInstance(0,false,false,mOnGetPictureListener)
							.show(getSupportFragmentManager(),"1");
				} else {
					GetPictureFragment.newInstance(0,true,false,mOnGetPictureListener)
							.show(getSupportFragmentManager(),"2");
				}
			}
		});
		popupWindowLin.showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
	}

	private class PicAdapter extends ListItemAdapter<Uri> {

		public PicAdapter(Context context) {
			super(context);
		}


		/**
		 * Inserts at the front rather than the end, creating the list on first use; getPicture
		 * updates through setList instead.
		 */
		@Override
		public void addItem(Uri item) {
			if (myList == null) {
				myList = new ArrayList<Uri>();
			}
			myList.add(0, item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reserves one slot more than the data for the trailing add tile; with no data the
			// grid still has that single tile.
			return isNull() ? 1 : super.getCount() + 1;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			CircleImageView iv = null;
			if (v == null) {
				v = View.inflate(context, R.layout.view_imagecircle_item, null);
				iv = (CircleImageView) v.findViewById(R.id.cicleImageView);
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				// The tile side is MainActivity.width divided by 3.5 and truncated, so a width of
				// 1080 gives 308.57, which becomes 308 pixels.
				lp.height = (int) (MainActivity.width / 3.5);
				lp.width = (int) (MainActivity.width / 3.5);
				iv.setLayoutParams(lp);
				v.setTag(iv);
			}else{
				iv = (CircleImageView) v.getTag();
			}
			// Each position before the last maps to myList: with two photos getCount is 3,
			// positions 0 and 1 show photos and position 2 shows the add drawable.
			if (position < getCount()-1){
				iv.setImageURI(myList.get(position));
			}else{
				iv.setImageResource(R.drawable.id_card_add);
			}
			return v;
		}
	}
}
