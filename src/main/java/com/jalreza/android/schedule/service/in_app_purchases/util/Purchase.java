package com.jalreza.android.schedule.service.in_app_purchases.util;

/**
 * An item the user owns, as the store reports it.
 */
public class Purchase {
	final String mItemType;
	/**
	 * Only the item type and the sku are kept.
	 */
	final String mSku;

	public Purchase(String itemType, String sku) {
		mItemType = itemType;
		mSku = sku;
	}
}
