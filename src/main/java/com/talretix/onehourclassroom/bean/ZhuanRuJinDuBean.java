/*
 * Holds one record as plain private fields, with one getter and one setter for each. Nothing is
 * validated or converted: callers get back exactly what they set. Unset string fields read as null
 * and an unset chuLiZhuangTai reads as 0.
 */
package com.talretix.onehourclassroom.bean;

public class ZhuanRuJinDuBean {

	private String chuLiZhongShiJian;
	/**
	 * The only int field; all the others are strings, so callers must parse any numeric or time
	 * value themselves.
	 */
	private int chuLiZhuangTai;
	private String schoolName;
	private String shenQingShiJian;
	/**
	 * Kept as a String, so any number parsing or formatting is left to the code that reads it.
	 */
	private String jinE;
	private String studentName;
	private String wanChengShiJian;
	private String jiGouDianHua;

	public String getWanChengShiJian() {
		return wanChengShiJian;
	}

	public void setWanChengShiJian(String wanChengShiJian) {
		this.wanChengShiJian = wanChengShiJian;
	}

	public String getJiGouDianHua() {
		return jiGouDianHua;
	}

	public void setJiGouDianHua(String jiGouDianHua) {
		this.jiGouDianHua = jiGouDianHua;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setJinE(String jinE) {
		this.jinE = jinE;
	}

	public void setShenQingShiJian(String shenQingShiJian) {
		this.shenQingShiJian = shenQingShiJian;
	}

	public void setChuLiZhuangTai(int chuLiZhuangTai) {
		this.chuLiZhuangTai = chuLiZhuangTai;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setChuLiZhongShiJian(String chuLiZhongShiJian) {
		this.chuLiZhongShiJian = chuLiZhongShiJian;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getJinE() {
		return jinE;
	}

	public String getShenQingShiJian() {
		return shenQingShiJian;
	}

	public int getChuLiZhuangTai() {
		return chuLiZhuangTai;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getChuLiZhongShiJian() {
		return chuLiZhongShiJian;
	}

}
