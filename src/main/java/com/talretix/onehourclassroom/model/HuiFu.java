package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * A reply to a classroom evaluation (an item of keTangPingJiaHuiFuList): who answers (leiXing,
 * "回复" for the classroom's own reply), when and what.
 */
public class HuiFu {
	private String chuangJianShiJian;
	private String leiXing;
	private String neiRong;
	private String pingJiaHuiFuId;
	private List<TuPian> tuPianList;

	public HuiFu(String chuangJianShiJian, String leiXing, String neiRong, String pingJiaHuiFuId,
			List<TuPian> tuPianList) {
		this.chuangJianShiJian = chuangJianShiJian;
		this.leiXing = leiXing;
		this.neiRong = neiRong;
		this.pingJiaHuiFuId = pingJiaHuiFuId;
		this.tuPianList = tuPianList;
	}

	public String getLeiXing() {
		return leiXing;
	}

	public String getNeiRong() {
		return neiRong;
	}
}
