/*
 * Runs in-app purchases through IabHelper for one activity and records what the user bought in the
 * shared Settings. The constructor starts helper setup asynchronously. startBuyContent then picks
 * one of three purchase-finished listeners by product tag and launches the purchase flow. The
 * hosting activity must pass its results into handleActivityResult so the helper can deliver them
 * to that listener. On success each listener sets a Settings flag, saves it, shows a dialog and
 * asks the optional view to go back. A failure only shows an error dialog, and onDestroy disposes
 * the helper and clears the reference.
 */
package com.jalreza.android.schedule.service.in_app_purchases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.service.in_app_purchases.util.IabHelper;
import com.jalreza.android.schedule.service.in_app_purchases.util.IabResult;
import com.jalreza.android.schedule.service.in_app_purchases.util.Purchase;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedulelib.R;

public class PlannerPurchaseHelperGoogle {
	// Response code of an item that is already owned
	private static final int OWNED_CODE = 7;
	private static final String TAG = "InAppPurchase";
	
	// The helper object
	private IabHelper mHelper;
	Activity mActivity;
	private Handler mHandler;
	
	/**
	 * Optional view that is told to go back after a successful purchase; while it is null, no
	 * navigation happens.
	 */
	private MiddleViewTemplate handler = null;
	
	/**
	 * Setup starts at once, so the activity must already be able to show dialogs.
	 */
	public PlannerPurchaseHelperGoogle(Activity activity) {
		mActivity = activity;
		init();
	}
	
	public PlannerPurchaseHelperGoogle(Activity activity, MiddleViewTemplate handler) {
		this(activity);
		setHandler(handler);
	}
	
	public void setHandler(MiddleViewTemplate handler) {
		this.handler = handler;
	}
	
	/**
	 * Each call builds a new helper. Setup finishes later on the listener, and only a failed setup
	 * is reported, as a dialog titled with the error button text.
	 */
	public void init() {
		mHandler = new Handler();
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					showDialog(
							mActivity.getString(R.string.dlg_error_btn),
							result.getMessage());
				}
			}
		});
	}

	public void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	/**
	 * Default listener, used for every tag other than the two named ones, so such tags unlock pro.
	 * A response of 7, the same value as OWNED_CODE, means the item is already owned and counts as
	 * bought: buying pro again on an account that owns it sets UPGRADED_TO_PRO again.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.getResponse() == 7) {
				successPurchasePro();
			} else if (!result.isSuccess()) {

				if (result.isFailure()) {
					Log.d(TAG, "Error purchasing: " + result);
					showDialog(mActivity.getString(R.string.dlg_error_btn),
							result.getMessage());
					return;
				} else {
					successPurchasePro();
				}
			} else {
				successPurchasePro();
			}
		}
	};
	
	
	public void startBuyContent(String tag) {
		try {
			IabHelper.OnIabPurchaseFinishedListener iabPurchaseListener = mPurchaseFinishedListener;
			// Tags match exactly and by case. For example, "sp_ad_free" routes to the ad-free
			// listener, while any other string keeps the pro listener.
			if (tag.equals("sp_cloud_sync")){
				iabPurchaseListener = mPurchaseCloudSyncFinishedListener;
			}else if (tag.equals("sp_ad_free")){
				iabPurchaseListener = mPurchaseAdFreeFinishedListener;
			}
			if (mHelper!=null){
				// Ends the helper's pending async state before launching, so an earlier unfinished
				// flow does not block this one.
				mHelper.flagEndAsync();
			}
			// Request code 777 lets handleActivityResult match this flow's result. The empty
			// string is passed as the developer payload.
			mHelper.launchPurchaseFlow(mActivity, tag, 777,
					iabPurchaseListener, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseCloudSyncFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.getResponse() == 7) {
				successPurchaseCloudSync();
			} else if (!result.isSuccess()) {

				if (result.isFailure()) {
					Log.d(TAG, "Error purchasing: " + result);
					showDialog(mActivity.getString(R.string.dlg_error_btn),
							result.getMessage());
					return;
				} else {
					successPurchaseCloudSync();
				}
			} else {
				successPurchaseCloudSync();
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseAdFreeFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.getResponse() == 7) {
				successPurchaseAdFree();
			} else if (!result.isSuccess()) {

				if (result.isFailure()) {
					Log.d(TAG, "Error purchasing: " + result);
					showDialog(mActivity.getString(R.string.dlg_error_btn),
							result.getMessage());
					return;
				} else {
					successPurchaseAdFree();
				}
			} else {
				successPurchaseAdFree();
			}
		}
	};


	/**
	 * The flag is saved before the dialog and navigation, so the unlock is stored even if the view
	 * then closes.
	 */
	public void successPurchasePro() {
		Settings settings = Settings.getInstance(mActivity);
		settings.dict.put("UPGRADED_TO_PRO", true);
		settings.save();
		
		showDialog(mActivity.getString(R.string.purchase_success_msg),
				mActivity.getString(R.string.purchase_success_upgrade));
		if (handler!=null){
			handler.handleBackBtn();
		}
	}
	
	public void successPurchaseCloudSync() {
		Settings settings = Settings.getInstance(mActivity);
		settings.dict.put("ENABLED_CLOUD_SYNC", true);
		settings.save();
		
		showDialog(mActivity.getString(R.string.purchase_success_msg),
				mActivity.getString(R.string.purchase_success_upgrade));
		if (handler!=null){
			handler.handleBackBtn();
		}
	}
	
	public void successPurchaseAdFree() {
		Settings settings = Settings.getInstance(mActivity);
		settings.dict.put("ENABLED_AD_FREE", true);
		settings.save();
		
		showDialog(mActivity.getString(R.string.purchase_success_msg),
				mActivity.getString(R.string.purchase_success_upgrade));
		if (handler!=null){
			handler.handleBackBtn();
		}
	}

	private void showProgressDialog(){
	}

	/**
	 * The first argument becomes the dialog title, not a button label. The single OK button and a
	 * touch outside both just dismiss it.
	 */
	private void showDialog(String buttonName, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setButton(mActivity.getString(R.string.dlg_ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.setTitle(buttonName);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	/**
	 * Returns whether the helper consumed the result, so the activity can fall back to its own
	 * handling when it did not.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
