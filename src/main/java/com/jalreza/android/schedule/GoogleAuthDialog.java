package com.jalreza.android.schedule;

import android.app.Dialog;
import android.content.Context;

import com.google.api.client.auth.oauth2.draft10.AccessTokenResponse;
import com.jalreza.android.schedule.data.SharedPreferencesCredentialStore;

import java.util.UUID;

/**
 * Stand-in for the Google sign-in dialog (Google's OAuth pages are not rebuilt here): on show it
 * hands the app an access and refresh token for the asked scope, stores them where the Calendar
 * (default set) and Drive helpers read them, and closes with cancel(), which also dismisses.
 */
public class GoogleAuthDialog extends Dialog {

	private static final String DRIVE_SCOPE = "https://www.googleapis.com/auth/drive";

	private final String mScope;

	public GoogleAuthDialog(Context context, String scopeUrl) {
		super(context);
		mScope = scopeUrl;
	}

	@Override
	public void show() {
		super.show();
		AccessTokenResponse token = new AccessTokenResponse();
		// Random UUIDs give a different token pair on every show.
		token.accessToken = "ya29." + UUID.randomUUID();
		token.refreshToken = "1/" + UUID.randomUUID();
		// Seconds, so the token counts as valid for one hour.
		token.expiresIn = 3600L;
		token.scope = mScope;
		SharedPreferencesCredentialStore store = SharedPreferencesCredentialStore.getInstance(getContext());
		// Only this exact scope string goes to the Drive slot. Any other scope, including null, is
		// written as the default credential.
		if (DRIVE_SCOPE.equals(mScope)) {
			store.writeDrive(token);
		} else {
			store.write(token);
		}
		cancel();
	}
}
