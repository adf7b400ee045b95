/*
 * Holds the logged-in user's details as private strings; the eight-argument constructor fills
 * every field, and afterwards only the phone, the real name and the avatar URL can be changed
 * through setters.
 */
package com.talretix.onehourclassroom.model;

/**
 * The logged-in user, as the login answer (dengLu list[0]) gives it.
 */
public class LoginUser {
	private String yongHuId;
	private String yongHuBianHao;
	private String dianZiYouXiang;
	private String dianHua;
	private String zhenShiXingMin;
	private String niCheng;
	private String touXiangUrl;
	private String jiFen;

	/**
	 * Leaves every field null; only dianHua, zhenShiXingMin and touXiangUrl can be filled later.
	 */
	public LoginUser() {
	}

	/**
	 * Eight String parameters in a row: two swapped ones still compile, so callers must keep this
	 * exact order.
	 */
	public LoginUser(String yongHuId, String yongHuBianHao, String dianZiYouXiang, String dianHua,
			String zhenShiXingMin, String niCheng, String touXiangUrl, String jiFen) {
		this.yongHuId = yongHuId;
		this.yongHuBianHao = yongHuBianHao;
		this.dianZiYouXiang = dianZiYouXiang;
		this.dianHua = dianHua;
		this.zhenShiXingMin = zhenShiXingMin;
		this.niCheng = niCheng;
		this.touXiangUrl = touXiangUrl;
		this.jiFen = jiFen;
	}

	public String getYongHuId() {
		return yongHuId;
	}

	public String getDianHua() {
		return dianHua;
	}

	public void setDianHua(String dianHua) {
		this.dianHua = dianHua;
	}

	public String getZhenShiXingMin() {
		return zhenShiXingMin;
	}

	public void setZhenShiXingMin(String zhenShiXingMin) {
		this.zhenShiXingMin = zhenShiXingMin;
	}

	public String getNiCheng() {
		return niCheng;
	}

	public String getTouXiangUrl() {
		return touXiangUrl;
	}

	public void setTouXiangUrl(String touXiangUrl) {
		this.touXiangUrl = touXiangUrl;
	}
}
