/*
 * Shows the signed-in user's profile and collects it in a bundle handed to ProfileEdit. When
 * online, a chain of back-office calls runs in order: getToken, then onTokenResponse calls
 * getAllFunctions, the JSONArray callback turns the functions into id/description pairs and
 * requests the profile for USER_ID, and the JSONObject callback fills the views and the bundle. A
 * spinner covers the whole chain, and any failure dismisses it and shows a dialog whose button
 * finishes the screen. When offline, a dialog closes the screen at once.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.Pair;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class Profile extends Activity {

    private BackOffice BO;
    private SharedPreferences preferences;
    /**
     * Extras for ProfileEdit, filled as the responses arrive. An edit click before loading has
     * finished passes a partial or empty bundle.
     */
    private Bundle bundle;
    /**
     * Set by the functions response before getProfile is requested, so fillProfile always finds it
     * filled.
     */
    private Pair[] items;
    private TransparentProgressDialog progress;
    ConnectionDetector connection;
    /**
     * Points to the most recently created instance. It is null until the first onCreate and is
     * cleared when that instance is destroyed.
     */
    private static Profile profile;

    /**
     * Returns null before the first onCreate and after the latest instance is destroyed.
     */
    public static Profile getInstance() {
        return profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profile = this;
        preferences = getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
        bundle = new Bundle();

        connection = new ConnectionDetector(getApplicationContext());

        ImageView edit_bt = (ImageView) findViewById(R.id.edit_bt);
        edit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(Profile.this, ProfileEdit.class);
                go.putExtras(bundle);
                Profile.this.startActivity(go);
            }
        });

        ImageView goback_bt = (ImageView) findViewById(R.id.goBack_bt);
        goback_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile.this.onBackPressed();
            }
        });

        // BO is created only on this branch, and backOfficeRequests must run before getToken is
        // called on it.
        if (connection.isConnectingToInternet()) {
            progress = new TransparentProgressDialog(Profile.this, R.drawable.spinner);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();

            backOfficeRequests();

            BO.getToken(); // CHAMA GET ALL FUNCTIONS --> CHAMA GET PROFILE
        } else {
            CustomDialog cd = new CustomDialog(Profile.this, getString(R.string.seminternet));
            cd.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Profile.this.finish();
                }
            });
            cd.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so an older instance being destroyed
        // does not wipe a newer one.
        if (profile == this) {
            profile = null;
        }
        super.onDestroy();
    }

    private void backOfficeRequests(){

        // Error handling ends the screen: the spinner is dismissed and the dialog's button calls
        // finish.
        BO = new BackOffice(Profile.this){
            @Override
            protected void getError(String ERROR) {
                if(progress != null){
                    progress.dismiss();
                    progress = null;
                }
                CustomDialog cd = new CustomDialog(Profile.this,getString(R.string.failed));
                cd.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                cd.show();
            }

            @Override
            protected void onRequestResponse() {

            }

            @Override
            protected void onRequestResponse(JSONArray response) {
                // items is sized to the response. A parse failure fails like a request and ends
                // the chain, so the profile is never requested.
                items = new Pair[response.length()];
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jobj = response.getJSONObject(i);
                        // Each entry pairs the function id ("idFuncao") with its description
                        // ("descricao").
                        items[i]= new Pair(jobj.getString("idFuncao"), jobj.getString("descricao"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        getError("getAllFunctions");
                        return;
                    }
                }

                // The pairs go to ProfileEdit under "ITEMS".
                bundle.putSerializable("ITEMS", items);

                // A missing USER_ID is sent as an empty string.
                BO.getProfile(preferences.getString("USER_ID", ""));
            }

            @Override
            protected void onRequestResponse(JSONObject response) {
                fillProfile(response);
                // fillProfile dismisses the spinner only when every key is read; else it fails
                if (progress != null) {
                    getError("getProfile");
                }
            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray response) {

            }

            @Override
            protected void onRequestResponse(String response) {

            }

            @Override
            protected void onTokenResponse() {
                // Second step of the chain, run only after a token has been obtained.
                BO.getAllFunctions();
            }
        };
    }

    private void fillProfile(JSONObject response) {
        TextView usernameView = (TextView) findViewById(R.id.username);
        TextView addressView = (TextView) findViewById(R.id.address);
        TextView zipCodeView = (TextView) findViewById(R.id.zipCode);
        TextView townView = (TextView) findViewById(R.id.town);
        TextView phoneView = (TextView) findViewById(R.id.phoneNumber);
        TextView functionView = (TextView) findViewById(R.id.function);

        try {
            String username = response.getString("name");
            String address = response.getString("morada");
            String zipCode = response.getString("codPostal");
            String town = response.getString("localidade");
            String phoneNumber = response.getString("telemovel");
            String function = response.getString("funcao");

            // The function id is matched case-insensitively. With no match, the function view
            // keeps its layout text, yet the raw id still goes into the bundle.
            for (Pair item : items){
                if (item.getId().equalsIgnoreCase(function)){
                    functionView.setText(item.getValue());
                    break;
                }
            }

            // Reached only if every key above exists. A missing key makes getString throw, and
            // then no view or bundle entry is filled and the spinner stays for the caller to fail.
            if(progress != null){
                progress.dismiss();
                progress = null;
            }

            usernameView.setText(username);
            addressView.setText(address);
            zipCodeView.setText(zipCode);
            townView.setText(town);
            phoneView.setText(phoneNumber);

            // The bundle keys come from string resources, so ProfileEdit must read the same
            // resource names.
            bundle.putString(getString(R.string.USERNAME_REG), username);
            bundle.putString(getString(R.string.ADDRESS_REG), address);
            bundle.putString(getString(R.string.ZIP_CODE_REG), zipCode);
            bundle.putString(getString(R.string.TOWN_REG), town);
            bundle.putString(getString(R.string.PHONE_REG), phoneNumber);
            bundle.putString(getString(R.string.FUNCTION_REG), function);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
