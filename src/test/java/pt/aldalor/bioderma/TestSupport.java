package pt.aldalor.bioderma;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backoffice.BackOfficeServer;

/**
 * The host's part in the tests: starts the back-office replacement, lets time pass on the main
 * looper, on Volley's threads and on real timers, and reads what the app started or showed.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the back-office replacement once and points the app at it; returns its address. */
    public static String backOffice() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return BackOfficeServer.ensureStarted();
    }

    /**
     * Sends a request to the back-office replacement, e.g. "stub/logs": a POST of the JSON body,
     * or a GET when there is none, with a token that it issued. Returns the answer's body.
     */
    public static String http(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backOffice() + path).openConnection();
            if (!path.equals("token")) {
                String token = http("token", "").replaceAll(".*\"access_token\":\"(\\w+)\".*", "$1");
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Idles the main looper in small steps until the condition holds; false after ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for an activity of the given class to be started; returns its intent, or null. */
    public static Intent waitForStarted(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Builds the activity of that class that the app has just started, and fails when none was. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> screen) {
        Intent intent = waitForStarted(screen);
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return controller(screen).get();
    }

    /** Waits for an alert dialog with the given message; returns it, or null. */
    public static AlertDialog waitForDialog(String message) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()))) {
                found[0] = dialog;
                return true;
            }
            return false;
        });
        return found[0];
    }
}
