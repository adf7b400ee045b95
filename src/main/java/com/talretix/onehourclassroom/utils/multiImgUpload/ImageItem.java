package com.talretix.onehourclassroom.utils.multiImgUpload;

/**
 * One picture of an ImageBucket (the album folder of the multi-image picker); nothing reads its
 * fields yet.
 */
public class ImageItem {
}
