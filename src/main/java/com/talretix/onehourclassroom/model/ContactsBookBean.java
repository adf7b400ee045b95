package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * The contacts list (tongXunLuLieBiao): the number of new friend requests and the friends.
 */
public class ContactsBookBean {
	public String code;
	public String message;
	/** Friend requests not yet accepted. */
	public String xinPengYouShu;
	public List<HaoYouBean> list;

	/** One friend; sortLetters is the first letter of the name's pinyin, set by the list. */
	public static class HaoYouBean {
		public String xianShiMing;
		private String haoYouYongHuId;
		private String shouJiHaoMa;
		private String touXiangUrl;
		private String sortLetters;

		public String getXianShiMing() {
			return xianShiMing;
		}

		public String getHaoYouYongHuId() {
			return haoYouYongHuId;
		}

		public String getShouJiHaoMa() {
			return shouJiHaoMa;
		}

		public String getTouXiangUrl() {
			return touXiangUrl;
		}

		public String getSortLetters() {
			return sortLetters;
		}

		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
	}
}
