// Stand-in for the push side of Google Play services (not served): delivers to the app's own service.
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Delivers a push message or a new registration token the way Google Play services does: it starts
 * the app's service that filters for com.google.firebase.MESSAGING_EVENT (as the manifest declares
 * it) with the message's extras. Returns the intent started, or null when the app declares no such
 * service.
 */
public final class PushDelivery {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private PushDelivery() {
    }

    public static Intent deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE).putExtras(message.toBundle());
        return start(context, intent);
    }

    public static Intent newToken(Context context, String token) {
        return start(context, new Intent(ACTION_NEW_TOKEN).putExtra("token", token));
    }

    private static Intent start(Context context, Intent intent) {
        ResolveInfo service = context.getPackageManager().resolveService(
                new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()), 0);
        if (service == null) {
            return null;
        }
        intent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        context.startService(intent);
        return intent;
    }
}
