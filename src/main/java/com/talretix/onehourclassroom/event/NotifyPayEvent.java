/*
 * Event with a purchase-finished flag, false until a sender sets isPay.
 */
package com.talretix.onehourclassroom.event;

/**
 * 
 * Description：购买完成
 *
 */
public class NotifyPayEvent {
	
	public boolean isPay = false;

}
