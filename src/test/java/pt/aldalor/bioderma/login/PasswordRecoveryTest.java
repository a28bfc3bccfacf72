/*
 * Robolectric tests of the password recovery screen. Each test reaches it from Login's recovery
 * button, types an e-mail, clicks recover, and then polls for the message or dialog it expects.
 */
package pt.aldalor.bioderma.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    private Context app;
    private Activity recovery;

    @Before
    public void setUp() {
        // TestSupport.backOffice() runs before each test, ahead of any screen being built.
        TestSupport.backOffice();
        app = RuntimeEnvironment.getApplication();
        // The screen under test is reached the way a user reaches it, through Login's button.
        // TestSupport.open then takes the PasswordRecovery that this click started.
        Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.passwordRecovery_bt).performClick();
        recovery = TestSupport.open(PasswordRecovery.class);
    }

    private void recover(String email) {
        ((EditText) recovery.findViewById(R.id.emailRecovery)).setText(email);
        recovery.findViewById(R.id.recovery_bt).performClick();
    }

    @Test
    public void aKnownEmailShowsSuccessAndCloses() {
        recover("maria.santos@example.com");
        String success = app.getString(R.string.recovery_password_success);
        // innerText gathers the text of every view under the decor view, so the success message
        // counts wherever in the window it shows.
        assertTrue(TestSupport.waitFor(() -> ShadowView.innerText(recovery.getWindow().getDecorView()).contains(success)));
        // After a successful recovery the screen finishes itself, and the test waits for that.
        assertTrue(TestSupport.waitFor(recovery::isFinishing));
    }

    @Test
    public void refusesAnUnknownEmailAndATextThatIsNoEmail() {
        recover("nobody@example.com");
        assertNotNull(TestSupport.waitForDialog(app.getString(R.string.invalidUsername)));
        // This second attempt runs on the same screen, so the screen must still accept input after
        // the first refusal. A text with no @ gets a different message from an unknown address.
        recover("nobody.example.com");
        assertNotNull(TestSupport.waitForDialog(app.getString(R.string.introduceValidEmail)));
    }
}
