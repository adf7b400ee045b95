/*
 * Carries only a result code and a message, both as strings.
 */
package com.talretix.onehourclassroom.model;

/**
 * 只有结果码和提示信息的返回（如关注、取消关注老师）
 */
public class LandBean {
	public String code;
	public String message;
}
