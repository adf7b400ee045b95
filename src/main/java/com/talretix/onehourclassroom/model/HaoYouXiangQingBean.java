package com.talretix.onehourclassroom.model;

/**
 * A user's card (haoYouXiangQing, or tuiJianXiaoXiYongHuXiangQing for a name card, which adds
 * haoYouBiaoZhi and guoQiZhuangTai).
 */
public class HaoYouXiangQingBean {
	public String code;
	public String message;
	public String yongHuId;
	public String touXiangUrl;
	public String xianShiMing;
	public String zhenShiXingMing;
	public String niCheng;
	public String dianHua;
	public String changYongDiZhi;
	public String laoShiZhuYeFangWenBiaoZhi;
	public String keTangZhuYeFangWenBiaoZhi;
	public String keTangId;
	public String haoYouBiaoZhi;
	public String guoQiZhuangTai;
}
