package com.jalreza.android.schedule.service.in_app_purchases.util;

/**
 * The outcome of a billing operation: the store's response code (0 = OK, 7 = item already owned)
 * and a message for the user.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		// Only 0 is success. The helper's own codes are negative, so they fail like every store
		// error.
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
