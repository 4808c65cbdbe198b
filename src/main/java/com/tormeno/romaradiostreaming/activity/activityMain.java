package com.tormeno.romaradiostreaming.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tormeno.romaradiostreaming.R;
import com.tormeno.romaradiostreaming.service.serviceAdOpen;
import com.tormeno.romaradiostreaming.service.serviceFirebase;

/**
 * Main screen, opened by the start button and by a tapped notification. Each opening counts as a
 * screen for the interstitial, and the push token is asked for here.
 */
public class activityMain extends AppCompatActivity {
    private final Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        // This runs on every onCreate, so an activity that is recreated (after a rotation, for
        // example) also counts as an opening.
        serviceAdOpen.openAdv(mActivity);
        serviceFirebase.refreshToken();
    }
}
