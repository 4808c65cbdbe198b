/*
 * Launches the start screen once without asserting anything. It draws the window, with any consent
 * form centered over it, into target/start.png, and prints the status text and what is visible.
 * Native graphics mode gives real pixels for the PNG.
 */
package com.tormeno.romaradiostreaming;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.tormeno.romaradiostreaming.activity.activityStart;
import com.tormeno.romaradiostreaming.device.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as a device does (mvn -q test -Dtest=StartApp): launches the launcher activity,
 * lets its checks run, saves the screen to target/start.png and prints what it shows.
 */
@Config(shadows = ShadowGoogleApiAvailability.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        activityStart activity = launch();
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view, which setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog form = ShadowDialog.getLatestDialog();
        // No dialog at all gives null, so the form counts as hidden.
        boolean consentForm = form != null && form.isShowing();
        if (consentForm) {
            View dialog = form.getWindow().getDecorView();
            // Centers the form by shifting the canvas by half the size difference: a screen 320
            // wide and a form 280 wide shift it by 20.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Status: \"" + ((TextView) activity.findViewById(R.id.status)).getText() + "\"");
        System.out.println("Consent form: " + (consentForm ? "shown" : "hidden"));
        System.out.println("Privacy section: " + shown(activity, R.id.privacy_layout));
        System.out.println("Start button: " + shown(activity, R.id.buttonStart));
        System.out.println("Update banner: " + shown(activity, R.id.playLayout));
        System.out.println("Screen saved to target/start.png");
    }

    private static String shown(activityStart activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both print hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
