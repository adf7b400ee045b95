package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * The app status of phone contacts (shouJiLianXiRenLieBiao): one entry a number, in the order sent.
 */
public class ShouJiLianXiRenLieBiao {
	public String code;
	public String message;
	public List<PhoneContactBean> list;
}
