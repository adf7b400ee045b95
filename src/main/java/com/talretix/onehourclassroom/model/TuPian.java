package com.talretix.onehourclassroom.model;

/**
 * A picture attached to a reply of an evaluation (its address, key tuPianUrl).
 */
public class TuPian {
	private String tuPianUrl;

	public TuPian(String tuPianUrl) {
		this.tuPianUrl = tuPianUrl;
	}

	public String getTuPianUrl() {
		return tuPianUrl;
	}
}
