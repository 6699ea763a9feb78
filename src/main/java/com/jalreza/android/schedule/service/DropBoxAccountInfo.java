/*
 * Asks Dropbox for the account's display name on a background thread, then stores it in Settings
 * on the main thread and saves. On a Dropbox error the stack trace is printed, the result is null
 * and the settings stay as they were.
 */
package com.jalreza.android.schedule.service;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.jalreza.android.schedule.data.Settings;

/**
 * Fetches the Dropbox account's display name and keeps it in Settings "DROPBOX_ACCOUNT_NAME",
 * which the backup panel shows.
 */
public class DropBoxAccountInfo extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private DropboxAPI<AndroidAuthSession> mApi;

    public DropBoxAccountInfo(Context context, DropboxAPI<AndroidAuthSession> api) {
        mContext = context;
        mApi = api;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // A network call, hence made in doInBackground rather than on the main thread.
            return mApi.accountInfo().displayName;
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String name) {
        // Null means the request failed; an earlier stored name is kept.
        if (name != null) {
            Settings settings = Settings.getInstance(mContext);
            settings.dict.put("DROPBOX_ACCOUNT_NAME", name);
            settings.save();
        }
    }
}
