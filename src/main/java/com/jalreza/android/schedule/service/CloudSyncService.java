package com.jalreza.android.schedule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalreza.android.schedule.data.Settings;

/**
 * The periodic cloud sync that CloudSyncReceiver starts: downloads and merges the account's
 * changes since the last sync, then uploads the local ones, as the services settings do by hand.
 */
public class CloudSyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Settings settings = Settings.getInstance(this);
        // Nothing to sync without a login; CloudSyncHelper starts its AsyncTasks from this thread.
        if (settings.containsKey("CLOUD_SYNC_TOKEN")) {
            final String token = settings.getObject("CLOUD_SYNC_TOKEN").toString();
            long lastTimeUpdate = 0;
            if (settings.containsKey("CLOUD_SYNC_LAST_UPDATE")) {
                // The stored value must be a Long. Without a recorded sync, 0 is passed.
                lastTimeUpdate = ((Long) settings.getObject("CLOUD_SYNC_LAST_UPDATE")).longValue();
            }
            CloudSyncHelper.downloadFromCloudSync(this, token, lastTimeUpdate, null);
        }
        // The service stops at once while the sync goes on in the helper's tasks. The startId
        // keeps a newer start from being stopped.
        stopSelf(startId);
        // The system doesn't recreate the service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
