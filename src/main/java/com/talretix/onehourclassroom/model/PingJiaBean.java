package com.talretix.onehourclassroom.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A teacher's ratings (huoQuLaoShiZhuYeGengDuoPingJia), read by Gson: list[0] holds the summary
 * and the comments, each comment its replies, each reply its pictures.
 */
public class PingJiaBean {
	public String code;
	public List<pingjiaZ> list;

	/** The summary of the ratings and the comments of the page. */
	public static class pingjiaZ {
		public String pingJiaFenShu;
		public String zongPingJiaShu;
		public String haoPingShu;
		@SerializedName("zhongPingShu")
		public String ZhongPingShu;
		public String chaPingShu;
		public String dengJiMingCheng;
		public String miaoShuXiangFuPingJia;
		public String jiaoXueTaiDuPingJia;
		public String xiangYingSuDuPingJia;
		public List<pingLun> pingLunList;
	}

	/** One comment and the lesson it was about. */
	public static class pingLun {
		public String pingJiaRenTouXiangUrl;
		public String chuangJianShiJian;
		public String neiRong;
		public String pingJiaRenXingMing;
		public String xueDuan;
		public String nianJi;
		public String xueKe;
		public String shouKeLeiXing;
		public String zongKeShi;
		public List<laoShiPingJiaHuiFu> laoShiPingJiaHuiFuList;
	}

	/** A teacher's reply ("回复") or a parent's follow-up to a comment. */
	public static class laoShiPingJiaHuiFu {
		public String huiFuLeiXing;
		public String neiRong;
		public List<HuiFuTuPian> laoShiPingJiaHuiFuTuPianList;
	}

	/** A picture of a reply. */
	public static class HuiFuTuPian {
		public String tuPianUrl;
	}
}
