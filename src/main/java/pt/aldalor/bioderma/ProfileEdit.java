/*
 * Lets a signed-in user edit profile details, prefilled from the launching intent's extras and the
 * stored password, and send them through a BackOffice subclass. onCreate must build that
 * BackOffice before asking it for a token, then fillProfile fills the views and attaches listeners
 * that set hasChanges and make the update button opaque. A click on update runs checkForm, which
 * copies the field texts into the String fields, and then posts them. On success the layout is
 * swapped for a confirmation screen, back presses are ignored, registration preferences are
 * cleared, the new password is stored and MainActivity opens after three seconds.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.customs.CustomAdapter;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.Pair;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class ProfileEdit extends Activity {

    /**
     * Views looked up in fillProfile; checkForm reads and clears them, and the listeners attached
     * in fillProfile react to their edits.
     */
    private EditText usernameView, passwordView, passwordConfirmView, addressView, zipCodeView, phoneView, localidadeView;
    private LinearLayout updateView;

    /**
     * Values copied from the form by checkForm and sent by the update click; functionId starts
     * from the intent extras and is replaced by each spinner selection.
     */
    private String name, password, address, zipCode, phone, functionId, localidade;

    /**
     * Created by backOfficeRequests, whose overridden callbacks handle the success and failure of
     * the profile post.
     */
    private BackOffice BO;
    /**
     * Non-null only while a post is in flight; both callbacks dismiss it and reset it to null.
     */
    private TransparentProgressDialog progress;
    private SharedPreferences preferences;
    private Bundle bundle;

    /**
     * isEndVisible becomes true once the success screen is shown and then blocks the back key;
     * hasChanges is set by any text edit or spinner change and is never reset to false.
     */
    private boolean isEndVisible, hasChanges;


    // Text change listener to enable the update button
    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Runs after every edit of a watched field, including programmatic clears such as the
        // password touch handler, so a single touch on the password field is enough to count as a
        // change.
        @Override public void afterTextChanged(Editable editable) {
            // Only the first change raises the alpha; later edits just keep the flag true.
            if(!hasChanges) {
                updateView.setAlpha(1f);
            }
            hasChanges = true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Retrieve shared preferences
        preferences =   getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);

        isEndVisible = false;
        hasChanges = false;

        // Back button
        ImageView goBack = (ImageView) findViewById(R.id.goBack_bt);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Header Text
        TextView headerText = (TextView) findViewById(R.id.headerText);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("PERFIL");


        // Holds the profile values passed in by the caller; fillProfile reads it without a null
        // check.
        bundle = getIntent().getExtras();

        // Must come before getToken, because BO is only assigned inside backOfficeRequests.
        backOfficeRequests();
        BO.getToken();

        // Set the client information
        fillProfile();


        // Update profile button
        updateView = (LinearLayout) findViewById(R.id.update_bt);
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the short-circuit order, checkForm runs on every click, so validation
                // dialogs appear even when nothing was changed; the post happens only when the
                // form is valid and something changed.
                if(checkForm() && hasChanges) {
                    // The account is identified by the stored login username, not by the edited
                    // name; with no stored username the click does nothing and shows no message.
                    String username = preferences.getString(getString(R.string.USERNAME), "");
                    if(!username.isEmpty()) {
                        progress = new TransparentProgressDialog(ProfileEdit.this, R.drawable.spinner);
                        // The dialog cannot be dismissed by the user, so it stays until
                        // onRequestResponse or getError closes it.
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();

                        BO.postUserProfileChanges(username, password, name, address, zipCode, phone, localidade, functionId);
                    }
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // While the success screen is shown the back key is swallowed, so the user cannot leave
        // before the timer opens MainActivity.
        if(!isEndVisible) {
            super.onBackPressed();
        }
    }


    private void backOfficeRequests() {
        BO = new BackOffice(this) {

            @Override
            protected void onRequestResponse() {

                // Dismiss progress animation
                if(progress != null) {
                    progress.dismiss();
                    progress = null;
                }

                // Show successful message
                setContentView(R.layout.edit_profile_success);
                isEndVisible = true;

                // Finish the Profile activity
                if(Profile.getInstance() != null)
                    Profile.getInstance().finish();

                // Cleans registry preferences
                cleanRegistryPreferences();

                SharedPreferences.Editor editor = preferences.edit();
                // Stores the password chosen by checkForm, which is the stored one again when the
                // field was left empty, so later reads in this activity use the new value.
                editor.putString(getString(R.string.PASSWORD), password);
                // commit writes synchronously, unlike the apply used in cleanRegistryPreferences.
                editor.commit();

                // Profile edited successfully:
                // Finish the activity
                final Timer timer = new Timer();
                // The task runs on the Timer's own thread after the delay; cancelling the timer
                // inside the task ends that thread after this single run.
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // Open the Main activity
                        Intent intent = new Intent(ProfileEdit.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        timer.cancel();
                    }
                };

                timer.schedule(timerTask, 3000);    // 3 seconds of delay to open the activity
            }
            @Override
            protected void getError(String error) {

                // Dismiss progress animation
                if(progress != null) {
                    progress.dismiss();
                    progress = null;
                }

                // Show register failed alert dialog
                CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.failed));
                dialog.setNeutralButton(getString(R.string.ok), null);
                dialog.show();
            }
            // The remaining callbacks are not used by the profile post and are left empty.
            @Override
            protected void onRequestResponse(JSONObject jsonObject) {
            }

            @Override
            protected void onRequestResponse(JSONArray jsonArray) {
            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray jsonArray) {}

            @Override
            protected void onTokenResponse() {}

            @Override
            protected void onRequestResponse(String s) {}
        };
    }

    // Get the Client Info from the Intent
    private void fillProfile(){
        String username = bundle.getString(getString(R.string.USERNAME_REG));
        String address = bundle.getString(getString(R.string.ADDRESS_REG));
        String zipCode = bundle.getString(getString(R.string.ZIP_CODE_REG));
        // Only the town falls back to an empty string; the other extras may be null and are then
        // shown as empty text.
        String localidade = bundle.getString(getString(R.string.TOWN_REG),"");
        String phone = bundle.getString(getString(R.string.PHONE_REG));
        String password = preferences.getString(getString(R.string.PASSWORD), "");

        // The functionId to retrieve the function of this client
        functionId = bundle.getString(getString(R.string.FUNCTION_REG));

        // Retrieve stub functions
        Object[] functionObj = (Object[]) bundle.getSerializable("ITEMS");
        if(functionObj != null) {
            int firstPosition;

            // Cast the object back to a Pair[] to fill a adapter view (dropdown menu)
            final Pair[] items = Arrays.copyOf(functionObj, functionObj.length, Pair[].class);

            // Stays -1 when no item id matches functionId ignoring case; then the first selection
            // callback, for example position 0, differs from it and marks the form as changed.
            firstPosition = -1;
            final Spinner functionView = (Spinner) findViewById(R.id.function);

            // Fill the adapter view function with the retrieved items
            CustomAdapter adapter = new CustomAdapter(this, R.layout.pharmacy_spinner, items);
            functionView.setAdapter(adapter);

            // Set initial function from received functionId
            for(int i=0; i<items.length; i++) {
                if(items[i].getId().equalsIgnoreCase(functionId)) {
                    functionView.setSelection(i);
                    firstPosition = i;
                    break;
                }
            }
            final int finalFirstPosition = firstPosition;

            // Spinner click listener
            functionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Comparing with the initially selected position stops the callback fired by
                    // the preselection from counting as a user change; picking the original item
                    // again later does not undo hasChanges.
                    if(finalFirstPosition != position) {
                        if(!hasChanges) {
                            updateView.setAlpha(1f);
                        }
                        hasChanges = true;
                    }
                    // Also taken when the first function is chosen again
                    functionId = items[functionView.getSelectedItemPosition()].getId();

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        usernameView = (EditText) findViewById(R.id.username);
        passwordView = (EditText) findViewById(R.id.password);
        passwordConfirmView = (EditText) findViewById(R.id.passwordConfirm);

        localidadeView = (EditText) findViewById(R.id.town);

        addressView = (EditText) findViewById(R.id.address);
        zipCodeView = (EditText) findViewById(R.id.zipCode);
        phoneView = (EditText) findViewById(R.id.phoneNumber);

        // Set info
        usernameView.setText(username);
        addressView.setText(address);
        zipCodeView.setText(zipCode);
        localidadeView.setText(localidade);
        phoneView.setText(phone);
        // The stored password is shown in full, so an untouched field already holds a password
        // that passes checkForm.
        passwordView.setText(password);

        // Clear the password fields on touch, restore the stored password if left empty
        passwordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch empties both password fields, so the user retypes the password and
                // its confirmation from scratch.
                passwordView.getText().clear();
                passwordConfirmView.getText().clear();
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });
        passwordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field empty puts the stored password back, so the field does not
                // stay blank; the confirmation field is not restored.
                if(!hasFocus && passwordView.getText().length()==0) {
                    passwordView.setText(preferences.getString(getString(R.string.PASSWORD), ""));
                }
            }
        });

        // Listeners for update menu
        usernameView.addTextChangedListener(textWatcher);
        passwordView.addTextChangedListener(textWatcher);
        addressView.addTextChangedListener(textWatcher);
        zipCodeView.addTextChangedListener(textWatcher);
        phoneView.addTextChangedListener(textWatcher);
        localidadeView.addTextChangedListener(textWatcher);
    }

    // Check the form values
    private boolean checkForm() {
        // Hiding the keyboard first keeps the dialogs below in view.
        hideKeyboard();

        String passwordConfirm;

        // Get the information from the form
        passwordConfirm = passwordConfirmView.getText().toString().trim();
        // Name and town are not trimmed, so a value of only spaces passes their emptiness checks,
        // while the other fields are trimmed.
        name = usernameView.getText().toString();
        password = passwordView.getText().toString().trim();
        address = addressView.getText().toString().trim();
        zipCode = zipCodeView.getText().toString().trim();
        localidade = localidadeView.getText().toString();
        phone = phoneView.getText().toString().trim();

        // Name cannot be empty
        if (TextUtils.isEmpty(name)) {
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.nameRequired));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }
        // Empty password falls back to the stored one
        if (TextUtils.isEmpty(password)) {
            password = preferences.getString(getString(R.string.PASSWORD), "");
        }
        // Password length, has to be >= 6
        if (password.length() < 6) {
            passwordView.setText("");
            passwordConfirmView.setText("");
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.minCaractPassword));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }
        // Password and its confirmation must match, when a confirmation is given
        if (!password.equals(passwordConfirm)) {
            if (!passwordConfirm.equals("")) {
                passwordView.setText("");
                passwordConfirmView.setText("");
                CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.PasswordCheck));
                dialog.setNeutralButton(getString(R.string.ok), null);
                dialog.show();
                return false;
            }
        }
        // Address cannot be empty
        if (TextUtils.isEmpty(address)) {
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.addressRequired));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }
        if (TextUtils.isEmpty(localidade)) {
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.townRequired));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }
        // Zip code must have at least 8 characters
        if (zipCode.length() < 8) {
            zipCodeView.getText().clear();
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.zipCodeInvalid));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }
        // Zip code format, ex: 0000-000 -> required to send
        String firstZipCode = zipCode.substring(0, 4); //os primeiros 4 numeros
        String lastZipCode = zipCode.substring(5, 8); //os ultimos 3 numeros

        char[] zipCodeChar = zipCode.toCharArray();  //array para fazer a verificacao do codigo postal

        Log.d(" caracter ", "" + zipCodeChar[4]);
        Log.d(" primeiro ", firstZipCode);
        Log.d(" segundo " , lastZipCode);

        String character = "" + zipCodeChar[4];
        // Check if the character in the position 4 of the vector zipCodeChar is "-"

        if(!character.equals("-")){   //caso nao tenha o traco na posicao do traco do codigo postal
            zipCodeView.getText().clear();
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.zipCodeInvalid));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }

        // Verificacao se os algarismos sao mesmo numeros
        if(!firstZipCode.matches("[0-9]+")){
            //nao foram escritos os 4 primeiros numeros do codigo postal corretamente
            zipCodeView.getText().clear();
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.zipCodeInvalid));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }

        if(!lastZipCode.matches("[0-9]+")){
            //nao foram escritos os ultimos 3 numeros do codigo postal corretamente
            zipCodeView.getText().clear();
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.zipCodeInvalid));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }

        // Zip code cannot be empty
        if (TextUtils.isEmpty(zipCode)) {
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.zipCodeRequired));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }
        // Phone must have at least 9 characters
        if (phone.length() < 9) {
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.phoneRequiredInvalid));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }
        // Phone cannot be empty
        if (TextUtils.isEmpty(phone)) {
            CustomDialog dialog = new CustomDialog(ProfileEdit.this, getString(R.string.phoneRequired));
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
            return false;
        }

        // Reached only when every check passed; the String fields now hold the values the update
        // click sends.
        return true;
    }

    private void hideKeyboard() {
        // Null when no view has focus, in which case there is no keyboard to hide and nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
        }
    }

    // Clean registry preferences
    private void cleanRegistryPreferences() {
        // Removes every registration key plus the email-validity flag in one edit; apply saves
        // them without waiting, unlike the password commit in the success callback.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(getString(R.string.EMAIL_REG));
        editor.remove(getString(R.string.USERNAME_REG));
        editor.remove(getString(R.string.PASSWORD_REG));
        editor.remove(getString(R.string.ADDRESS_REG));
        editor.remove(getString(R.string.ZIP_CODE_REG));
        editor.remove(getString(R.string.TOWN_REG));
        editor.remove(getString(R.string.PHONE_REG));
        editor.remove(getString(R.string.BIODERMA_CODE_REG));
        editor.remove(getString(R.string.FUNCTION_REG));
        editor.remove(getString(R.string.PHARMACY_REG));
        editor.remove("IS_VALID_EMAIL");
        editor.apply();
    }
}
