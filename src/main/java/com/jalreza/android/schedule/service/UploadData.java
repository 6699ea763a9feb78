/*
 * Uploads a local file to Dropbox in the background, overwriting the file named android_database
 * under the given Dropbox folder. A manual backup shows a cancellable progress dialog, fed by byte
 * counts from the upload listener. An auto backup shows nothing and stops AutoBackupService once
 * it finishes or is cancelled. On success the time is saved in Settings under DROPBOX_LAST_DATE
 * and, for a manual backup, shown in the given TextView. A cancelled upload may delete the remote
 * file.
 */
package com.jalreza.android.schedule.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.flurry.android.FlurryAgent;
import com.jalreza.android.schedule.alarmservice.AutoBackupService;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedulelib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The params are unused, progress values are bytes sent, and the result tells onPostExecute
 * whether the upload completed.
 */
public class UploadData extends AsyncTask<Void, Long, Boolean> {

    public static final String mFileName = "android_database";

    private DropboxAPI<?> mApi;
    private String mPath;
    private File mFile;
    /**
     * Set in doInBackground and read by the dialog's cancel handlers, which abort it when it
     * exists.
     */
    private DropboxAPI.UploadRequest mRequest;

    private Context mContext;
    private ProgressDialog mDialog;
    /**
     * The last percentage shown. onCancelled uses it to decide whether to delete the remote file.
     */
    private int mProgress;
    /**
     * The file length taken when the task is built, used as the 100% mark.
     */
    private long mFileLen;

    private boolean mIsAutoBackup;
    /**
     * Set by the catch blocks and shown as the failure toast. It stays null when the local file is
     * missing.
     */
    private String mErrorMsg;
    private TextView mTvLastBackup;

    public UploadData(Context context, DropboxAPI<?> api, String dropboxPath, String filePath, boolean isAutoBackup, TextView tvLastBackup) {
        mFile = new File(filePath);
        mContext = context;
        mFileLen = mFile.length();
        mApi = api;
        mPath = dropboxPath;
        mProgress = 0;
        mIsAutoBackup = isAutoBackup;
        mTvLastBackup = tvLastBackup;

        // Only manual backups get a dialog, so mDialog and mTvLastBackup are used only when
        // isAutoBackup is false.
        if (!isAutoBackup){
            mDialog = new ProgressDialog(context);

            mDialog.setMax(100);
            mDialog.setMessage(mContext.getString(R.string.dropbox_upload_db));
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setProgress(0);
            mDialog.setButton(mContext.getString(R.string.dropbox_cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling the task alone does not stop a running upload. abort is run on
                    // its own background task so that it is not called on the main thread.
                    UploadData.this.cancel(true);
                    // This will cancel the putFile operation
                    if (mRequest != null){
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(Void... params) {
                                mRequest.abort();
                                return null;
                            }
                        }.execute();
                    }
                }
            });
            // Dismissing the dialog by cancelling it takes the same path as the cancel button.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UploadData.this.cancel(true);
                    // This will cancel the putFile operation
                    if (mRequest != null){
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(Void... params) {
                                mRequest.abort();
                                return null;
                            }
                        }.execute();
                    }
                }
            });

            mDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            FileInputStream fis = new FileInputStream(mFile);
            // No separator is added, so a folder of /backup/ gives /backup/android_database.
            String path = mPath + mFileName;

            mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(), new ProgressListener() {
                @Override
                public long progressInterval() {
                    return 1l;
                }

                @Override
                public void onProgress(long bytes, long total) {
                    publishProgress(bytes);
                }
            });

            // Checked after the request is built and before the upload starts, so a cancel that
            // arrived by then skips the upload.
            if (isCancelled()) {
                return false;
            }
            if (mRequest != null) {
                mRequest.upload();
                return true;
            }
        } catch (DropboxUnlinkedException e) {
            // The AuthSession wasn't properly authenticated or user unlinked.
            mErrorMsg = mContext.getString(R.string.dropbox_auth_error);
        } catch (DropboxFileSizeException e) {
            // File size too big to upload via the API
            mErrorMsg = mContext.getString(R.string.dropbox_big_file_error);
        } catch (DropboxServerException e) {
            // Server-side exception.  These are examples of what could happen,
            // but we don't do anything special with them here.
            if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // path not found
            } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
                // user is over quota
            } else {
                // Something else
            }
            // This gets the Dropbox error, translated into the user's language
            mErrorMsg = e.body.userError;
            if (mErrorMsg == null) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {
            mErrorMsg = mContext.getString(R.string.dropbox_network_error);
        } catch (DropboxParseException e) {
            mErrorMsg = mContext.getString(R.string.dropbox_dropbox_error);
        } catch (DropboxException e) {
            // Unknown error
            mErrorMsg = mContext.getString(R.string.dropbox_unknown_error);
        } catch (FileNotFoundException e) {
        }
        // Reached on every failure and when no request was built.
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (!mIsAutoBackup){
            // The percentage is rounded: 1023 of 2048 bytes gives 49.95 + 0.5, which truncates to
            // 50.
            mProgress = (int) (((double)progress[0] / mFileLen * 100) + 0.5);
            mDialog.setProgress(mProgress);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        String lastBackup;
        TimeZone timeZone = TimeZone.getDefault();
        // The timestamp uses the default time zone and is stored and shown as is.
        lastBackup = DateFormat.format("yyyy-MM-dd hh:mm", Calendar.getInstance(timeZone).getTime()).toString();

        if (result){
            Settings settings = Settings.getInstance(mContext);
            settings.dict.put("DROPBOX_LAST_DATE", lastBackup);
            settings.save();
        }

        if (!mIsAutoBackup){
            mDialog.dismiss();
            if (result) {
                FlurryAgent.logEvent("settings_backup_success");
                mTvLastBackup.setText(lastBackup);
                showToast(mContext.getString(R.string.dropbox_upload_success));
            } else {
                showToast(mErrorMsg);
            }
        } else {
            // An auto backup stops its service whether the upload succeeded or not.
            Intent intent = new Intent(mContext, AutoBackupService.class);
            mContext.stopService(intent);
        }
    }

    /**
     * Runs instead of onPostExecute once the task is cancelled. A manual cancel deletes the remote
     * file only past 80% progress; an auto backup always deletes it and stops the service.
     */
    @Override
    protected void onCancelled() {
        if (!mIsAutoBackup){
            showToast(mContext.getString(R.string.dropbox_cancel_error));
            if (mProgress > 80){
                deleteExistingFile();
            }
        } else {
            deleteExistingFile();
            Intent intent = new Intent(mContext, AutoBackupService.class);
            mContext.stopService(intent);
        }
    }

    public void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }

    /**
     * Deletes the remote backup on a background task and ignores Dropbox errors.
     */
    public void deleteExistingFile(){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String path = mPath + mFileName;
                try {
                    mApi.delete(path);
                } catch (DropboxException e) {
                }
                
                return null;
            }
        }.execute();
    }
}
