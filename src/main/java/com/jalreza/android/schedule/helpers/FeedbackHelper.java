/*
 * Sends user feedback, along with device and app details, as a form POST to a ticket endpoint on a
 * background thread, and shows the outcome as a centered toast. write stores the message fields in
 * the instance, and send checks connectivity before starting the thread. The thread reads those
 * fields when it builds the request. getInstance keeps one shared instance built with the first
 * Context it receives. CollectLogTask dumps logcat, keeps at most the last 20000 characters,
 * appends them to the stored message and sends again.
 */
package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalreza.android.schedulelib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FeedbackHelper {

    public static final String TAG = "SchedulePlanner";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Created on the first getInstance call; the Context given at that point is the one kept.
     */
    private static FeedbackHelper instance = null;

    /**
     * Character cap on the log text CollectLogTask appends to a message.
     */
    final int MAX_LOG_MESSAGE_LENGTH = 20000;
    /**
     * Each write overwrites these fields. The sending thread reads them when it builds the
     * request, not when send starts it, so a later write can change what an earlier send posts.
     */
    String message = "", email = "", subject = "", newsletter = "";

    private Context context;
    private DefaultHttpClient client;

    public FeedbackHelper(Context context) {
        this.context = context;
        HttpParams httpParameters = new BasicHttpParams();
        // 15000 ms limits only how long connecting may take; no read timeout is set here.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        client = new DefaultHttpClient(httpParameters);
    }

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static FeedbackHelper getInstance(Context context) {
        if (instance == null)
            instance = new FeedbackHelper(context);
        return instance;
    }

    /**
     * The return value is send's result: true means the sending thread was started, not that the
     * server received the feedback.
     */
    public boolean write(String message, String email, String subject, String newsletter) {
        Log.i("FeedbackHelper", message);
        this.message = message;
        this.email = email;
        this.subject = subject;
        this.newsletter = newsletter;
        return send();
    }

    private boolean send() {
        boolean sent = false;
        // The application context is used so the toasts do not depend on the caller's lifetime.
        final Context appContext = context.getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        // Returns true once the background thread starts; the user is told whether the
        // request went through when it has ended.
        if (isOnline()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean failed = false;
                        try {
                            String appVersion = "";
                            try {
                                // The version stays an empty string if the package lookup fails.
                                appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The base URL comes from the feedback.url system property, with a
                            // default used when it is unset; the fixed path is appended to it.
                            HttpPost httppost = new HttpPost(System.getProperty("feedback.url", "https://tracker.example") + "/tickets_factory/create_issue");
                            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                            nvps.add(new BasicNameValuePair("project", "sp-android"));
                            nvps.add(new BasicNameValuePair("email", email));
                            nvps.add(new BasicNameValuePair("description", message));
                            nvps.add(new BasicNameValuePair("subject", subject));
                            nvps.add(new BasicNameValuePair("get_newsletters", newsletter));
                            nvps.add(new BasicNameValuePair("device", Build.MANUFACTURER + " " + Build.MODEL));
                            nvps.add(new BasicNameValuePair("udid", Build.ID));
                            // This field carries both the app version name and the SDK level
                            // string.
                            nvps.add(new BasicNameValuePair("iosversion", "App - " + appVersion + ", SDK - " + Build.VERSION.SDK));

                            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

                            // Reads the encoded form body back only so it can be logged.
                            // UrlEncodedFormEntity is repeatable, so it can still be sent
                            // afterwards.
                            InputStream is = httppost.getEntity().getContent();
                            String request = inputStreamToString(is).toString();
                            Log.d("feedback", request);
                            // The response is not examined. Only an exception sets failed, so any
                            // HTTP status counts as sent.
                            client.execute(httppost);
                        } catch (Exception e) {
                            Log.e(TAG, "Feedback sending failed", e);
                            failed = true;
                        }
                        final int text = failed ? R.string.feedback_connection_problem : R.string.feedback_sent;
                        // The toast is posted to the main looper because Toast must be created on
                        // a thread with a Looper, and this worker thread has none.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(appContext, appContext.getString(text), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                // If starting the thread throws, send reports false and no toast is shown.
                return sent;
            }

            sent = true;
        } else {
            // When offline, the user is told at once and send returns false without trying the
            // network.
            Toast toast = Toast.makeText(appContext, context.getString(R.string.feedback_connection_problem), duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        return sent;
    }

    /**
     * Joins the lines with no separators between them. On an IOException, the text read so far is
     * returned.
     */
    private StringBuilder inputStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * True only when an active network exists, is available and is connected; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Runs logcat off the main thread and, once done, appends the tail of the dump to the message
     * and resends it.
     */
    private class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected StringBuilder doInBackground(ArrayList<String>... params) {

            final StringBuilder log = new StringBuilder();
            try {
                // Let's build our command
                ArrayList<String> commandLine = new ArrayList<String>();
                commandLine.add("logcat");         // Add program
                commandLine.add("-d");             // Dump the log rather than continue outputting it

                // Add additional parameters like filter spec passed to this method
                ArrayList<String> filterSpecs = params != null && params.length > 0 ? params[0] : null;
                // Filter specs from the first argument list, if any, are appended after "logcat
                // -d".
                if (filterSpecs != null) {
                    commandLine.addAll(filterSpecs);
                }

                // Get input stream from running the command line
                Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                // Read output line-by-line and add them to the StringBuilder
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    log.append(line);
                    log.append(LINE_SEPARATOR);
                }
            } catch (IOException e) {
                Log.e(TAG, "CollectLogTask.doInBackground failed", e);
            }

            // On an IOException, whatever was read before the failure is returned, possibly
            // nothing.
            return log;
        }

        @Override
        protected void onPostExecute(StringBuilder log) {
            // last MAX_LOG_MESSAGE_LENGTH could be sent
            if (log != null) {
                // Example: a 25000-character log gives keepOffset 5000, so the first 5000
                // characters are deleted and the last 20000 remain; shorter logs give 0 and are
                // untouched.
                final int keepOffset = Math.max(log.length() - MAX_LOG_MESSAGE_LENGTH, 0);
                if (keepOffset > 0) {
                    log.delete(0, keepOffset);
                }
                // Adds the log after a blank separator line and calls send, which posts the
                // combined message. onPostExecute runs on the main thread, so send's toasts can be
                // shown directly.
                FeedbackHelper.this.message += LINE_SEPARATOR + " " + LINE_SEPARATOR + log;
                send();
            }
        }
    }
}
