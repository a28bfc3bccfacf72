/*
 * Checks the launcher screen against the back-office replacement: once Splashscreen is built and
 * set up, the test waits for it to start Login and then reads the monthly-winners count saved in
 * the app's private BIODERMA preferences.
 */
package pt.aldalor.bioderma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.aldalor.bioderma.login.Login;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    @Test
    public void startsOnLoginAndStoresTheNumberOfMonthlyWinners() {
        // Runs before the activity is built, so the app is already pointed at the replacement when
        // Splashscreen sends its requests.
        TestSupport.backOffice();
        Robolectric.buildActivity(Splashscreen.class).setup();

        assertNotNull(TestSupport.waitForStarted(Login.class));
        // The default of -1 makes a missing key fail the test instead of matching.
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("BIODERMA", Context.MODE_PRIVATE)
                .getInt("NumberOfMonthlyWinners", -1));
    }
}
