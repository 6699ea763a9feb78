/*
 * Runs the cloud sync network calls (register, login, download and upload) on background
 * AsyncTasks, each sending the same device headers through OkHttp and reporting back on the UI
 * thread. Register and upload go to the master host, while login and download go to the slave
 * host. Login stores the returned token and the account name in the shared Settings singleton and
 * creates a calendar for the account. Download merges the server changes into the local provider
 * through parseDataJson. Only if that succeeds does it build local changes with createDataJson and
 * chain into upload, which on success records the last-update time in seconds and refreshes the
 * view it was given.
 */
package com.jalreza.android.schedule.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.jalreza.android.schedule.io.models.Actual;
import com.jalreza.android.schedule.io.models.Calendar;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Event;
import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.EventType;
import com.jalreza.android.schedule.io.models.RecurrenceRule;
import com.jalreza.android.schedule.io.models.Reminder;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.util.Utils;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedule.views.TaskEditView;
import com.jalreza.android.schedule.views.TasksView;
import com.jalreza.android.schedule.views.settings.SettingsServicesView;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncHelper {

    /**
     * Media type used for every request body posted here, declaring UTF-8 JSON.
     */
    public static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");
    
    /**
     * Default hosts, used only when the matching system property ("cloudsync.master.url" or
     * "cloudsync.slave.url") is unset; request paths are appended directly, so these carry no
     * trailing slash.
     */
    private static final String CLOUD_SYNC_MASTER_URL = "https://primary.example";
    private static final String CLOUD_SYNC_SLAVE_URL = "https://replica.example";

    /** A server's address: the setting (system property) when set, else the host above. */
    private static String url(final String setting, final String host) {
        return System.getProperty(setting, host);
    }

    /**
     * Posts the username and password to /api/register.json and reports only whether the HTTP
     * status was successful; the response body is never read and nothing is stored in settings. On
     * success it shows a toast and, for a SettingsServicesView, calls setupCloudSyncState(0).
     */
    public static void registerInCloudSync(final Context context,
            final String username, final String password,
            final MiddleViewTemplate view) {
        (new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... objects) {

                try {

                    // The device ID is read from the content resolver and sent as the Device-ID
                    // header.
                    final String udid = Settings.System.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // Starts empty so that a failed package lookup still sends the request, with
                    // an empty Client-Version header instead of aborting.
                    String versionName = "";

                    try {
                        versionName = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0)
                                .versionName;
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Locale.getISO3Language gives a three-letter code, for example "eng" for
                    // English, not the two-letter form.
                    final String language = Locale.getDefault()
                            .getISO3Language();

                    // Manufacturer and model are joined with no separator between them.
                    final String deviceModel = android.os.Build.MANUFACTURER
                            + android.os.Build.MODEL;

                    final String platformVersion = Build.VERSION.RELEASE;

                    OkHttpClient client = new OkHttpClient();

                    final JSONObject json = new JSONObject();

                    json.put("username", username);
                    json.put("password", password);

                    final RequestBody body = RequestBody.create(JSON,
                            json.toString());

                    // Of the requests built in this class, only this one asks for gzip encoding.
                    final Request request = new Request.Builder()
                            .addHeader("Device-ID", udid)
                            .addHeader("Client-Version", versionName)
                            .addHeader("Client-Language", language)
                            .addHeader("Device-Model", deviceModel)
                            .addHeader("Platform", "Android")
                            .addHeader("Platform-Version", platformVersion)
                            .addHeader("Accept-Encoding", "gzip")
                            .url(new URL(url("cloudsync.master.url", CLOUD_SYNC_MASTER_URL)
                                    + "/api/register.json")).post(body).build();

                    // execute() blocks, which is allowed here because doInBackground runs off the
                    // UI thread. Network, JSON and URL errors all land in the catch below and
                    // become false.
                    Response response = client.newCall(request).execute();

                    return response.isSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // False covers both a non-successful status and any exception, so the user sees
                // the same message for either.
                if (result) {
                    Toast.makeText(context,
                            "You've successfully registered!", Toast.LENGTH_SHORT).show();
                    if (view != null && view instanceof SettingsServicesView) {
                        ((SettingsServicesView) view)
                        .setupCloudSyncState(0);
                    }
                } else
                    Toast.makeText(context,
                            "Can not sign up at this moment. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Posts the credentials plus the device ID and type to /api/auth.json. On a successful status
     * it stores the token and account in settings and saves a calendar for the account. The
     * success toast needs both that status and a CLOUD_SYNC_TOKEN entry in settings.
     */
    public static void loginToCloudSync(final Context context,
            final String username, final String password,
            final MiddleViewTemplate view) {
        (new AsyncTask<Void, Void, Boolean>() {

            // Fetched when the task object is created, so doInBackground and onPostExecute use the
            // same Settings instance.
            final com.jalreza.android.schedule.data.Settings settings = com.jalreza.android.schedule.data.Settings
                    .getInstance(context);

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... objects) {
                try {

                    final String udid = Settings.System.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    String versionName = "";

                    try {
                        versionName = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0)
                                .versionName;
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    final String language = Locale.getDefault()
                            .getISO3Language();

                    final String deviceModel = android.os.Build.MANUFACTURER
                            + android.os.Build.MODEL;

                    final String platformVersion = Build.VERSION.RELEASE;

                    OkHttpClient client = new OkHttpClient();

                    final JSONObject json = new JSONObject();

                    json.put("username", username);
                    json.put("password", password);
                    // The device token sent in the body is the same value as the Device-ID header.
                    json.put("device_token", udid);
                    json.put("device_type", "android");

                    final RequestBody body = RequestBody.create(JSON,
                            json.toString());

                    final Request request = new Request.Builder()
                            .addHeader("Device-ID", udid)
                            .addHeader("Client-Version", versionName)
                            .addHeader("Client-Language", language)
                            .addHeader("Device-Model", deviceModel)
                            .addHeader("Platform", "Android")
                            .addHeader("Platform-Version", platformVersion)
                            .url(new URL(url("cloudsync.slave.url", CLOUD_SYNC_SLAVE_URL) + "/api/auth.json"))
                            .post(body).build();

                    final Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        // A failure while parsing or saving is only logged. The method still
                        // returns the HTTP result, which leaves onPostExecute to decide from
                        // whether the token key exists.
                        try {
                            final JSONObject jsonData = new JSONObject(response
                                    .body().string());

                            // opt returns null when the response has no "token" field; the value
                            // goes into the dict unchanged.
                            settings.dict.put("CLOUD_SYNC_TOKEN",
                                    jsonData.opt("token"));
                            settings.dict.put("CLOUD_SYNC_ACCOUNT", username);
                            settings.save();
                            
                            // The calendar identifier is prefixed with "SPCS:", so user "ann" gets
                            // the calendar "SPCS:ann" with title "ann".
                            final Calendar cloudSyncCalendar = new Calendar();
                            cloudSyncCalendar.identifier = "SPCS:" + username;
                            cloudSyncCalendar.title = username;
                            
                            ProviderHelper.saveCalendar(context, cloudSyncCalendar);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return response.isSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Both conditions must hold; a successful response that did not lead to a stored
                // token still shows the failure message.
                if (result && settings.containsKey("CLOUD_SYNC_TOKEN")) {
                    if (view != null && view instanceof SettingsServicesView) {
                        ((SettingsServicesView) view)
                                .setupState(0);
                    }
                    Toast.makeText(context,
                            "You've successfully logged in!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context,
                            "Can not sign in at this moment. Please try again later.",
                            Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Fetches server changes since updateDate with a GET to /api/sync/download, authenticated by
     * the ACCESS-TOKEN header. The changes are merged locally, and only after a successful merge
     * is the local data uploaded. On failure nothing is shown, because onPostExecute does nothing
     * when the result is false.
     */
    public static void downloadFromCloudSync(final Context context,
            final String token, final long updateDate, final MiddleViewTemplate view) {
        (new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... objects) {

                try {

                    final String udid = Settings.System.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    String versionName = "";

                    try {
                        versionName = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0)
                                .versionName;
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    final String language = Locale.getDefault()
                            .getISO3Language();

                    final String deviceModel = android.os.Build.MANUFACTURER
                            + android.os.Build.MODEL;

                    final String platformVersion = Build.VERSION.RELEASE;

                    OkHttpClient client = new OkHttpClient();

                    final Request request = new Request.Builder()
                            .addHeader("Device-ID", udid)
                            .addHeader("Client-Version", versionName)
                            .addHeader("Client-Language", language)
                            .addHeader("Device-Model", deviceModel)
                            .addHeader("Platform", "Android")
                            .addHeader("Platform-Version", platformVersion)
                            .addHeader("ACCESS-TOKEN", token)
                            .url(new URL(url("cloudsync.slave.url", CLOUD_SYNC_SLAVE_URL) + "/api/sync/download?lastTimeUpdate=" + updateDate))
                            .build();

                    final Response response = client.newCall(request).execute();

                    // On a non-successful status the body is not read and the method returns
                    // false.
                    if (response.isSuccessful()) {
                        try {
                            final JSONObject jsonData = new JSONObject(response
                                    .body().string());
                            
                            // A parse failure is logged and ends the sync, so the upload below
                            // does not run and the last-update baseline stays where it was.
                            parseDataJson(context, jsonData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    return response.isSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // The same updateDate that went to the server as lastTimeUpdate is scaled by
                    // 1,000,000 for the local filter, the factor parseDataJson uses for server
                    // times; 1,500 becomes 1,500,000,000. createDataJson runs here on the UI
                    // thread, before the upload task starts.
                    uploadToCloudSync(context, token, createDataJson(context, 1000000L * updateDate), view);
                }
            }
        }).execute();
    }

    /**
     * Posts jsonData to /api/sync/upload on the master host using the access token. A successful
     * status records CLOUD_SYNC_LAST_UPDATE and refreshes the given view.
     */
    public static void uploadToCloudSync(final Context context,
            final String token, final JSONObject jsonData,
            final MiddleViewTemplate view) {
        (new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... objects) {

                try {

                    final String udid = Settings.System.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    String versionName = "";

                    try {
                        versionName = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0)
                                .versionName;
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    final String language = Locale.getDefault()
                            .getISO3Language();

                    final String deviceModel = android.os.Build.MANUFACTURER
                            + android.os.Build.MODEL;

                    final String platformVersion = Build.VERSION.RELEASE;

                    OkHttpClient client = new OkHttpClient();

                    final RequestBody body = RequestBody.create(JSON,
                            jsonData.toString());

                    final Request request = new Request.Builder()
                            .addHeader("Device-ID", udid)
                            .addHeader("Client-Version", versionName)
                            .addHeader("Client-Language", language)
                            .addHeader("Device-Model", deviceModel)
                            .addHeader("Platform", "Android")
                            .addHeader("Platform-Version", platformVersion)
                            .addHeader("ACCESS-TOKEN", token)
                            .url(new URL(url("cloudsync.master.url", CLOUD_SYNC_MASTER_URL) + "/api/sync/upload"))
                            .post(body).build();

                    final Response response = client.newCall(request).execute();
                    
                    if (response.isSuccessful()) {
                        try {
                            // The body is parsed only as a check and then discarded; a parse error
                            // is logged but does not change the returned result.
                            new JSONObject(response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return response.isSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    final com.jalreza.android.schedule.data.Settings settings = com.jalreza.android.schedule.data.Settings
                            .getInstance(context);
                    
                    // Stored in seconds, not milliseconds; 12,345,678 ms becomes 12,345.
                    settings.dict.put("CLOUD_SYNC_LAST_UPDATE", System.currentTimeMillis()/1000L);
                    settings.save();

                    // Each of the three view types gets its own follow-up call and the success
                    // toast. Any other view, or null, still gets the timestamp saved but sees no
                    // message.
                    if (view != null && view instanceof TasksView) {
                        ((TasksView) view)
                                .reloadData();
                        Toast.makeText(context,
                                "Synchronization has been successfully completed.", Toast.LENGTH_SHORT).show();
                    } else if (view != null && view instanceof TaskEditView) {
                        ((TaskEditView) view)
                                .finishTaskEditing();
                        Toast.makeText(context,
                                "Synchronization has been successfully completed.", Toast.LENGTH_SHORT).show();
                    } else if (view != null && view instanceof SettingsServicesView) {
                        ((SettingsServicesView) view)
                                .finishCloudSync();
                        Toast.makeText(context,
                                "Synchronization has been successfully completed.", Toast.LENGTH_SHORT).show();
                    }
                } else
                    if (view != null)
                        Toast.makeText(context,
                            "Can not sync at this moment. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }
    
    /**
     * Builds the upload object with "calendars", "categories" and "heads" arrays. updateDate is in
     * the scaled unit of the stored update dates. Categories and calendars are included when their
     * date is at or after it, and heads only when strictly after it.
     */
    private static JSONObject createDataJson(final Context context, final long updateDate) {
        final JSONObject dataJson = new JSONObject();

        final ArrayList<Category> categories = ProviderHelper
                .getCategories(context);

        final JSONArray categoriesArray = new JSONArray();
        
        for (final Category category : categories) {
            if (category.updateDate >= updateDate)
                categoriesArray.put(category.getJson());
        }
        
        final ArrayList<Calendar> calendars = ProviderHelper
                .readCalendars(context);

        final JSONArray calendarsArray = new JSONArray();

        for (final Calendar calendar : calendars) {
            if (calendar.updateDate >= updateDate) {
                // Each calendar is serialized against the first category, so this needs at least
                // one category; ArrayList.get(0) throws on an empty list.
                calendarsArray.put(calendar.getJson(categories.get(0)));
            }
        }

        final TimeZone timeZone = TimeZone.getDefault();
        
        final java.util.Calendar calendar = java.util.Calendar.getInstance(timeZone);
        
        // The window starts now unless the SETTINGS_SERVICES_SYNC_RANGE_FROM setting holds a start
        // time.
        long timeInMillis = calendar.getTimeInMillis();
        
        final com.jalreza.android.schedule.data.Settings settings = com.jalreza.android.schedule.data.Settings
                .getInstance(context);
        // The cast requires the setting to be stored as a Long; any other type throws
        // ClassCastException.
        Long timeFrom = (Long) settings
                .getObject("SETTINGS_SERVICES_SYNC_RANGE_FROM");
        
        if (timeFrom != null)
            timeInMillis = timeFrom;

        java.util.Calendar toCalendar = java.util.Calendar.getInstance(timeZone);
        toCalendar.setTimeInMillis(timeInMillis);
        // The window ends three calendar months after its start. Calendar clamps the day, so a
        // start on the 31st ends on the last day of a shorter month.
        toCalendar.add(java.util.Calendar.MONTH, 3);
        
        final long toDate = toCalendar.getTimeInMillis();
        
        final ArrayList<Task> currentTasks = ProviderHelper.readTasks(context,
                ProviderHelper.getCursorForEventsWithFullInfo(context, 3, timeInMillis, toDate));

        // Excluded occurrences are read over the same window and attached to their head later by
        // matching eventHead.id.
        final ArrayList<Task> currentExcludes = ProviderHelper.readTasks(
                context,
                ProviderHelper.getCursorForEventsWithFullInfo(context,
                        4, timeInMillis, toDate));

        final JSONArray headsArray = new JSONArray();

        for (final Task task : currentTasks) {
            
            // Strictly greater than, unlike the >= used for categories and calendars above, so a
            // head whose date equals the threshold is not sent.
            if (task.eventHead.updateDate > updateDate) {
            
                try {
                    JSONObject eventHead = new JSONObject();
        
                    // Always sent as an empty array.
                    final JSONArray sortIndexesArray = new JSONArray();
        
                    eventHead.put("sortIndexes", sortIndexesArray);
        
                    eventHead.put("category", task.category.identifier);
        
                    // The rule is left out when the repeat type is NONE's id; parseDataJson treats
                    // a missing rule as none and keeps the task's existing one.
                    if (task.recurrenceRule.repeatType != RepeatType.NONE
                            .getTypeId()) {
                        eventHead.put("recurrenceRule", task.recurrenceRule
                                .getJson());
                    }
        
                    // Events are serialized against the first calendar, so any head that passes
                    // the filter needs at least one local calendar.
                    final JSONObject eventJson = task.event.getJson(
                            calendars.get(0), task.reminders);
        
                    eventHead.put("originalEvent", eventJson);
        
                    final JSONArray actualArray = new JSONArray();
        
                    final ArrayList<Actual> actuals = ProviderHelper.readActuals(
                            context, task.eventHead.id);
        
                    for (final Actual actual : actuals) {
                        // Only actuals with both a start and an end date set are sent;
                        // half-recorded ones stay local.
                        if ((actual.actualStartDate != 0 && actual
                                .actualEndDate != 0)) {
                            actualArray.put(actual.getJson());
                        }
                    }
        
                    eventHead.put("actual", actualArray);
        
                    final JSONArray calendarsJson = new JSONArray();
        
                    // Every head lists just the first calendar's identifier, whatever calendar the
                    // task belongs to locally.
                    final Calendar cloudSyncCalendar = calendars.get(0);
        
                    calendarsJson.put(cloudSyncCalendar.identifier);
        
                    eventHead.put("calendars", calendarsJson);
        
                    eventHead.put("identifier", task.event.identifier);
        
                    final JSONArray eventsArray = new JSONArray();
        
                    // Each head scans the full exclude list, so the cost grows with heads times
                    // excludes.
                    for (Task excludeTask : currentExcludes) {
                        if (excludeTask.eventHead.id == task
                                .eventHead.id) {
                            final JSONObject excludeJson = excludeTask.event
                                    .getJson(calendars.get(0),
                                            excludeTask.reminders);
                            eventsArray.put(excludeJson);
                        }
                    }
        
                    eventHead.put("events", eventsArray);
        
                    headsArray.put(eventHead);
        
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        
        try {
            dataJson.put("calendars", calendarsArray);
            dataJson.put("categories", categoriesArray);
            dataJson.put("heads", headsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataJson;
    }
    
    /**
     * Merges the downloaded data into the provider in two passes. Categories come first, keyed by
     * MD5 identifier, where a newer updatedAt wins and unknown ones are inserted; then the map is
     * re-read so heads can resolve category ids. Each head either updates a matching local task
     * when the server copy is newer or is inserted as a new task with its actuals and excluded
     * events.
     */
    private static void parseDataJson(final Context context, final JSONObject jsonData) {
        
        final JSONArray calendarsArray = jsonData.optJSONArray("calendars");
        
        /* Parse Categories */
        
        HashMap<String, Category> currentCategories = ProviderHelper.getCategoriesByMD5Identifier(context);
        final JSONArray categoriesArray = jsonData.optJSONArray("categories");
        
        // optJSONArray returns null when the key is absent, so a response without "categories"
        // (or, below, "heads") throws here. The caller catches that and treats the download as
        // failed.
        for (int i = 0; i < categoriesArray.length(); i++) {
            final JSONObject jsonCategory = categoriesArray.optJSONObject(i);
            final String identifier = jsonCategory.optString("identifier");
            
            if (currentCategories.containsKey(identifier)) {
                Category currentCategory = currentCategories.get(identifier);
                // Compared without scaling, unlike head times, which are multiplied by 1,000,000
                // below. An equal or older server value leaves the local category unchanged.
                if (currentCategory.updateDate < jsonCategory.optLong("updatedAt")) {
                    currentCategory.copyCategory(jsonCategory);
                    ProviderHelper.saveCategory(context, currentCategory);
                }
            } else
                ProviderHelper.saveCategory(context, new Category(jsonCategory));
        }
        
        // Re-read so that categories inserted above now have ids for the heads that refer to them.
        currentCategories = ProviderHelper.getCategoriesByMD5Identifier(context);
        
        HashMap<String, Task> currentTasks = ProviderHelper.getCurrentTasksForSync(context);
        ProviderHelper.getCurrentExcludesForSync(context);
        
        final JSONArray headsArray = jsonData.optJSONArray("heads");
        
        for (int i = 0; i < headsArray.length(); i++) {
            final JSONObject head = headsArray.optJSONObject(i);
            
            final String identifier = head.optString("identifier");
            final String categoryMD5Identifier = head.optString("category");
            
            // Stays Integer.MIN_VALUE when the head names a category not found locally, and that
            // value is stored on the task.
            int categoryId = Integer.MIN_VALUE;
            
            if (currentCategories.containsKey(categoryMD5Identifier))
                categoryId = currentCategories.get(categoryMD5Identifier).id;
            
            final JSONObject originalEvent = head.optJSONObject("originalEvent");
            
            // Heads without an originalEvent are skipped entirely.
            if (originalEvent != null) {
            
                // Server seconds are scaled to the local unit; 1,500 becomes 1,500,000,000, the
                // same factor used for the upload filter.
                final long updateDate = head.optLong("lastTimeUpdate") * 1000000L;
                
                final JSONArray actuals = head.optJSONArray("actual");
                final JSONObject recurrenceRule = head.optJSONObject("recurrenceRule");
                final JSONArray eventExcludes = head.optJSONArray("events");
                
                final JSONArray remindersArray = originalEvent.optJSONArray("reminders");
                
                // Only the first reminder is applied, and the event must carry a "reminders" array
                // or length() throws.
                final JSONObject reminderJson = (remindersArray.length() > 0) ? remindersArray.optJSONObject(0) : null;
                
                if (currentTasks.containsKey(identifier)) {
                    
                    final Task task = currentTasks.get(identifier);
                    
                    // A local head whose date is equal or newer keeps every local value, and none
                    // of its actuals are touched.
                    if (task.eventHead.updateDate < updateDate) {
                        
                        task.event.copyEvent(originalEvent);
                        task.eventHead.categoryId = categoryId;
                        task.eventHead.updateDate = updateDate;
                        task.category.id = categoryId;
                    
                        if (recurrenceRule != null) {
                            task.recurrenceRule.copyRecurrenceRule(recurrenceRule);
                        }
                        
                        // The server reminder overwrites the task's first reminder, or is added
                        // when the task has none.
                        if (reminderJson != null) {
                            if (task.reminders.size() > 0)
                                task.reminders.get(0).copyReminder(reminderJson, task.event.plannedStartDate);
                            else
                                task.reminders.add(new Reminder(reminderJson, task.event.plannedStartDate));
                        }
                        
                        ProviderHelper.saveTask(context, task, true);
                        
                        // Actuals are matched by the value Utils.getTimeWithoutNanos gives for
                        // their "date", so a server actual updates the local one with the same key
                        // instead of duplicating it.
                        HashMap<Long, Actual> currentActuals = ProviderHelper.readActualsForTask(context, task.eventHead.id);
                        
                        for (int j = 0; j < actuals.length(); j++) {
                            long timeMillis = Utils.getTimeWithoutNanos(actuals.optJSONObject(j).optLong("date"));
                            
                            if (currentActuals.containsKey(timeMillis)) {
                                
                                final Actual currentActual = currentActuals.get(timeMillis);
                                // The existing actual is updated from the remote copy and saved.
                                currentActual.copyActual(actuals.optJSONObject(j));
                                ProviderHelper.saveActual(context, currentActual);
                            } else {
                                // Actuals without a local match are inserted and linked to the
                                // existing head.
                                final Actual newActual = new Actual(actuals.optJSONObject(j));
                                newActual.headId = task.eventHead.id;
                                ProviderHelper.saveActual(context, newActual);
                            }
                        }
                        
                    }
                    
                } else {

                    // A head unknown locally becomes a new original task with the resolved
                    // category.
                    final Task newTask = new Task();
                    
                    newTask.event = new Event(originalEvent);
                    newTask.eventHead.categoryId = categoryId;
                    newTask.category.id = categoryId;
                    
                    newTask.event.isOriginal = true;
                    
                    if (recurrenceRule != null)
                        newTask.recurrenceRule = new RecurrenceRule(recurrenceRule);
                    
                    if (reminderJson != null)
                        newTask.reminders.add(new Reminder(reminderJson, newTask.event.plannedStartDate));
                    
                    ProviderHelper.saveTask(context, newTask, true);
                    // Read after saveTask, and the actuals and excluded events below are linked to
                    // the head through this id.
                    final int newTaskId = newTask.eventHead.id;

                    for (int j = 0; j < actuals.length(); j++) {
                        
                        final Actual newActual = new Actual(actuals.optJSONObject(j));
                        newActual.headId = newTaskId;
                        ProviderHelper.saveActual(context, newActual);
                    }
                    
                    for (int k = 0; k < eventExcludes.length(); k++) {
                        
                        final JSONObject eventExclude = eventExcludes.optJSONObject(k);
                        
                        // Null or non-object entries in "events" are skipped.
                        if (eventExclude == null) {
                            continue;
                        }
                        
                        final Task excludedTask = new Task();
                        
                        excludedTask.event = new Event(eventExclude);
                        excludedTask.eventHead.categoryId = categoryId;
                        excludedTask.eventHead.id = newTaskId;
                        excludedTask.event.headId = newTaskId;
                        // Each excluded occurrence is saved as a canceled, non-original EXCLUDED
                        // event under the new head's id.
                        excludedTask.event.status = EventStatus.CANCELED.getTypeId();
                        excludedTask.event.isOriginal = false;
                        excludedTask.eventType = EventType.EXCLUDED;
                        
                        ProviderHelper.saveTask(context, excludedTask, true);
                        
                    }
                    
                }
            }
        }
        
    }
}
