/*
 * Collects the registration details for a new user, validates them, and then hands them to the
 * pharmacy-selection screen. onCreate builds a BackOffice whose callbacks drive the flow. A token
 * request leads to the function list, which fills the spinner and only then activates the
 * choosePharmacy button. Pressing it runs checkForm, which asks the back office whether the email
 * is valid; a positive answer triggers the code check. The string callback then saves every field
 * to the "BIODERMA" preferences and opens RegistryPharmacy, which reads them back.
 */
package pt.aldalor.bioderma.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomAdapter;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.Pair;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.services.BackOffice;

/**
 * Registo do utilizador
 */

public class Registry extends Activity {
    /**
     * Holds the most recently created instance so getInstance can reach it from elsewhere; it is
     * set in onCreate and cleared in onDestroy.
     */
    private static Registry registry;
    private SharedPreferences preferences;
    private boolean hasSound;
    //back office tratamento de informação
    private BackOffice BO;
    // Spinner das funções
    private Pair[] items;
    /**
     * Created only when the form passes validation, so callbacks check it for null before
     * dismissing it.
     */
    private TransparentProgressDialog progress;
    // Registry informations
    private String emailRegistry;
    /**
     * These fields keep the values read from the inputs at the last button press; choosePharmacy
     * persists them after the back office answers.
     */
    private String usernameRegistry;
    private String passwordRegistry;
    private String passwordConfirm;
    private String addressRegistry;
    private String zipCodeRegistry;
    private String townRegistry;
    private String biodermaCodeRegistry;
    private String phoneNumberRegistry;
    /**
     * Copied from the IS_VALID_EMAIL preference each time the no-argument back-office callback
     * runs.
     */
    private boolean isValidEmail;

    /**
     * 0 until the date picker reports a chosen date, then 1 for good; checkForm rejects the form
     * while it is 0, and the focus listener uses it to choose the picker's starting date.
     */
    int flagdata=0;

    /**
     * Returns null before the first onCreate and after that instance is destroyed.
     */
    public static Registry getInstance(){
        return registry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry);

        //inicialização da classe registo;
        registry = this;
        // BO must exist before the BO.getToken call at the end of onCreate, so the BackOffice is
        // built first.
        backOfficeRequests();
        TextView headerText = (TextView) this.findViewById(R.id.headerText);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("REGISTAR");
        // Removing IS_VALID_EMAIL discards any value left from an earlier registration, so the
        // check in onRequestResponse reads false unless the flag is written again.
        preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("IS_VALID_EMAIL");
        editor.commit();


        ImageView btGoBack = (ImageView) findViewById(R.id.goBack_bt);
        btGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The birth-date field is a TextView that opens a DatePickerDialog on focus or click
        // instead of taking typed text.
        birthDate = (TextView) findViewById(R.id.dateRegistry);

