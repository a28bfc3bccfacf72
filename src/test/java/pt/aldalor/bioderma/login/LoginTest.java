/*
 * Drives the Login screen against the back-office replacement: setUp builds a fresh Login, and
 * logIn fills both fields and clicks the button. The results are read from the activity the app
 * starts, the dialog it shows, or what it stores in the BIODERMA preferences.
 */
package pt.aldalor.bioderma.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Rebuilt before each test, so fields and dialogs do not carry over between tests.
     */
    private Login login;

    @Before
    public void setUp() {
        TestSupport.backOffice();
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
    }

    @Test
    public void rightCredentialsOpenMainActivityWithTheUserStored() {
        logIn("jose.silva@example.com", "jose1234");

        assertNotNull(TestSupport.waitForStarted(MainActivity.class));
        // "2" is the id the seeded account is expected to have.
        assertEquals("2", login.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).getString("USER_ID", null));
    }

    @Test
    public void wrongPasswordShowsInvalidLogin() {
        logIn("jose.silva@example.com", "wrong-password");

        assertNotNull(TestSupport.waitForDialog(login.getString(R.string.invalidLogin)));
        // A refused login must also empty the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void textThatIsNoEmailShowsIntroduceValidEmail() {
        // Text with no at sign and no domain must be refused with the valid-email dialog.
        logIn("jose.silva", "jose1234");

        assertNotNull(TestSupport.waitForDialog(login.getString(R.string.introduceValidEmail)));
    }
}
