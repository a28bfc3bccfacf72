/*
 * Robolectric tests of account registration. openRegistry walks from Login through PreRegistry to
 * Registry and waits until the function spinner holds three entries. type fills the nine fields
 * with values that pass the form, pickBirthDate confirms the date dialog, and refused clicks
 * choose-pharmacy and expects a given dialog. The tests cover a full registration through the
 * pharmacy picker followed by a fresh login, the focus behaviour of the birth date picker, one
 * refusal per bad field, and refusals for an e-mail in use and an unknown code.
 */
package pt.aldalor.bioderma.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.aldalor.bioderma.TestSupport.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RegistryTest {

    /**
     * The order here must match the values array in type(): index 0 gets the e-mail and index 8
     * the code.
     */
    private static final int[] FIELDS = {R.id.emailRegistry, R.id.usernameRegistry, R.id.passwordRegistry, R.id.passwordConfirm,
            R.id.addressRegistry, R.id.zipCodeRegistry, R.id.townRegistry, R.id.phoneNumberRegistry, R.id.biodermaCodeRegistry};

    private Context app;

    @Before
    public void setUp() {
        TestSupport.backOffice();
        app = RuntimeEnvironment.getApplication();
    }

    /** Registry opened from Login's register button through PreRegistry, its functions loaded. */
    private Activity openRegistry() {
        Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.register_bt).performClick();
        open(PreRegistry.class).findViewById(R.id.continue_bt).performClick();
        Activity registry = open(Registry.class);
        Spinner function = registry.findViewById(R.id.functionRegistry);
        // The spinner is filled after the screen opens, so the test polls until the adapter exists
        // and holds exactly three functions.
        assertTrue(TestSupport.waitFor(() -> function.getAdapter() != null && function.getAdapter().getCount() == 3));
        return registry;
    }

    /** Types values that pass the form's checks, with that e-mail and code. */
    private void type(Activity registry, String email, String code) {
        // The password and its confirmation are equal and six characters long, the postcode has
        // the 1000-100 shape, and the phone has nine digits.
        // formChecksEachFieldBeforeAskingTheBackOffice shows what breaks each of these.
        String[] values = {email, "Nova Conta", "nova123", "nova123", "Rua Nova, 1", "1000-100", "Lisboa", "912345678", code};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) registry.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private void pickBirthDate(Activity registry) {
        registry.findViewById(R.id.dateRegistry).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper, so the chosen date is applied before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks choose-pharmacy and expects a dialog with that message. */
    private void refused(Activity registry, int message) {
        registry.findViewById(R.id.choosePharmacy).performClick();
        // The message text is also the assertion text, so a failure names the dialog that never
        // appeared.
        assertNotNull(app.getString(message), TestSupport.waitForDialog(app.getString(message)));
    }

    private void pick(Activity screen, int header, int position) {
        TextView headerText = screen.findViewById(R.id.headerText);
        // Waiting for the header first ensures the list being clicked belongs to that level and
        // not to the previous one.
        assertTrue(TestSupport.waitFor(() -> app.getString(header).equals(headerText.getText().toString())));
        ((ListView) screen.findViewById(R.id.pharmacyList)).performItemClick(null, position, 0);
    }

    @Test
    public void registersLogsInAndTheNewAccountLogsInFromLogin() {
        SharedPreferences prefs = app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
        // nanoTime makes every run's address new, so an account registered earlier with the same
        // e-mail can't cause a refusal.
        String email = "nova" + System.nanoTime() + "@example.com";
        Activity registry = openRegistry();
        type(registry, email, "ABC123");
        pickBirthDate(registry);
        registry.findViewById(R.id.choosePharmacy).performClick();

        Activity pharmacy = open(RegistryPharmacy.class);
        // Picking district 1 moves the header to the zone level. Pressing back then returns to the
        // districts.
        pick(pharmacy, R.string.choosePharmacyDistrict, 1);
        TextView header = pharmacy.findViewById(R.id.headerText);
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.choosePharmacyZone).equals(header.getText().toString())));
        pharmacy.onBackPressed();
        // Faro has no localities yet: the empty list replaces the districts and back works.
        pick(pharmacy, R.string.choosePharmacyDistrict, 2);
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.choosePharmacyZone).equals(header.getText().toString())));
        assertEquals(0, ((ListView) pharmacy.findViewById(R.id.pharmacyList)).getAdapter().getCount());
        assertTrue(pharmacy.findViewById(R.id.goBack_bt).isEnabled());
        pharmacy.onBackPressed();
        // Picks district 0, then zone 1, then the first pharmacy. The confirm dialog's text is the
        // choosePharmacyConfirm string followed directly by the pharmacy name.
        pick(pharmacy, R.string.choosePharmacyDistrict, 0);
        pick(pharmacy, R.string.choosePharmacyZone, 1);
        pick(pharmacy, R.string.choosePharmacyName, 0);
        AlertDialog confirm = TestSupport.waitForDialog(app.getString(R.string.choosePharmacyConfirm) + "Farmácia da Serra");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity pos = open(RegistryPos.class);
        // The id stored by registration is kept so the later login can be checked against it.
        String id = prefs.getString("USER_ID", null);
        assertEquals("121", prefs.getString("idPharmacy", null));
        pos.findViewById(R.id.registryCompleted).performClick();
        assertNotNull(open(MainActivity.class));

        // Removing both keys forces the login below to write them again. commit writes
        // synchronously, before Login is built.
        prefs.edit().remove("USER_ID").remove("idPharmacy").commit();
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        // Login opens with the registered e-mail already in the username field.
        assertEquals(email, ((EditText) login.findViewById(R.id.username)).getText().toString());
        login.findViewById(R.id.login_bt).performClick();
        assertNotNull(TestSupport.waitForStarted(MainActivity.class));
        // The login restores the same user id and pharmacy that registration stored.
        assertEquals(id, prefs.getString("USER_ID", null));
        assertEquals("121", prefs.getString("idPharmacy", null));
    }

    @Test
    public void birthDatePickerOpensWhenTheFieldGainsFocusOnTheChosenDate() {
        Activity registry = openRegistry();
        View field = registry.findViewById(R.id.dateRegistry);
        // Focus alone, with no click, opens the date dialog, which starts on 1980.
        field.requestFocus();
        DatePickerDialog first = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1980, first.getDatePicker().getYear());
        // DatePicker months count from 0, so 4 is May: the date chosen is 20 May 1990.
        first.updateDate(1990, 4, 20);
        first.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        registry.findViewById(R.id.addressRegistry).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // Moving focus to another field opens no new dialog, since the latest dialog is still the
        // first one.
        assertSame(first, ShadowDialog.getLatestDialog());

        field.requestFocus();
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Focusing the field again shows a dialog that starts on the chosen date, 1990 and day 20,
        // rather than on 1980.
        assertTrue(again.isShowing());
        assertEquals(1990, again.getDatePicker().getYear());
        assertEquals(20, again.getDatePicker().getDayOfMonth());
    }

    @Test
    public void formChecksEachFieldBeforeAskingTheBackOffice() {
        Activity registry = openRegistry();
        String email = "nova" + System.nanoTime() + "@example.com";
        type(registry, email, "ABC123");
        // Every field is valid but no birth date has been picked, so the date message is the one
        // expected.
        refused(registry, R.string.dateCheck);
        pickBirthDate(registry);
        // Each row holds a field, one bad value for it, and the message it should bring. The three
        // postcodes lack the hyphen, use a space instead of it, or contain a letter. The phone has
        // only eight digits.
        Object[][] bad = {{R.id.emailRegistry, "nova.example.com", R.string.introduceValidEmail},
                {R.id.usernameRegistry, "", R.string.nameRequired},
                {R.id.passwordRegistry, "nova1", R.string.minCaractPassword},
                {R.id.passwordConfirm, "nova124", R.string.PasswordCheck},
                {R.id.addressRegistry, "", R.string.addressRequired},
                {R.id.townRegistry, "", R.string.townRequired},
                {R.id.zipCodeRegistry, "1000100", R.string.zipCodeInvalid},
                {R.id.zipCodeRegistry, "1000 100", R.string.zipCodeInvalid},
                {R.id.zipCodeRegistry, "10a0-100", R.string.zipCodeInvalid},
                {R.id.phoneNumberRegistry, "91234567", R.string.phoneRequired},
                {R.id.biodermaCodeRegistry, "", R.string.biodermaCodeRequired}};
        for (Object[] field : bad) {
            ((EditText) registry.findViewById((int) field[0])).setText((String) field[1]);
            refused(registry, (int) field[2]);
            // Refilling every field after each row leaves exactly one bad field per click. The
            // picked date is not affected by this.
            type(registry, email, "ABC123");
        }
    }

    @Test
    public void refusesAnEmailInUseAndAnUnknownCode() {
        Activity registry = openRegistry();
        // The form itself passes here, so these refusals come only after the form's own checks.
        // One refusal is for an e-mail already in use, the other for a fresh e-mail with an
        // unknown code.
        type(registry, "ana.costa@example.com", "ABC123");
        pickBirthDate(registry);
        refused(registry, R.string.failedRegistry);
        type(registry, "nova" + System.nanoTime() + "@example.com", "NOPE99");
        refused(registry, R.string.invalidBiodermaCode);
    }
}
