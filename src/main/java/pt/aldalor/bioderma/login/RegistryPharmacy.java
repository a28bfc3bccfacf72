/*
 * Lets the registering user pick a pharmacy in three levels: districts, then localities in that
 * district, then pharmacies in that locality. listPosition records the current level, and each
 * level's list comes from a BackOffice request whose JSONArray callback parses it and redraws the
 * ListView. Confirming a pharmacy saves its id, requests a token, and the token callback sends all
 * values Registry stored. The string callback then logs in with the saved email and password, and
 * the no-argument callback opens RegistryPos and closes this screen. Back steps up one level
 * before leaving.
 */
package pt.aldalor.bioderma.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomAdapter;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.Pair;
import pt.aldalor.bioderma.services.BackOffice;

/**
 * ESCOLHA DA FARMÁCIA
 */

public class RegistryPharmacy extends Activity {
    //shared preferences
    private SharedPreferences preferences;
    /**
     * Created in setLayout and used by the confirmation button to store the chosen pharmacy id.
     */
    private SharedPreferences.Editor editor;
    //back office tratamento de informação
    private BackOffice BO;
    private Pair[] distritos;
    private Pair[] localidades;
    private Pair[] farmacias;
    private ImageView btGoBack;
    /**
     * 0 shows districts, 1 localities and 2 pharmacies; it selects both which JSON id key is
     * parsed and which array is shown.
     */
    private int listPosition;
    /**
     * Holds the chosen district id while on levels 1 and 2, so going back from pharmacies can
     * reload that district's localities.
     */
    private String previousId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry_pharmacy);
        preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
        listPosition = 0;
        previousId = null;
        backOfficeRequests();

        btGoBack = (ImageView) findViewById(R.id.goBack_bt);
        btGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starts at level 0, which requests the district list because none is cached yet.
        getInfos(listPosition, previousId);
    }

    private void backOfficeRequests() {
        BO = new BackOffice(this) {
            @Override
            protected void onTokenResponse() {
                // The token requested after the pharmacy is confirmed is used to submit the
                // registration.
                addUser();
            }

            @Override
            protected void onRequestResponse() {
                Intent intent = new Intent(RegistryPharmacy.this, RegistryPos.class);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onRequestResponse(JSONArray response) {
                // Reads the id key that matches the current level and "name" into a Pair. For
                // example, at level 1 each object gives idLocality and name. If any entry fails,
                // error is set and the old array and layout are kept.
                boolean error = false;
                Pair[] items = new Pair[response.length()];
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        if (listPosition == 0) {
                            items[i] = new Pair(object.getString("idDistrict"), object.getString("name"));
                        } else if (listPosition == 1) {
                            items[i] = new Pair(object.getString("idLocality"), object.getString("name"));
                        } else if (listPosition == 2) {
                            items[i] = new Pair(object.getString("idPharmacy"), object.getString("name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = true;
                    }
                }

                if (!error) {
                    if (listPosition == 0) {
                        distritos = items;
                    } else if (listPosition == 1) {
                        localidades = items;
                    } else if (listPosition == 2) {
                        farmacias = items;
                    }
                    setLayout();
                }
            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray response) { }

            @Override
            protected void onRequestResponse(JSONObject object) { }

            @Override
            protected void onRequestResponse(String response) {
                // Logs in with the email and password that Registry saved, using empty strings if
                // either is missing.
                Log.d("TESTE---------> ", preferences.getString(getString(R.string.EMAIL_REG), ""));
                BO.postLoginUser(preferences.getString(getString(R.string.EMAIL_REG), ""),
                        preferences.getString(getString(R.string.PASSWORD_REG), ""));
            }

            // Re-enables back and shows a failure dialog whose OK button closes this screen.
            @Override
            protected void getError(String error) {
                btGoBack.setEnabled(true);
                Log.e("REGISTYFARMACY", "ERROR "+ error);
                CustomDialog dialog = new CustomDialog(RegistryPharmacy.this, getString(R.string.failed));
                dialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       finish();
                    }
                });
                dialog.show();
            }
        };
    }

    /**
     * Disables back until a list is drawn or an error arrives. Districts are fetched only once and
     * then served from distritos, while localities and pharmacies are fetched on every visit using
     * the id of the item chosen one level up.
     */
    private void getInfos(int position, String id) {
        btGoBack.setEnabled(false);
        // Só chama o backoffice quando for bastante necessario
        if (position == 0 && id == null){
            if (distritos == null) {
                BO.getAllDistricts();
            } else {
                setLayout();
            }
        }
        else if (position == 1){
            BO.getZonesByDistrict(id);
        }
        else if (position == 2){
            BO.getPharmaciesByZone(id);
        }
    }

    /**
     * Picks the header and array for the current level, re-enables back and shows the list; items
     * stays distritos for level 0.
     */
    private void setLayout() {
        btGoBack.setEnabled(true);
        TextView headerText = (TextView) this.findViewById(R.id.headerText);
        ListView itemsList = (ListView) this.findViewById(R.id.pharmacyList);
        Pair[] items = distritos;
        editor = preferences.edit();

        int textResource;
        if (listPosition == 1) {
            textResource = R.string.choosePharmacyZone;
            items = localidades;
        } else if (listPosition == 2) {
            textResource = R.string.choosePharmacyName;
            items = farmacias;
        } else {
            textResource = R.string.choosePharmacyDistrict;
        }
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(textResource);
        itemsList.setAdapter(new CustomAdapter(this, R.layout.pharmacy_row, items));

        // The click listener reads from the array captured here, so a tap always maps to the list
        // currently displayed.
        final Pair[] finalItems = items;

        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // On levels 0 and 1 a tap moves one level down and loads children of the tapped
                // id. For example, tapping district "D1" sets previousId to "D1" and requests its
                // localities. On level 2 a confirmation dialog names the pharmacy instead.
                if (listPosition < 2) {
                    listPosition++;
                    if (listPosition == 1) {
                        previousId = finalItems[position].getId();
                    }
                    getInfos(listPosition, finalItems[position].getId());
                } else if (listPosition == 2){
                    CustomDialog dialog = new CustomDialog(RegistryPharmacy.this, getString(R.string.choosePharmacyConfirm) + finalItems[position].getValue());
                    dialog.setCustomListenerNegative(getString(R.string.changes), null);
                    dialog.setCustomListenerPositive(getString(R.string.choosePharmacyConfirmBT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Adiciona a farmácia inserida já é entregue ao BackOffice
                            editor.putString(getString(R.string.PHARMACY_REG), finalItems[position].getId());
                            editor.apply();

                            // Starting with a fresh token leads to onTokenResponse, which calls
                            // addUser.
                            BO.getToken();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // From pharmacies, going back reloads localities for previousId. From localities it clears
        // previousId so getInfos(0, null) redraws the cached districts. Only at level 0 does the
        // activity close.
        if (listPosition > 0) {
            if (listPosition == 1) {
                previousId = null;
            }
            listPosition--;
            getInfos(listPosition, previousId);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads every value Registry and the pharmacy step stored. The registration is posted only if
     * all eleven are present; otherwise it just logs an error and the flow stops.
     */
    private void addUser() {
        String email = preferences.getString(getString(R.string.EMAIL_REG), null);
        String user = preferences.getString(getString(R.string.USERNAME_REG), null);
        String password = preferences.getString(getString(R.string.PASSWORD_REG), null);
        String adress = preferences.getString(getString(R.string.ADDRESS_REG), null);
        String town = preferences.getString(getString(R.string.TOWN_REG), null);
        String zipCode = preferences.getString(getString(R.string.ZIP_CODE_REG), null);
        String phone = preferences.getString(getString(R.string.PHONE_REG), null);
        String pharmacy= preferences.getString(getString(R.string.PHARMACY_REG), null);
        String function= preferences.getString(getString(R.string.FUNCTION_REG), null);
        String bioderma = preferences.getString(getString(R.string.BIODERMA_CODE_REG), null);
        String birthdate = preferences.getString(getString(R.string.BIRTH_DATE_REG), null);


        if (email != null &&  user != null && password!= null && adress != null && town != null && zipCode != null && phone != null && pharmacy != null && function != null && bioderma != null && birthdate != null) {
            BO.postUserRegistry(user, password, email, adress, zipCode, town, phone, pharmacy, function, bioderma, birthdate);
        } else {
            Log.e("REGISTRYPHARMACY", "ERROR REGISTRY UNCOMPLETED");
        }
    }
}
