/*
 * Shows the splash layout, resets stored preferences once on first launch, and waits for a
 * back-office token and the monthly winners count before opening the login screen. The token reply
 * requests the winners count, whose reply schedules a 1750 ms timer that starts Login and closes
 * this screen. Any back-office error goes straight to Login without the delay.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.login.Login;
import pt.aldalor.bioderma.services.BackOffice;

public class Splashscreen extends Activity {

    /**
     * Created only when the winners reply arrives; the task cancels it after its single run.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        final SharedPreferences preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                startLoginActivity();
                timer.cancel();
            }
        };

        // The flag defaults to true, so preferences are wiped only while it is absent or true. It
        // is written after the clear; in the reverse order the clear would remove it and the wipe
        // would repeat on every launch.
        if (preferences.getBoolean("CLEAR_PREFS_NEW_APP", true)) {
            preferences.edit().clear().apply();
            preferences.edit().putBoolean("CLEAR_PREFS_NEW_APP", false).apply();
        }

        new BackOffice(this) {
            @Override
            protected void onTokenResponse() {
                getNumberOfMonthlyWinners();
            }

            @Override
            protected void onRequestResponse() {
                timer = new Timer();
                timer.schedule(task, 1750);
            }

            @Override
            protected void getError(String message) {
                startLoginActivity();
            }

            @Override
            protected void onRequestResponse(String result) {
                // do nothing
            }

            @Override
            protected void onRequestResponse(JSONArray array) {
                // do nothing
            }

            @Override
            protected void onRequestResponse(JSONObject object) {
                // do nothing
            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray array) {
                // do nothing
            }
        }.getToken();
    }

    private void startLoginActivity() {
        startActivity(new Intent(this, Login.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
