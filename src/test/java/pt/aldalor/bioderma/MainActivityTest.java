/*
 * Robolectric tests of MainActivity's work around the session: the monthly-winners dialog, shown
 * to each user until that user declines it; the session kept across rotation and cleared on
 * destroy; the push token posted at start; and error logs, posted after a failed request or, when
 * posting fails, kept under LOGS and posted at the next start.
 */
package pt.aldalor.bioderma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Message the winners dialog must show for the count of 3 stored in the first test.
     */
    private static final String WINNERS = "Número de vencedores:\n3";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.backOffice();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
    }

    @Test
    public void showsTheMonthlyWinnersUntilThisUserSaysNotTo() {
        prefs.edit().putInt("NumberOfMonthlyWinners", 3).putString("USER_ID", "2").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = TestSupport.waitForDialog(WINNERS);
        assertNotNull(dialog);
        // The negative button records the refusal for the current user.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildActivity(MainActivity.class).setup();
        // The same dialog object is still the latest, so the second start showed no new one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // A different user sees the dialog again, so the refusal is kept per user.
        prefs.edit().putString("USER_ID", "3").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(TestSupport.waitForDialog(WINNERS));
    }

    @Test
    public void turningThePhoneKeepsTheSessionAndLeavingEndsIt() {
        prefs.edit().putString("USER_ID", "2").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A copy of the current configuration with only the orientation changed, so the recreation
        // is a rotation.
        Configuration turned = new Configuration(main.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.configurationChange(turned);
        assertEquals("2", prefs.getString("USER_ID", null));
        main.pause().stop().destroy();
        // Destroying the activity, unlike recreating it, removes the user id.
        assertFalse(prefs.contains("USER_ID"));
    }

    @Test
    public void postsThePushTokenAtStart() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // Split with limit -1 keeps trailing empty parts, so the piece count is occurrences plus
        // one, e.g. a list holding the token twice gives 3; counting first ignores posts from
        // earlier tests.
        int before = TestSupport.http("stub/pushcodes", null).split(token, -1).length;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestSupport.waitFor(() -> TestSupport.http("stub/pushcodes", null).split(token, -1).length > before));
    }

    @Test
    public void aFailedRequestPostsALog() throws JSONException {
        String user = loggedInAsUnknownUser();
        Robolectric.buildActivity(Profile.class).setup();
        assertTrue(TestSupport.waitFor(() -> logOf(user) != null));
        assertEquals("Perfil/GetProfileById", logOf(user).getString("METHOD"));
    }

    @Test
    public void aLogThatCannotBePostedIsKeptAndPostedAtTheNextStart() {
        String user = loggedInAsUnknownUser();
        // Makes the stub refuse logs; the finally turns that off even when the wait fails, so
        // later tests can still post logs.
        TestSupport.http("stub/failLogs?on=true", null);
        try {
            Robolectric.buildActivity(Profile.class).setup();
            assertTrue(TestSupport.waitFor(() -> prefs.getStringSet("LOGS", null) != null));
        } finally {
            TestSupport.http("stub/failLogs?on=false", null);
        }
        // Nothing reached the back office while it refused logs.
        assertNull(logOf(user));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestSupport.waitFor(() -> logOf(user) != null));
        // Once the kept log is posted the LOGS key is removed.
        assertFalse(prefs.contains("LOGS"));
    }

    /** Stores the session of a user id the back office does not know, so its requests fail. */
    private String loggedInAsUnknownUser() {
        // A time-based id the back office does not know, different on each call, so logs left by
        // earlier tests do not match it.
        String user = "9" + System.currentTimeMillis();
        prefs.edit().putString("USER_ID", user).commit();
        return user;
    }

    private static JSONObject logOf(String user) {
        try {
            JSONArray logs = new JSONArray(TestSupport.http("stub/logs", null));
            for (int i = 0; i < logs.length(); i++) {
                // optString gives an empty string for a log without idAppUser, so such entries are
                // skipped.
                if (user.equals(logs.getJSONObject(i).optString("idAppUser"))) {
                    return logs.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            // Unchecked so that logOf can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }
}
