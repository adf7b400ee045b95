/*
 * Holds one classroom evaluation: thirteen strings plus a list of HuiFu replies, all set once in
 * the constructor and never reassigned, since there are no setters. Nine getters expose the id,
 * the writer's avatar, nickname and phone, the creation time, the text, the lesson count, the
 * classroom name and the replies.
 */
package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * An evaluation of a classroom (an item of pingLunList): who wrote it, when, the scores, the
 * text, the lesson it is about and the replies to it.
 */
public class PingLun {
	private String pingJiaId;
	private String pingJiaRenXingMing;
	private String pingJiaRenTouXingUrl;
	private String pingJiaRenNiCheng;
	private String dianHua;
	private String chuangJianShiJian;
	private String fuWuTaiDuPingJia;
	private String miaoShuXiangFuPingJia;
	private String xiangYingSuDuPingJia;
	private String pingJiaLeiXing;
	private String neiRong;
	private String zongKeShiShu;
	private String keTangMing;
	private List<HuiFu> keTangPingJiaHuiFuList;

	/**
	 * Thirteen String parameters come before the list, and the compiler cannot catch two of them
	 * swapped, so callers must follow this exact order; the reply list is stored as the same
	 * reference that was passed in.
	 */
	public PingLun(String pingJiaId, String pingJiaRenXingMing, String pingJiaRenTouXingUrl,
			String pingJiaRenNiCheng, String dianHua, String chuangJianShiJian, String fuWuTaiDuPingJia,
			String miaoShuXiangFuPingJia, String xiangYingSuDuPingJia, String pingJiaLeiXing, String neiRong,
			String zongKeShiShu, String keTangMing, List<HuiFu> keTangPingJiaHuiFuList) {
		this.pingJiaId = pingJiaId;
		this.pingJiaRenXingMing = pingJiaRenXingMing;
		this.pingJiaRenTouXingUrl = pingJiaRenTouXingUrl;
		this.pingJiaRenNiCheng = pingJiaRenNiCheng;
		this.dianHua = dianHua;
		this.chuangJianShiJian = chuangJianShiJian;
		this.fuWuTaiDuPingJia = fuWuTaiDuPingJia;
		this.miaoShuXiangFuPingJia = miaoShuXiangFuPingJia;
		this.xiangYingSuDuPingJia = xiangYingSuDuPingJia;
		this.pingJiaLeiXing = pingJiaLeiXing;
		this.neiRong = neiRong;
		this.zongKeShiShu = zongKeShiShu;
		this.keTangMing = keTangMing;
		this.keTangPingJiaHuiFuList = keTangPingJiaHuiFuList;
	}

	public String getPingJiaId() {
		return pingJiaId;
	}

	public String getPingJiaRenTouXingUrl() {
		return pingJiaRenTouXingUrl;
	}

	public String getPingJiaRenNiCheng() {
		return pingJiaRenNiCheng;
	}

	public String getDianHua() {
		return dianHua;
	}

	public String getChuangJianShiJian() {
		return chuangJianShiJian;
	}

	public String getNeiRong() {
		return neiRong;
	}

	public String getZongKeShiShu() {
		return zongKeShiShu;
	}

	public String getKeTangMing() {
		return keTangMing;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this evaluation; it is
	 * null when null was passed in.
	 */
	public List<HuiFu> getKeTangPingJiaHuiFuList() {
		return keTangPingJiaHuiFuList;
	}
}
