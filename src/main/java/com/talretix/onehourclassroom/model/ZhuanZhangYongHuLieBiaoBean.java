package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * 转账用户列表 (zhuanZhangYongHuLieBiao) as Gson reads it: recent payees and friends.
 */
public class ZhuanZhangYongHuLieBiaoBean {
	public String code;
	public String message;
	public List<ZuiJinZhuanZhangRenBean> zuiJinZhuanZhangRenList;
	public List<ZuiJinZhuanZhangRenBean> haoYouList;

	public static class ZuiJinZhuanZhangRenBean {
		public String yongHuId;
		public String xianShiMing;
		public String touXiangUrl;
		/** Section title, set by the list ("最近转账的人" / "我的朋友"). */
		public String sortLetters;
	}
}
