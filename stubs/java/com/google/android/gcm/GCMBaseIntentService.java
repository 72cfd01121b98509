// Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that turns the
// REGISTRATION and RECEIVE intents it is given into the callbacks the app overrides.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String EXTRA_TOTAL_DELETED = "total_deleted";
    private static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                // Gets the old id from the intent extra that GCMRegistrar.unregister put there.
                onUnregistered(context, unregistered);
            } else if (error != null) {
                // Errors go straight to onError, so onRecoverableError is never called here; the
                // library first offers SERVICE_NOT_AVAILABLE to onRecoverableError and retries
                // registration with backoff.
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                onDeletedMessages(context, totalDeleted(intent));
            } else {
                onMessage(context, intent);
            }
        }
    }

    // The count may come as a string (as the GCM service sent it) or as an int.
    private static int totalDeleted(Intent intent) {
        String text = intent.getStringExtra(EXTRA_TOTAL_DELETED);
        if (text == null) {
            return intent.getIntExtra(EXTRA_TOTAL_DELETED, 0);
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
