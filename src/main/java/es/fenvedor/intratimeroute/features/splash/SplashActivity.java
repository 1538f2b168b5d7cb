package es.fenvedor.intratimeroute.features.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import es.fenvedor.intratimeroute.features.mainControl.MainActivity;

/**
 * Launcher: forwards to the main screen, which sends a user without a session to login.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Splash does no session check of its own.
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the splash, so Back from the main screen leaves the app.
        finish();
    }
}
