package com.talretix.onehourclassroom.view.convenientbanner;

/**
 * Makes a new {@link Holder} for each page of a {@link ConvenientBanner}.
 */
public interface CBViewHolderCreator<H extends Holder<?>> {
	H createHolder();
}
