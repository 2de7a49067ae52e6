/*
 * Handles push deliveries passed on by a WakefulBroadcastReceiver, on the IntentService worker
 * thread. Only data messages with a "message" extra are turned into notifications through
 * NotificationHandler.
 */
package com.ixrilin.wishbeen.common.common.notification.gcm;

import androidx.legacy.content.WakefulBroadcastReceiver;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixrilin.wishbeen.common.common.notification.NotificationHandler;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

	@Override
	public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Send-error and deleted message types, and intents without extras, fall through with no
        // action. They still reach the final completeWakefulIntent.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				String jsonMessage = extras.getString("message");

				// The wake lock is released here as well, because returning early skips the call
				// at the end.
				if(jsonMessage == null)	{
					WakefulBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}

				NotificationHandler.sendNotification(this, jsonMessage);
			}
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
   }
}
