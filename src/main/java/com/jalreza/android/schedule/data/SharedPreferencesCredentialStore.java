/*
 * Persists two separate sets of OAuth token data, a general set and a Drive set, in one private
 * SharedPreferences file. Callers get the single instance through getInstance, then read, write or
 * clear either set. Each set uses its own four keys, so operations on one never touch the other.
 * Reads return a fresh AccessTokenResponse filled from the stored values, and each write or clear
 * applies its changes in one editor commit.
 */
package com.jalreza.android.schedule.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.draft10.AccessTokenResponse;

public class SharedPreferencesCredentialStore
{
    // Constants
    private static final String SHARED_PREFS_FILE           = "PlannerSharedPreferences";
    /**
     * Key strings are the names under which values already sit on disk; changing any of them makes
     * earlier saved values unreadable through these methods.
     */
    private static final String ACCESS_TOKEN               = "access_token";
    private static final String EXPIRATION_TIME             = "token_expiration_perion";
    private static final String REFRESH_TOKEN               = "refresh_token";
    private static final String SCOPE_STRING                = "scope";
    /**
     * The Drive keys mirror the four general keys one to one, keeping the two token sets apart
     * within the same file.
     */
    private static final String ACCESS_TOKEN_DRIVE          = "access_token_drive";
    private static final String EXPIRATION_TIME_DRIVE       = "token_expiration_period_drive";
    private static final String REFRESH_TOKEN_DRIVE         = "refresh_token_drive";
    private static final String SCOPE_STRING_DRIVE          = "scope_drive";
    // Variables
    private static SharedPreferencesCredentialStore store   = null;
    private SharedPreferences                       prefs;

    /***************************************************************************************************
     * Construct the Credential Store.***************************************************************************************************/
    private SharedPreferencesCredentialStore(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    /**
     * Returns the shared credential store, creating it on first use.
     *
     * @param context - context used to open the shared preferences.
     * @return The credential store.
     */
    public static SharedPreferencesCredentialStore getInstance(Context context)
    {
        // Only the first call opens the preferences file, using that call's context with mode 0
        // (private to the app); later calls return the same store and ignore their context
        // argument.
        if (store == null)
            store = new SharedPreferencesCredentialStore(context.getSharedPreferences(SHARED_PREFS_FILE, 0));

        return store;
    }

    /**
     * Read the credentials from the shared preferences.
     *
     * @return The credentials.
     */
    public AccessTokenResponse read()
    {
        AccessTokenResponse accessTokenResponse = new AccessTokenResponse();
        // Absent keys fall back to the defaults given here (empty text, expiry 0), so the result
        // is never null, even before any write.
        accessTokenResponse.accessToken = prefs.getString(ACCESS_TOKEN, "");
        accessTokenResponse.expiresIn = prefs.getLong(EXPIRATION_TIME, 0);
        accessTokenResponse.refreshToken = prefs.getString(REFRESH_TOKEN, "");
        accessTokenResponse.scope = prefs.getString(SCOPE_STRING, "");
        return accessTokenResponse;
    }

    /**
     * Read the Drive credentials from the shared preferences.
     *
     * @return The credentials.
     */
    public AccessTokenResponse readDrive()
    {
        AccessTokenResponse accessTokenResponse = new AccessTokenResponse();
        accessTokenResponse.accessToken = prefs.getString(ACCESS_TOKEN_DRIVE, "");
        accessTokenResponse.expiresIn = prefs.getLong(EXPIRATION_TIME_DRIVE, 0);
        accessTokenResponse.refreshToken = prefs.getString(REFRESH_TOKEN_DRIVE, "");
        accessTokenResponse.scope = prefs.getString(SCOPE_STRING_DRIVE, "");
        return accessTokenResponse;
    }

    /**
     * Write the Access Token Response into the Shared Preferences
     *
     * @param accessTokenResponse - {@link com.google.api.client.auth.oauth2.draft10.AccessTokenResponse} - User Credentials.
     */
    public void write(AccessTokenResponse accessTokenResponse)
    {
        // All four values go into one editor and are saved by a single commit, which runs
        // synchronously on the calling thread, so a read right after sees the new set.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ACCESS_TOKEN, accessTokenResponse.accessToken);
        editor.putLong(EXPIRATION_TIME, accessTokenResponse.expiresIn);
        editor.putString(REFRESH_TOKEN, accessTokenResponse.refreshToken);
        editor.putString(SCOPE_STRING, accessTokenResponse.scope);
        editor.commit();
    }

    /**
     * Write the Drive Access Token Response into the Shared Preferences
     *
     * @param accessTokenResponse - {@link com.google.api.client.auth.oauth2.draft10.AccessTokenResponse} - User Credentials.
     */
    public void writeDrive(AccessTokenResponse accessTokenResponse)
    {
        // Same pattern as write, but under the Drive keys, leaving the general token set as it
        // was.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ACCESS_TOKEN_DRIVE, accessTokenResponse.accessToken);
        editor.putLong(EXPIRATION_TIME_DRIVE, accessTokenResponse.expiresIn);
        editor.putString(REFRESH_TOKEN_DRIVE, accessTokenResponse.refreshToken);
        editor.putString(SCOPE_STRING_DRIVE, accessTokenResponse.scope);
        editor.commit();
    }

    /**
     * Clear User credentials.
     */
    public void clearCredentials()
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Removes only the general keys; the Drive set survives, and a later read() returns the
        // defaults until write() is called again.
        editor.remove(ACCESS_TOKEN);
        editor.remove(EXPIRATION_TIME);
        editor.remove(REFRESH_TOKEN);
        editor.remove(SCOPE_STRING);
        editor.commit();
    }

    /**
     * Clear Drive User credentials.
     */
    public void clearCredentialsDrive()
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Counterpart of clearCredentials for the Drive keys; afterwards readDrive() returns the
        // defaults.
        editor.remove(ACCESS_TOKEN_DRIVE);
        editor.remove(EXPIRATION_TIME_DRIVE);
        editor.remove(REFRESH_TOKEN_DRIVE);
        editor.remove(SCOPE_STRING_DRIVE);
        editor.commit();
    }
}
