/*
 * Drives a purchase through BillingService. startSetup fetches the service and reports to its
 * listener whether billing v3 for in-app items is supported; a purchase needs that setup first.
 * launchPurchaseFlow asks for a buy intent and either reports a failure at once or stores the
 * request code, SKU and listener. handleActivityResult matches that code, consumes the stored
 * listener so one result is reported once, and maps the activity's result to an IabResult and a
 * Purchase. dispose drops the service, context and pending listener.
 */
package com.jalreza.android.schedule.service.in_app_purchases.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingService;

/**
 * In-app billing helper over the store's billing service (API version 3): sets up, asks for a
 * purchase and reports the outcome to the caller's listeners.
 */
public class IabHelper {
	/**
	 * 0 is the store's success code; the negative codes are the helper's own.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private Context mContext;
	private final String mSignatureBase64;
	private BillingService mService;
	private boolean mAsyncInProgress;
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mService = BillingService.getInstance();
		int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
		if (listener != null)
			listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
					? new IabResult(response, "Setup successful.")
					: new IabResult(response, "Billing v" + API_VERSION + " is not available."));
	}

	public void dispose() {
		mService = null;
		mContext = null;
		mPurchaseListener = null;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (mService == null) {
			// Without setup, or after dispose, the purchase fails at once through the listener.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR_BASE, "Billing is not set up."), null);
			return;
		}
		mAsyncInProgress = true;
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = buyIntentBundle.getInt(BillingService.RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			mAsyncInProgress = false;
			// An item already owned still hands back a Purchase for the SKU, while the result
			// stays a failure because its code isn't 0.
			Purchase owned = response == BillingService.RESULT_ITEM_ALREADY_OWNED ? new Purchase(ITEM_TYPE_INAPP, sku) : null;
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item (response " + response + ")."), owned);
			return;
		}
		// The store would now show its purchase screen; its result comes back through handleActivityResult.
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or a result with no purchase pending, are left to the caller by
		// returning false.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		mAsyncInProgress = false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a second result with the same code returns false.
		mPurchaseListener = null;
		// No data gives a bad response; data without a response code counts as OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// RESULT_OK with code 0 succeeds with a Purchase; RESULT_CANCELED is a user cancel
		// whatever the code; any other pair, such as RESULT_OK with code 7, fails with that code.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(ITEM_TYPE_INAPP, mPurchasingSku));
		else if (resultCode == Activity.RESULT_CANCELED)
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		else
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
		return true;
	}
}
