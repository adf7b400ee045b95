/*
 * Plain data for the teacher page's experience reply: a code and message, then a list of entries,
 * each holding past experiences, outstanding-student cases and a self-assessment text. All fields
 * are public, and the classes contain no logic.
 */
package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * 老师主页成功案例（huoQuLaoShiZhuYeJingLiXingXi 的返回）
 */
public class ChengGongBean {
	public String code;
	public String message;
	public List<ChengGong> list;

	/** 经历信息 */
	public static class ChengGong {
		public List<guoWangJingLi> guoWangJingLiList;
		public List<youXiuXueSheng> youXiuXueShengList;
		public String ziWoPingJia;
	}

	/** 优秀学生 */
	public static class youXiuXueSheng {
		public String anLiBiaoTi;
		public String chengJiTiGao;
		public String jiuDuXueXiao;
		public String xueShengTeDian;
		public String anLiMiaoShu;
	}

	/** 过往经历 */
	public static class guoWangJingLi {
		public String kaiShiShiJian;
		public String jieShuShiJian;
		public String miaoShu;
	}
}
