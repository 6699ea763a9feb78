/*
 * A background task that downloads the backup into a side file next to the local database, then
 * copies it over the database and reports the outcome. The constructor shows the progress dialog
 * at once. doInBackground streams the download, and onProgress turns byte counts into percentages
 * for onProgressUpdate. onPostExecute closes the dialog and shows either the success text or the
 * message that the failure path stored in mErrorMsg.
 */
package com.jalreza.android.schedule.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.jalreza.android.schedule.util.Utils;
import com.jalreza.android.schedulelib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Restores the database from the Dropbox backup that UploadData writes: downloads
 * "/Data/" + UploadData.mFileName over the local database file, with a progress dialog.
 */
public class DownloadData extends AsyncTask<Void, Long, Boolean> {

    private Context mContext;
    private DropboxAPI<AndroidAuthSession> mApi;
    /**
     * Path of the database file that is overwritten; the side file is this path plus ".download".
     */
    private String mLocalPath;
    private ProgressDialog mDialog;
    /**
     * Set on the background thread only when doInBackground returns false, and read by
     * onPostExecute to build the toast.
     */
    private String mErrorMsg;

    public DownloadData(Context context, DropboxAPI<AndroidAuthSession> api, String localDbPath) {
        mContext = context;
        mApi = api;
        mLocalPath = localDbPath;

        // The dialog is built and shown here, before execute, so it is visible for the whole
        // transfer; its range of 0 to 100 matches the percentages published below.
        mDialog = new ProgressDialog(context);
        mDialog.setMax(100);
        mDialog.setMessage(mContext.getString(R.string.dropbox_download_db));
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        mDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Downloaded beside the database first, so a failed transfer leaves the database whole.
        File target = new File(mLocalPath);
        File part = new File(mLocalPath + ".download");
        try {
            FileOutputStream out = new FileOutputStream(part);
            try {
                mApi.getFile("/Data/" + UploadData.mFileName, null, out, new ProgressListener() {
                    @Override
                    public long progressInterval() {
                        return 1l;
                    }

                    @Override
                    public void onProgress(long bytes, long total) {
                        // Multiplies before dividing so the integer result is a true percentage:
                        // 512 of 2048 bytes gives 100 * 512 / 2048 = 25, where 512 / 2048 would be
                        // 0. A zero or negative total reports 0.
                        publishProgress(total > 0 ? 100L * bytes / total : 0L);
                    }
                });
            } finally {
                // Closed whether or not the download throws, so the side file is released before
                // copyInPlace reads it or part.delete removes it.
                out.close();
            }
            // Copied into the database file in place, as the Drive restore does.
            Utils.copyInPlace(part, target);
            return true;
        } catch (DropboxUnlinkedException e) {
            mErrorMsg = mContext.getString(R.string.dropbox_auth_error);
        } catch (DropboxServerException e) {
            // Prefers the server's user-facing text and falls back to its plain error text.
            mErrorMsg = e.body.userError != null ? e.body.userError : e.body.error;
        } catch (DropboxIOException e) {
            mErrorMsg = mContext.getString(R.string.dropbox_network_error);
        } catch (DropboxException e) {
            mErrorMsg = mContext.getString(R.string.dropbox_unknown_error);
        } catch (IOException e) {
            mErrorMsg = mContext.getString(R.string.dropbox_unknown_error);
        }
        // Only failures reach here; the partial side file is removed.
        part.delete();
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        mDialog.setProgress(progress[0].intValue());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mDialog.dismiss();
        Toast.makeText(mContext, result ? mContext.getString(R.string.dropbox_download_success) : mErrorMsg,
                Toast.LENGTH_LONG).show();
    }
}
