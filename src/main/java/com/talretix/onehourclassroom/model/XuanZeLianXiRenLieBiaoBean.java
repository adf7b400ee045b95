package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * The friends to recommend a friend to (xuanZeLianXiRenLieBiao).
 */
public class XuanZeLianXiRenLieBiaoBean {
	public String code;
	public String message;
	public List<LianXiRenBean> list;

	/** One friend; sortLetters and isOk (chosen) are kept by the screen. */
	public static class LianXiRenBean {
		public String haoYouYongHuId;
		public String xianShiMing;
		public String touXiangUrl;
		public String sortLetters;
		public boolean isOk;
	}
}
