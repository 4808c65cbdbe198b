/*
 * Sends Firebase messages to the messaging service that the manifest registers, and checks the
 * notification it posts. It also checks the long toast helper. deliver finds the service through
 * its intent filter, so the test follows the manifest rather than a class name.
 */
package com.tormeno.romaradiostreaming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.tormeno.romaradiostreaming.activity.activityMain;
import com.tormeno.romaradiostreaming.service.serviceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

    /** Delivers a message to the service that the manifest registers for Firebase's messages. */
    private Notification deliver(Intent message) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Takes the first matching service; if none is registered, get(0) throws and the test
        // fails.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseMessagingService service = Robolectric.setupService(Class.forName(name).asSubclass(FirebaseMessagingService.class));
        // The RECEIVE action makes handleIntent treat the intent as an incoming message, whose
        // extras are the message fields.
        service.handleIntent(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        idle();
        // Reads the notification posted with id 0.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void pushMessageIsNotifiedAndItsTapOpensTheMainScreen() throws Exception {
        Notification notification = deliver(new Intent()
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Gol!").putExtra("gcm.n.body", "Roma 1 - 0"));
        assertEquals("ASRoma_Channel", notification.getChannelId());
        assertEquals("Gol!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Roma 1 - 0", notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap's pending intent is expected to open the main screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(activityMain.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageHasTheDefaultTitleAndNoText() throws Exception {
        // A message with only a data field falls back to the default title and an empty text.
        Notification notification = deliver(new Intent().putExtra("partita", "1"));
        assertEquals("ASRoma", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void toastMessageShowsTheTextForLong() {
        // Only the text and the duration are checked; the two color ids are not.
        serviceDialog.toastMessage(app, "Offerta", R.color.colorRed, R.color.colorWhite);
        assertEquals("Offerta", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
