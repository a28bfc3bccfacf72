/*
 * End-to-end tests of the profile screens against the test back office, driven as a user would:
 * log in from Login, open Profile from MainActivity, edit it in ProfileEdit. Each test that
 * changes data first creates its own account, so edits and password changes stay invisible to
 * other tests, and logout must remove every session key checked.
 */
package pt.aldalor.bioderma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.aldalor.bioderma.TestSupport.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import pt.aldalor.bioderma.login.Login;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.backOffice();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
    }

    /** Logs in from Login with those credentials; returns the MainActivity it opens. */
    private static Activity login(String email, String password) {
        // A real Login screen is driven so that the session is stored by its own code.
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        return open(MainActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Profile opened from MainActivity, once its data has arrived. */
    private static Activity profile(Activity main, String name) {
        main.findViewById(R.id.perfis_bt).performClick();
        Activity profile = open(Profile.class);
        // The username field holds the name only once the profile reply has been shown.
        assertTrue(TestSupport.waitFor(() -> name.equals(text(profile, R.id.username))));
        return profile;
    }

    /**
     * A fresh account in the back office with password "antiga1", so that no other test sees it
     * change; a null phone number leaves it out. Returns its e-mail.
     */
    private static String newAccount(String name, String phone) throws Exception {
        // nanoTime makes the e-mail unique on each call.
        String email = "perfil" + System.nanoTime() + "@example.com";
        JSONObject user = new JSONObject().put("USERNAME", email).put("PASSWORD", "antiga1").put("CONFIRMPASSWORD", "antiga1")
                .put("NAME", name).put("MORADA", "Rua Velha, 5").put("CODPOSTAL", "2000-200").put("LOCALIDADE", "Porto")
                .put("TELEMOVEL", phone).put("IDPHARMACY", "211").put("FUNCAO", "2").put("IDCODIGO", "7");
        // Registers the account straight through the back office API, without the sign-up screens.
        TestSupport.http("api/Utilizador/PostUser", user.toString());
        return email;
    }

    @Test
    public void showsEditsAndUpdatesTheAccount() throws Exception {
        String email = newAccount("Conta Perfil", "930000000");
        Activity profile = profile(login(email, "antiga1"), "Conta Perfil");
        // All fields are joined with spaces so one assertion compares them; the stored function
        // "2" shows as Técnico(a) de farmácia.
        assertEquals("Rua Velha, 5 2000-200 Porto 930000000 Técnico(a) de farmácia", text(profile, R.id.address) + " "
                + text(profile, R.id.zipCode) + " " + text(profile, R.id.town) + " " + text(profile, R.id.phoneNumber) + " " + text(profile, R.id.function));

        profile.findViewById(R.id.edit_bt).performClick();
        Activity edit = open(ProfileEdit.class);
        assertEquals("Conta Perfil Rua Velha, 5 2000-200 Porto 930000000", text(edit, R.id.username) + " " + text(edit, R.id.address)
                + " " + text(edit, R.id.zipCode) + " " + text(edit, R.id.town) + " " + text(edit, R.id.phoneNumber));
        // Function "2" is preselected at spinner position 1.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.function)).getSelectedItemPosition());
        // The update button stays dimmed until a field changes.
        assertTrue(edit.findViewById(R.id.update_bt).getAlpha() < 1f);

        ((EditText) edit.findViewById(R.id.address)).setText("Rua Nova, 9");
        assertEquals(1f, edit.findViewById(R.id.update_bt).getAlpha(), 0f);
        ((EditText) edit.findViewById(R.id.zipCode)).setText("3000300");
        // A postal code without its hyphen is refused with the zipCodeInvalid message.
        edit.findViewById(R.id.update_bt).performClick();
        assertNotNull(TestSupport.waitForDialog(app.getString(R.string.zipCodeInvalid)));

        ((EditText) edit.findViewById(R.id.zipCode)).setText("3000-300");
        // A function chosen and then undone is not saved.
        Spinner function = edit.findViewById(R.id.function);
        function.setSelection(2);
        // Idling lets the spinner's selection listener run before the next change.
        shadowOf(Looper.getMainLooper()).idle();
        // Back at position 1, the stored function, so the saved function must stay Técnico(a) de
        // farmácia.
        function.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.password)).setText("recente1");
        ((EditText) edit.findViewById(R.id.passwordConfirm)).setText("recente1");
        edit.findViewById(R.id.update_bt).performClick();
        String success = app.getString(R.string.edit_profile_success);
        // The success text appears inside the screen's own view tree, so it is searched there.
        assertTrue(TestSupport.waitFor(() -> ShadowView.innerText(edit.getWindow().getDecorView()).contains(success)));
        // After the update MainActivity is opened again.
        Activity main = open(MainActivity.class);

        profile = profile(main, "Conta Perfil");
        // Address and postal code now carry the new values, and the function is unchanged.
        assertEquals("Rua Nova, 9 3000-300 Técnico(a) de farmácia", text(profile, R.id.address) + " " + text(profile, R.id.zipCode)
                + " " + text(profile, R.id.function));
        // Logging in with the new password shows that it was saved.
        login(email, "recente1");
    }

    @Test
    public void aProfileWithoutAPhoneNumberShowsTheFailureAndCloses() throws Exception {
        // The account is created without TELEMOVEL, and Profile must fail on its reply.
        login(newAccount("Sem Telefone", null), "antiga1").findViewById(R.id.perfis_bt).performClick();
        Activity profile = open(Profile.class);
        AlertDialog failed = TestSupport.waitForDialog(app.getString(R.string.failed));
        assertNotNull(failed);
        // Dismissing the failure dialog closes the profile screen; idling runs the posted finish.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logoutReturnsToLoginWithoutTheSession() {
        // An account that already exists in the test back office.
        Activity main = login("rui.ferreira@example.com", "rui12345");
        assertNotNull(prefs.getString("USER_ID", null));
        main.findViewById(R.id.logout_bt).performClick();
        assertNotNull(open(Login.class));
        // Every one of these keys must be removed on logout, not only the user id.
        for (String key : new String[]{"USER_ID", "colaborador", "premio", "idPharmacy", "Nome"}) {
            assertFalse(key, prefs.contains(key));
        }
    }
}
