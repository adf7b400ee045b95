package com.talretix.onehourclassroom.model;

/**
 * A phone contact (number, name and index letter from the address book) with its app status from
 * shouJiLianXiRenLieBiao: biaoZhi "0" no account, "1" an account, "2" a friend.
 */
public class PhoneContactBean {
	public String Phone;
	public String DisPlayName;
	public String biaoZhi;
	public String touXiangUrl;
	public String yongHuId;
	public String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}
}
