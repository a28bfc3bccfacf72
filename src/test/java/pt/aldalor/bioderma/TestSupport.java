package pt.aldalor.bioderma;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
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

    /** Sends GET to one of the replacement's own endpoints, e.g. "stub/logs"; returns the body. */
    public static String stub(String path) {
        try (InputStream in = new URL(backOffice() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
