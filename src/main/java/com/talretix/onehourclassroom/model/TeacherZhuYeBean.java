/*
 * Holds the answer to the teacher home page profile request: a result code, a message and a list
 * of profile entries. Each entry carries the teacher's display data, rating summary and
 * certification states as strings, an album list and a list of parent comments; each comment nests
 * its replies, and each reply its pictures.
 */
package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * 老师主页个人信息（huoQuLaoShiZhuYeGeRenXingxi 的返回）
 */
public class TeacherZhuYeBean {
	public String code;
	public String message;
	public List<TeacherZhuYe> list;

	/** 老师主页 */
	public static class TeacherZhuYe {
		public String touXiangUrl;
		public String beiJingTu;
		public String xingMing;
		public String liuLanLiang;
		public String leiJiShiChang;
		public String keTangBiJiShu;
		public String jiaoLing;
		public String shanChangXueDuan;
		public String shanChangNianJi;
		public String shanChangXueKe;
		/**
		 * Price, rating and count fields are strings, so any arithmetic or comparison on them
		 * needs parsing first.
		 */
		public String shouKeZuiDiJiaGe;
		public String geRenQianMing;
		public String pingJiaFenShu;
		public String dengJiMingCheng;
		public String guanZhuBiaoZhi;
		public String nianLing;
		public String xueLi;
		public String yuanXiao;
		public String zhuanYe;
		public String zongPingJiaShu;
		public String miaoShuXiangFuPingJia;
		public String jiaoXueTaiDuPingJia;
		public String xiangYingSuDuPingJia;
		public String yiJiaJiaoRenZhengZhuangTai;
		public String xueLiZhengRenZhengZhuangTai;
		public String jiaoShiZhengRenZhengZhuangTai;
		public String zhuanYeZiZhiRenZhengZhuangTai;
		public String shenFenZhengRenZhengZhuangTai;
		public List<laoShiXiangCe> laoShiXiangCeList;
		/**
		 * Comments nest three levels deep (comment, reply, reply picture); each list field stays
		 * null unless filled, so code walking them should check every level.
		 */
		public List<pingLunTeacher> pingLunList;
	}

	/** 老师相册图片 */
	public static class laoShiXiangCe {
		public String tuPianUrl;
	}

	/** 家长对老师的评价 */
	public static class pingLunTeacher {
		public String pingJiaRenTouXiangUrl;
		public String pingJiaRenXingMing;
		public String zongKeShi;
		public String shouKeLeiXing;
		public String neiRong;
		public String chuangJianShiJian;
		public List<laoShiPingJiaHuiFu> laoShiPingJiaHuiFuList;
	}

	/** 评价的回复或追评 */
	public static class laoShiPingJiaHuiFu {
		public String neiRong;
		public String huiFuLeiXing;
		public List<laoShiPingJiaHuiFuTuPian> laoShiPingJiaHuiFuTuPianList;
	}

	/** 回复的图片 */
	public static class laoShiPingJiaHuiFuTuPian {
		public String tuPianUrl;
	}
}
