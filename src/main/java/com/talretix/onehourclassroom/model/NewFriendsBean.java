package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * The friend requests to the logged-in user (xinDePengYouLieBiao), newest first.
 */
public class NewFriendsBean {
	public String code;
	public String message;
	public List<NewFriend> list;

	/** One request: who sent it, whether he is a friend now ("1") and the texts he sent. */
	public static class NewFriend {
		public String liaoTianHaoYouShenQingId;
		public String haoYouBiaoZhi;
		public String yongHuId;
		public String xianShiMing;
		public String touXiangUrl;
		public List<NeiRong> neiRongList;
	}

	/** One text of a request. */
	public static class NeiRong {
		public String neiRong;
	}
}
