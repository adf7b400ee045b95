/*
 * Holds the answer to the teacher home page course request: a result code, a message and a list of
 * course entries. Each entry carries four price lists of the same row shape (xueDuan, nianJi,
 * xueKe, jiaGe), a list of province, city and area regions, and the shouKe text fields, all as
 * strings.
 */
package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * 老师主页课程信息（huoQuLaoShiZhuYeKeChengXingXi 的返回）
 */
public class KeChengBean {
	public String code;
	public String message;
	public List<KeChengZ> list;

	/** 课程信息 */
	public static class KeChengZ {
		/**
		 * The four row types below have identical fields yet are separate classes, so each list
		 * stays bound to its own type.
		 */
		public List<laoShiShangMen> laoShiShangMenList;
		public List<xueShengShangMen> xueShengShangMenList;
		public List<xieShangDiZhi> xieShangDiZhiList;
		public List<shiPinList> shiPinList;
		public List<shouKeQuYu> shouKeQuYuList;
		/** 授课特点，逗号分隔 */
		public String shouKeTeDian;
		public String shouKeDiZhi;
		public String shouKeDiZhiWeiDu;
		public String shouKeDiZhiJingDu;
	}

	/** 老师上门 */
	public static class laoShiShangMen {
		public String xueDuan;
		public String nianJi;
		public String xueKe;
		public String jiaGe;
	}

	/** 学生上门 */
	public static class xueShengShangMen {
		public String xueDuan;
		public String nianJi;
		public String xueKe;
		public String jiaGe;
	}

	/** 协商地址 */
	public static class xieShangDiZhi {
		public String xueDuan;
		public String nianJi;
		public String xueKe;
		public String jiaGe;
	}

	/** 视频辅导 */
	public static class shiPinList {
		public String xueDuan;
		public String nianJi;
		public String xueKe;
		public String jiaGe;
	}

	/** 授课区域 */
	public static class shouKeQuYu {
		public String province;
		public String city;
		public String area;
	}
}
