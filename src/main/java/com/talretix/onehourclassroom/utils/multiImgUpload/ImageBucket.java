/*
 * Plain data holder for a named group of images; count starts at zero and nothing here ties it to
 * imageList's size.
 */
package com.talretix.onehourclassroom.utils.multiImgUpload;

import java.util.List;

public class ImageBucket {
		public int count = 0;                //显示图片的数量
	    public String bucketName;            //显示文件夹的名称
	    public List<ImageItem> imageList;    //显示图片的List
}
