/*
 * Shows the in-app purchases screen: it replaces the activity's middle layout with the purchases
 * content, adds a back button on large screens, hides the navigation panel and creates a Google
 * purchase helper bound to this view. Each product button asks the helper to start buying a fixed
 * SKU string. The restore button reads the activity's owned-purchases bundle and calls the
 * helper's success method for each SKU it recognises. The activity must forward activity results
 * through handleActivityResult so the helper sees purchase replies, and onGone releases the helper
 * when the screen leaves.
 */
package com.jalreza.android.schedule.views.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.service.in_app_purchases.PlannerPurchaseHelperGoogle;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsInAppView extends MiddleViewTemplate {
	
	private MainActivity mActivity;
	private PlannerPurchaseHelperGoogle googlePurchaseHelper;
	
	
	public SettingsInAppView (final MainActivity activity, HashMap<String, Object> bundle) {
		super(activity, 8);
		
		mActivity = activity;
		
		// The caller's bundle is kept under PREVIOUS_BUNDLE, the same key SettingsMainView looks
		// for when it is rebuilt from this map.
		savedState = new HashMap<String, Object>();
		savedState.put("PREVIOUS_BUNDLE", bundle);
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The middle layout is cleared and refilled before any findViewById call, because
		// setupGenericView looks the buttons up in the freshly inflated content.
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_settings_inapp, R.layout.tablet_content_settings_inapp),null), 0, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		if (MainActivity.is_large_screen) {
			layoutTopPanel();
			topPanelLabel.setVisibility(View.VISIBLE);
			topPanelLabel.setText(mActivity.getText(R.string.purchases));
			topPanelButtonLeft1.setVisibility(View.VISIBLE);
			topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_back));
			topPanelButtonLeft1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleBackBtn();
				}
			});
		}
		mActivity.hideNaviPanel();
		// The helper is created after the layout is in place and before the listeners are
		// attached, so a button press always finds a non-null helper.
		googlePurchaseHelper = new PlannerPurchaseHelperGoogle(mActivity, this);
		setupGenericView();
	}
	
	/**
	 * Delegates to the helper and returns its boolean unchanged.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return googlePurchaseHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onGone() {
		// Releases the helper when this screen is replaced.
		googlePurchaseHelper.onDestroy();
	}
	
	private void setupGenericView () {
		
		mActivity.findViewById(R.id.btnRestorePurchases).setOnClickListener(mBtnClickListener);
		mActivity.findViewById(R.id.btnInappProUpgrade).setOnClickListener(mBtnClickListener);
		mActivity.findViewById(R.id.btnInappCloudSync).setOnClickListener(mBtnClickListener);
		mActivity.findViewById(R.id.btnInappAdFree).setOnClickListener(mBtnClickListener);
		
	}
	
	private void restorePurchases () {
		
		// A null bundle is treated as a failed query and only shows a toast.
		Bundle ownedItems = mActivity.getOwnedPurchases();
		
		if (ownedItems == null) {
			Toast.makeText(mActivity, "Restore failed. Please try again later.", Toast.LENGTH_SHORT).show();
		} else {
			
			int response = ownedItems.getInt("RESPONSE_CODE");
		   
	         // Only response code 0 is processed; any other code returns without a message.
	         if (response == 0) {
	           ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");  

               if (ownedSkus.size() == 0) {
            	   Toast.makeText(mActivity, "Nothing to restore", Toast.LENGTH_SHORT).show();
               }

               else for (String sku : ownedSkus) {
            	   // SKUs that match none of the three product strings grant nothing, but the loop
            	   // still reaches the toast below for them.
            	   if (sku.equals("454824d6019006fc828aae979d4a430d"))
            		   googlePurchaseHelper.successPurchasePro();
            	   else if (sku.equals("sp_cloud_sync"))
            		   googlePurchaseHelper.successPurchaseCloudSync();
            	   else if (sku.equals("sp_ad_free"))
            		   googlePurchaseHelper.successPurchaseAdFree();
        		   
        		   // Shown inside the loop, once per owned SKU, so two owned items show it twice.
        		   Toast.makeText(mActivity, "Purchases restored", Toast.LENGTH_SHORT).show();

               }
	         }			
		}
		
		return;
		
	}
	
	@Override
	public void handleBackBtn() {
		// The navigation panel hidden in the constructor is shown again before leaving; if there
		// is no previous view to return to, the task screen is shown instead.
		mActivity.showNaviPanel();
		if (!showPreviousView()) {
			showTaskScreen();
		}
		return;
	}
	
	/**
	 * Maps each button id to the same SKU strings that restorePurchases checks, so bought and
	 * restored items unlock the same features.
	 */
	private OnClickListener mBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnRestorePurchases:
				restorePurchases();
				break;
			case R.id.btnInappProUpgrade:
				googlePurchaseHelper.startBuyContent("454824d6019006fc828aae979d4a430d");
				break;
			case R.id.btnInappCloudSync:
				googlePurchaseHelper.startBuyContent("sp_cloud_sync");
				break;
			case R.id.btnInappAdFree:
				googlePurchaseHelper.startBuyContent("sp_ad_free");
				break;
			}
		}
	};
	
}
