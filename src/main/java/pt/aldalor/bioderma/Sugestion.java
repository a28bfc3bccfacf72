/*
 * Shows a suggestion screen where the user types a message and either sends it through an e-mail
 * app or opens the store listing. onCreate checks connectivity first. When online, it builds the
 * BackOffice client, makes a parameter request for "email" and wires both buttons. When offline,
 * it shows a non-cancelable notice whose OK button closes the screen. The send action reads the
 * recipient from the shared "BIODERMA" preferences under "EMAIL".
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class Sugestion extends Activity {

    private SharedPreferences preferences;
    /**
     * Assigned by backOfficeRequests, which runs only when a connection is present, so it stays
     * null on the offline path.
     */
    private BackOffice BO;

    ConnectionDetector connection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugestion);

        TextView header = (TextView) findViewById(R.id.headerText);
        header.setVisibility(View.VISIBLE);
        header.setText(getString(R.string.sugestion));
        // The customs adapters open this same preferences file, so values such as the user id and
        // the recipient address are shared across screens.
        preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);

        connection = new ConnectionDetector(getApplicationContext());

        ImageView goBackButton = (ImageView) findViewById(R.id.goBack_bt);
        LinearLayout sendEmailBT = (LinearLayout) findViewById(R.id.enviar);
        LinearLayout rate_BT = (LinearLayout) findViewById(R.id.avaliar);
        final EditText corpoemail = (EditText) findViewById(R.id.corpo);
        // Hides the soft keyboard as soon as the message field loses focus, using the field's own
        // window token.
        corpoemail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });


        // The send and rate buttons get listeners only inside this branch, so offline they do
        // nothing while the notice is shown.
        if (connection.isConnectingToInternet()) {


            backOfficeRequests();

            // BO is assigned by the call above, so this order is required; calling getParam first
            // would throw a NullPointerException.
            BO.getParam("email");

            sendEmailBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String corpo = corpoemail.getText().toString();


                    // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail
                    // addresses. When no "EMAIL" preference is stored, the address part is empty.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", preferences.getString("EMAIL", ""), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sugestion));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, corpo);
                    // Wrapping in a chooser makes the user pick the mail app each time instead of
                    // going straight to a default.
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
            });

            rate_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market scheme asks an installed store app to show the details page for
                    // this package id.
                    Uri uri = Uri.parse("market://details?id=pt.aldalor.bioderma");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(marketIntent);
                }
            });


        } else {
            // CustomDialog starts non-cancelable, so pressing OK is the only way out, and that
            // ends the activity.
            CustomDialog alert = new CustomDialog(Sugestion.this, getString(R.string.seminternet));
            alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.show();

        }

       // Set after the if/else so the back arrow works both online and offline.
       goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Only errors are acted on here, shown as a dialog with a plain OK button. Every response
     * callback is empty, so no result of getParam is used by this screen through them.
     */
    private void backOfficeRequests(){
        BO = new BackOffice(Sugestion.this) {
            @Override
            protected void getError(String error) {
                CustomDialog alert = new CustomDialog(Sugestion.this, Sugestion.this.getString(R.string.failed));
                alert.setNeutralButton(Sugestion.this.getString(R.string.ok), null);
                alert.show();
            }

            @Override
            protected void onRequestResponse(JSONArray response) {

            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray response) {

            }

            @Override
            protected void onRequestResponse(JSONObject response) {

            }

            @Override
            protected void onRequestResponse() {

            }

            @Override
            protected void onRequestResponse(String result) {

            }

            @Override
            protected void onTokenResponse() {

            }
        };
    }

    /**
     * Hides the keyboard attached to v's window. The flag 0 adds no extra conditions on when it
     * hides.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
