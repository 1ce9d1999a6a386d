/*
 * Shows the subscription welcome layout with two controls, a close icon and an exit button, and
 * each one simply finishes this activity; nothing is read, stored or started here, so leaving
 * returns to the previous screen.
 */
package com.velnorel.videoelements;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class VESubscriptionWelcome extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_welcome);

        ( findViewById(R.id.welcome_close) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ( findViewById(R.id.welcome_exit_btn) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
