/*
 * Data holder with eight public String fields, code and message among them, and no methods.
 */
package com.talretix.onehourclassroom.activity;

public class TiXianChuXuKa {

	public String code;
	public String yinHangKaHuMing;
	public String shenFenZhengHaoMa;
	public String kaiHuZhiHangMingCheng;
	public String yinHangKaHao;
	public String yongHuYinHangKaId;
	public String yinHangKaLeiXing;
	public String message;
}
