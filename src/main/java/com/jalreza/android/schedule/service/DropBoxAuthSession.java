package com.jalreza.android.schedule.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

/**
 * Builds the Dropbox session of the backup and keeps its access token pair, so that later
 * backups (the automatic one too) run without signing in again.
 */
public class DropBoxAuthSession {

    // No Dropbox app key or secret is in the project.
    private static final String APP_KEY = "";
    private static final String APP_SECRET = "";
    private static final AccessType ACCESS_TYPE = AccessType.APP_FOLDER;

    /**
     * The token pair and the logged-in flag live in this private preferences file, apart from
     * Settings.
     */
    private static final String PREFS_NAME = "dropbox_prefs";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private static final String LOGGED_IN_NAME = "LOGGED_IN";

    private Context mContext;
    private DropboxAPI<AndroidAuthSession> mDBApi;

    public DropBoxAuthSession(Context context) {
        mContext = context;
    }

    /** A session with the stored token pair when there is one, else an unlinked one. */
    public AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        SharedPreferences prefs = getPrefs();
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        // Both halves must be stored. With either one missing, the session starts unlinked and the
        // user has to sign in again.
        if (key != null && secret != null) {
            return new AndroidAuthSession(appKeyPair, ACCESS_TYPE, new AccessTokenPair(key, secret));
        }
        return new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
    }

    public void setDBApi(DropboxAPI<AndroidAuthSession> api) {
        mDBApi = api;
    }

    /** Starts the Dropbox sign-in; its result is read back when the app returns to the front. */
    public void startSession() {
        // setDBApi must have been called first, or mDBApi is null here.
        mDBApi.getSession().startAuthentication(mContext);
    }

    public void storeKeys(String key, String secret) {
        // commit writes before it returns, so a buildSession right after sees the new pair.
        getPrefs().edit().putString(ACCESS_KEY_NAME, key).putString(ACCESS_SECRET_NAME, secret).commit();
    }

    public void clearKeys() {
        getPrefs().edit().remove(ACCESS_KEY_NAME).remove(ACCESS_SECRET_NAME).commit();
    }

    public void setLoggedIn(boolean loggedIn) {
        getPrefs().edit().putBoolean(LOGGED_IN_NAME, loggedIn).commit();
    }

    public void logOut() {
        // The live session is unlinked only when an API was set. The stored pair and the flag are
        // always dropped, so the next buildSession is unlinked.
        if (mDBApi != null) {
            mDBApi.getSession().unlink();
        }
        clearKeys();
        setLoggedIn(false);
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
