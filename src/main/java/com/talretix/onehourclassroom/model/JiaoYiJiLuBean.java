package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * 交易记录 (jiaoYiJiLu) as Gson reads it: one page of the wallet's transactions.
 */
public class JiaoYiJiLuBean {
	public String code;
	public String message;
	public List<JiaoYiItem> list;

	public static class JiaoYiItem {
		public String jinQian;
		public String caoZuoLeiXingStr;
		/** yyyy-MM-dd HH:mm:ss */
		public String caoZuoRiQiStr;
		public String jiaoYiHao;
		public String shuoMing;
		/** yyyyMM, set by the list when the row is shown (for the month headers). */
		public String year_month;
	}
}
