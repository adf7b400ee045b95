/*
 * Event with the payment outcome, isPaySuccess defaulting to false (failure).
 */
package com.talretix.onehourclassroom.event;

/**
 * 
 * Description：支付成功失败的返回结果
 *
 */
public class ResultForPayEvent {
	
	public boolean isPaySuccess = false;

}
