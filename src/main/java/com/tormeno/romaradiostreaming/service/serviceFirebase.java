/*
 * Receives Firebase Cloud Messaging messages and posts each one as a high-importance notification
 * that opens activityMain when tapped. The title and text come from the message's notification
 * payload, or fall back to a fixed title and empty text. Every notification uses ID 0, so each new
 * message replaces the one before it. refreshToken fetches the current token and only logs that it
 * arrived.
 */
package com.tormeno.romaradiostreaming.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tormeno.romaradiostreaming.R;
import com.tormeno.romaradiostreaming.activity.activityMain;

public class serviceFirebase extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // These defaults stay in place for messages that carry no notification payload, such as
        // data-only messages.
        String titolo = "ASRoma";
        String contenuto = "";

        if (remoteMessage.getNotification() != null) {
            // Title or body can still be null here if the payload leaves them out.
            titolo = remoteMessage.getNotification().getTitle();
            contenuto = remoteMessage.getNotification().getBody();
        }

        // Crea un intent per aprire la MainActivity quando si clicca sulla notifica
        Intent intent = new Intent(this, activityMain.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all notifications;
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Per Android Oreo (API 26) e superiori, è necessario creare un ID di canale per le notifiche
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not make a duplicate, so doing this
            // on every message is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("ASRoma_Channel", "ASRoma Notifications", NotificationManager.IMPORTANCE_HIGH));
        }

        // Crea e mostra la notifica
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ASRoma_Channel")
                .setContentTitle(titolo)
                .setContentText(contenuto)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The fixed ID 0 makes a later notification overwrite an earlier one that is still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * The token is neither stored nor sent anywhere; a failed fetch returns silently.
     */
    public static void refreshToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            System.out.println("token: received");
        });
    }

}