        // Starts at the current date; it only holds the birth date once the picker's listener has
        // written into it.
        myCalendar = Calendar.getInstance();
        // Copies the picked year, month and day into myCalendar, refreshes the label and marks the
        // date as chosen.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
                flagdata=1;


            }

        };

        // Before any date is chosen the picker opens on 1 January 1980; afterwards it reopens on
        // the chosen date. Losing focus does nothing.
        birthDate.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                // Once a date is chosen, the picker opens on it
                DatePickerDialog dialog = flagdata == 1 ? new DatePickerDialog(Registry.this, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)) : new DatePickerDialog(Registry.this, date, 1980, Calendar.JANUARY, 01);
                dialog.show();
            }
        });


        // Unlike the focus listener, a click always opens the picker on myCalendar, which is today
        // until a date is picked.
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(Registry.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        BO.getToken();

    }


    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer
        // Registry that has already replaced it is not lost.
        if (registry == this) {
            registry = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the date as two-digit day, month and year; for example, 5 March 1990 is displayed as
     * "05/03/90".
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        birthDate.setText(sdf.format(myCalendar.getTime()));
    }




    /**
     * Builds the birth date sent to the back office: the calendar day in the default locale
     * followed by a fixed midnight UTC time. For example, 5 March 1990 gives
     * "1990-03-05T00:00:00.000Z", and any time of day in myCalendar is dropped.
     */
    private String getUTC(){

        String myFormat = "yyyy-MM-dd'T'";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        return sdf.format(myCalendar.getTime()) + "00:00:00.000Z";

    }




    /**
     * Shared by the picker listener, updateLabel and getUTC; only its year, month and day are ever
     * set from the picker.
     */
    Calendar myCalendar;
    DatePickerDialog.OnDateSetListener date;
    TextView birthDate;




    /**
     * Defines how each BackOffice callback moves the registration forward. The token callback
     * requests the function list, and the array callback fills the spinner. The no-argument
     * callback follows the email check, and the string callback saves the form and moves to the
     * next screen.
     */
    private void backOfficeRequests() {
        BO = new BackOffice(this) {
            @Override
            protected void onTokenResponse() {
                // Preenche spinner com as funções
                BO.getAllFunctions();
            }

            @Override
            protected void onRequestResponse() {

                // A valid email moves on to checking the entered code while the progress dialog
                // stays up. Otherwise the spinner is dismissed and the failedRegistry message is
                // shown.
                isValidEmail = preferences.getBoolean("IS_VALID_EMAIL", false);
                if (isValidEmail){
                    BO.getVerifyCode(biodermaCodeRegistry);
                } else {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.failedRegistry));
                    dialog.setNeutralButton(getString(R.string.ok), null);
                    dialog.show();
                }
            }

            @Override
            protected void onRequestResponse(JSONObject object) {
            }

            // The response string itself is what choosePharmacy stores as the code, not the text
            // typed into biodermaCodeRegistry.
            @Override
            protected void onRequestResponse(String response) {
                if (progress != null) {
                    progress.dismiss();
                }

                choosePharmacy(response);
            }

            // Every back-office error ends the same way here: the progress dialog closes and the
            // invalid-code message appears, whichever request failed.
            @Override
            protected void getError(String error) {
                if (progress != null) {
                    progress.dismiss();
                }
                CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.invalidBiodermaCode));
                dialog.setNeutralButton(getString(R.string.ok), null);
                dialog.show();
            }

            // A JSONArray response is treated as the list of functions.
            @Override
            protected void onRequestResponse(JSONArray response) {
                populateSpinner(response);
            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray response) { }
        };
        BO.getToken();
    }

    /**
     * Maps each object's idFuncao and descricao into a Pair. The first malformed entry aborts the
     * whole method, leaving the spinner without an adapter and the button inactive.
     */
    private void populateSpinner(JSONArray array) {
        Spinner spinner = (Spinner) findViewById(R.id.functionRegistry);
        items = new Pair[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                items[i] = new Pair(object.getString("idFuncao"), object.getString("descricao"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        spinner.setAdapter(new CustomAdapter(Registry.this, R.layout.pharmacy_spinner, items));
        spinner.setSelection(0);
        // The button listener is installed only here, after items is filled, so choosePharmacy can
        // index items by the spinner position.
        checkForm();
    }

    /**
     * Validates the fields in a fixed order and shows only the message for the first failure.
     * Email, username and password come first, then that the passwords match, a date was picked,
     * address, town, postcode, phone and finally the code. Only when all pass does it start the
     * network check.
     */
    private void checkForm() {
        TextView choosePharmacy = (TextView) findViewById(R.id.choosePharmacy);
        choosePharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                EditText email = (EditText)findViewById(R.id.emailRegistry);
                EditText userName = (EditText)findViewById(R.id.usernameRegistry);
                EditText password = (EditText)findViewById(R.id.passwordRegistry);
                EditText passwordCheck = (EditText)findViewById(R.id.passwordConfirm);
                EditText address = (EditText)findViewById(R.id.addressRegistry);
                EditText zipCode = (EditText)findViewById(R.id.zipCodeRegistry);
                EditText town = (EditText)findViewById(R.id.townRegistry);
                EditText biodermaCode = (EditText)findViewById(R.id.biodermaCodeRegistry);
                EditText phoneNumber = (EditText)findViewById(R.id.phoneNumberRegistry);
                // Every field except username and town is trimmed, so surrounding spaces in those
                // two are kept and a blank-but-spaced name or town passes the emptiness check.
                emailRegistry = email.getText().toString().trim();
                usernameRegistry = userName.getText().toString();
                passwordRegistry = password.getText().toString().trim();
                passwordConfirm = passwordCheck.getText().toString().trim();
                addressRegistry = address.getText().toString().trim();
                zipCodeRegistry = zipCode.getText().toString().trim();
                townRegistry = town.getText().toString();
                biodermaCodeRegistry = biodermaCode.getText().toString().trim();
                phoneNumberRegistry = phoneNumber.getText().toString().trim();
                if (!(TextUtils.isEmpty(emailRegistry)) && android.util.Patterns.EMAIL_ADDRESS.matcher(emailRegistry).matches()) {
                    if (!(TextUtils.isEmpty(usernameRegistry))) {
                        // The length is measured after trimming, so "  abc12  " counts as 5
                        // characters and is rejected. Both password fields are then cleared.
                        if (!(TextUtils.isEmpty(passwordRegistry)) && passwordRegistry.length() >= 6){
                            if (!(passwordRegistry.equals(passwordConfirm))){
                                password.setText("");
                                passwordCheck.setText("");
                                CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.PasswordCheck));
                                dialog.setNeutralButton(getString(R.string.ok), null);
                                dialog.show();
                            }
                            else  if (flagdata==0){
                                CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.dateCheck));
                                dialog.setNeutralButton(getString(R.string.ok), null);
                                dialog.show();
                            } else if (!(TextUtils.isEmpty(addressRegistry))) {
                                if (!(TextUtils.isEmpty(townRegistry))) {
                                    // The postcode must be at least 8 characters, with four
                                    // digits, a "-" at index 4, then three digits; only the first
                                    // eight characters are examined. For example, "1000-205"
                                    // passes, while "12345678" fails because index 4 is '5'.
                                    if (zipCodeRegistry.length() > 7) {
                                        String PreZip = zipCodeRegistry.substring(0, 4);
                                        String PostZip = zipCodeRegistry.substring(5, 8);

                                        char[] t_texto = zipCodeRegistry.toCharArray(); // Separa os caracteres em array.

                                        Log.d(" caracter ", "" + t_texto[4]);
                                        Log.d(" primeiro ", PreZip);
                                        Log.d(" segundo ", PostZip);

                                        String caracter = "" + t_texto[4];

                                        if (caracter.equals("-")) {

                                            if (PreZip.matches("[0-9]+")) {
                                                if (PostZip.matches("[0-9]+")) {
                                                    if (!(TextUtils.isEmpty(zipCodeRegistry))) {
                                                        // The phone must have at least 9 characters after
                                                        // trimming, such as "912345678"; its content is not
                                                        // checked for digits.
                                                        if (phoneNumberRegistry.length()>8) {
                                                            if (!(TextUtils.isEmpty(phoneNumberRegistry))) {
                                                                if (!(TextUtils.isEmpty(biodermaCodeRegistry))) {
                                                                    // The dialog cannot be cancelled, so the user stays
                                                                    // on this screen until a callback dismisses it.
                                                                    progress = new TransparentProgressDialog(Registry.this, R.drawable.spinner);
                                                                    progress.setCancelable(false);
                                                                    progress.setCanceledOnTouchOutside(false);
                                                                    progress.show();
                                                                    // Verifica se não existe um utilizador registo com o mesmo email
                                                                    BO.getValidEmail(emailRegistry);

                                                                } else {
                                                                    CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.biodermaCodeRequired));
                                                                    dialog.setNeutralButton(getString(R.string.ok), null);
                                                                    dialog.show();
                                                                }
                                                            } else {
                                                                CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.phoneRequired));
                                                                dialog.setNeutralButton(getString(R.string.ok), null);
                                                                dialog.show();
                                                            }

                                                        }
                                                        else{
                                                            CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.phoneRequired));
                                                            dialog.setNeutralButton(getString(R.string.ok), null);
                                                            dialog.show();
                                                        }

                                                    } else {
                                                        zipCode.getText().clear();
                                                        CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.zipCodeRequired));
                                                        dialog.setNeutralButton(getString(R.string.ok), null);
                                                        dialog.show();
                                                    }
                                                } else {
                                                    zipCode.getText().clear();
                                                    CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.zipCodeInvalid));
                                                    dialog.setNeutralButton(getString(R.string.ok), null);
                                                    dialog.show();
                                                }
                                            } else {
                                                zipCode.getText().clear();
                                                CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.zipCodeInvalid));
                                                dialog.setNeutralButton(getString(R.string.ok), null);
                                                dialog.show();
                                            }
                                        } else {
                                            zipCode.getText().clear();
                                            CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.zipCodeInvalid));
                                            dialog.setNeutralButton(getString(R.string.ok), null);
                                            dialog.show();
                                        }
                                    } else {
                                        zipCode.getText().clear();
                                        CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.zipCodeInvalid));
                                        dialog.setNeutralButton(getString(R.string.ok), null);
                                        dialog.show();
                                    }
                                }
                                else {
                                    CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.townRequired));
                                    dialog.setNeutralButton(getString(R.string.ok), null);
                                    dialog.show();

                                }
                            } else {
                                CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.addressRequired));
                                dialog.setNeutralButton(getString(R.string.ok), null);
                                dialog.show();

                            }

                        } else {
                            password.setText("");
                            passwordCheck.setText("");
                            CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.minCaractPassword));
                            dialog.setNeutralButton(getString(R.string.ok), null);
                            dialog.show();
                        }
                    } else {
                        CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.nameRequired));
                        dialog.setNeutralButton(getString(R.string.ok), null);
                        dialog.show();
                    }
                } else {
                    CustomDialog dialog = new CustomDialog(Registry.this, getString(R.string.introduceValidEmail));
                    dialog.setNeutralButton(getString(R.string.ok), null);
                    dialog.show();
                }
            }
        });
    }



    /**
     * Writes all form values, the selected function id, the code and the UTC birth date into the
     * shared preferences read by RegistryPharmacy, sets "premio" to "false", then opens that
     * screen.
     */
    private void choosePharmacy(String biodermaCode) {
        Spinner spinner = (Spinner)findViewById(R.id.functionRegistry);
        // The spinner was filled from items in the same order, so its selected position indexes
        // the matching Pair.
        String function = Registry.this.items[spinner.getSelectedItemPosition()].getId();
        // Acede ao ficheiro de configuração
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.EMAIL_REG), emailRegistry);
        editor.putString(getString(R.string.USERNAME_REG), usernameRegistry);
        editor.putString(getString(R.string.PASSWORD_REG), passwordRegistry);
        editor.putString(getString(R.string.ADDRESS_REG), addressRegistry);
        editor.putString(getString(R.string.ZIP_CODE_REG), zipCodeRegistry);
        editor.putString(getString(R.string.TOWN_REG), townRegistry);
        editor.putString(getString(R.string.PHONE_REG), phoneNumberRegistry);
        editor.putString(getString(R.string.FUNCTION_REG), function);
        editor.putString(getString(R.string.BIODERMA_CODE_REG), biodermaCode);
        editor.putString(getString(R.string.BIRTH_DATE_REG), getUTC());
        editor.putString("premio","false");
        // apply updates the in-memory preferences at once, so RegistryPharmacy sees the values
        // even before the disk write finishes.
        editor.apply();


        Intent intent = new Intent(Registry.this, RegistryPharmacy.class);
        startActivity(intent);
    }

    /**
     * Uses the focused view's window token to close the soft keyboard; if no view has focus it
     * does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
