/*
 * Stand-in for the Play Store's in-app billing service (the one bound with
 * "com.android.vending.billing.InAppBillingService.BIND"), which is not rebuilt here.
 * It answers as the store does for a user who has bought nothing: billing is supported, no item is
 * owned, and every purchase ends unpaid. Only a test's own call to setPurchased marks an item owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BillingService {

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

	public static final int RESULT_OK = 0;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static final BillingService instance = new BillingService();

	private final Set<String> owned = new LinkedHashSet<String>();

	public static BillingService getInstance() {
		return instance;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	/** The items the user owns: none, unless a test set one. */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, RESULT_OK);
		bundle.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>(owned));
		return bundle;
	}

	/** No purchase can be paid here: an owned item answers 'already owned', any other is unavailable. */
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		// The Play Store returns a buy intent with RESULT_OK for an item not owned; this stub
		// never does.
		bundle.putInt(RESPONSE_CODE, owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_ITEM_UNAVAILABLE);
		return bundle;
	}

	/** For tests only: marks an item as bought (or clears all with null). */
	public synchronized void setPurchased(String sku) {
		if (sku == null)
			owned.clear();
		else
			owned.add(sku);
	}
}
