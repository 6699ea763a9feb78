/*
 * Runs IabHelper's setup and purchase flow against the library's BillingService, and keeps the
 * listener's result and purchase in one-element arrays. tearDown resets BillingService's purchased
 * item to null, so the owned state one test sets does not carry into the next.
 */
package com.jalreza.android.schedule.service.in_app_purchases.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying through IabHelper ends unpaid; an item a test marks bought answers 'already owned',
 * which the app counts as bought.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * Arrays are used because anonymous listeners can capture only effectively final variables, so
     * the listener writes into the single slot instead.
     */
    private final IabResult[] result = new IabResult[1];
    private final Purchase[] purchase = new Purchase[1];

    @After
    public void tearDown() {
        BillingService.getInstance().setPurchased(null);
    }

    private void buy(String sku) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = new IabHelper(activity, "key");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult r) {
                assertTrue(r.isSuccess());
            }
        });
        // flagEndAsync closes the setup's asynchronous operation, so launchPurchaseFlow is not
        // refused as already in progress.
        helper.flagEndAsync();
        // 777 is the request code and the empty string is the developer payload; the listener
        // stores whatever result arrives.
        helper.launchPurchaseFlow(activity, sku, 777, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult r, Purchase p) {
                result[0] = r;
                purchase[0] = p;
            }
        }, "");
    }

    @Test
    public void aPurchaseEndsUnpaid() {
        buy("sp_ad_free");
        assertTrue(result[0].isFailure());
        // The purchase must fail with some code other than 7, the code the next test gets for an
        // item marked bought.
        assertTrue(result[0].getResponse() != 7);
        assertNull(purchase[0]);
    }

    @Test
    public void anItemATestSetsBoughtIsOwned() {
        BillingService.getInstance().setPurchased("sp_ad_free");
        buy("sp_ad_free");
        assertEquals(7, result[0].getResponse());
        assertNotNull(purchase[0]);
    }
}
