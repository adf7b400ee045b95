package com.talretix.onehourclassroom.model;

import java.io.Serializable;

/**
 * The name card made by recommending a friend (baHaoYouTuiJianGeiPengYou): the card's tuiJianId and
 * tuiJianLeiXing, the recommended friend, and the friends it was sent to.
 */
public class NameCardBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String message;
	public String tuiJianId;
	public String tuiJianLeiXing;
	public String haoYouYongHuId;
	public String xianShiMing;
	public String touXiangUrl;
	public String tuiJianMuBiaoRenIds;
}
