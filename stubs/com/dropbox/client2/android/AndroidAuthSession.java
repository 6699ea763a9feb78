/*
 * Stand-in for the Dropbox Android SDK's AndroidAuthSession (com.dropbox.client2.android is not served
 * on Maven Central; the rest of com.dropbox.client2 comes from org.syncloud:dropbox-client).
 * A plain sign-in stand-in: the browser sign-in with Dropbox is not rebuilt, so starting it signs in
 * nobody and no authentication succeeds; a session built with a stored token pair is linked.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession extends AbstractSession {

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/** The Dropbox sign-in page can't be reached: no sign-in starts. */
	public void startAuthentication(Context context) {
	}

	/** No sign-in ever completes here. */
	public boolean authenticationSuccessful() {
		return false;
	}

	public String finishAuthentication() throws IllegalStateException {
		throw new IllegalStateException("No Dropbox sign-in has completed");
	}
}
