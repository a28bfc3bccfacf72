/*
 * Main menu screen of the quiz. On creation it builds a BackOffice client whose callbacks drive
 * the later steps, sends the Firebase push token, and either requests a back-office token, whose
 * callback then posts saved logs, or posts saved logs directly when there is no connection. The
 * new-game button resets per-game preferences and the local database and asks for 15 random
 * questions; the success callback opens QuestionActivity and the error callback re-enables the
 * button. The sound flag lives in a field, is saved on pause and logout, and is reloaded on
 * resume. Session keys in the "BIODERMA" preferences are removed on logout and on a final destroy.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.game.QuestionActivity;
import pt.aldalor.bioderma.login.Login;
import pt.aldalor.bioderma.services.BackOffice;
import pt.aldalor.notifications.services.PushConnector;

public class MainActivity extends Activity {

    public final static int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    /**
     * Time of the last back press that only showed the exit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private long mBackPressed;

    private BackOffice BO;
    private SharedPreferences preferences;
    private Vibrator vibrator;
    private boolean hasSound;
    private ImageView sound_bt;
    DBHelper db;
    ConnectionDetector connection;
    private TransparentProgressDialog progress;
    private LinearLayout newGame_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        connection = new ConnectionDetector(getApplicationContext());

        // Must run before BO is used below; otherwise getToken or postSavedLogs would hit a null
        // BO.
        backOfficeRequests();

        PushConnector.init(this);
        // The token can be null until Firebase has produced one, and in that case nothing is
        // posted on this launch.
        if (FirebaseInstanceId.getInstance() != null) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken != null)
                PushConnector.postCode(refreshedToken);
        }

        // When online, the saved logs are posted from onTokenResponse after the token arrives;
        // offline, postSavedLogs is called at once without a token.
        if (connection.isConnectingToInternet()) {
            BO.getToken();
        }else {
            BO.postSavedLogs();
        }

        db = new DBHelper(this);

        // Must be set before showNumberOfMonthlyWinnersDialog and the click handlers, which all
        // read it.
        preferences = getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);

        // Defaults to true, so sound counts as on unless false was stored.
        hasSound = preferences.getBoolean(getString(R.string.hasSound), true);
        sound_bt = (ImageView)findViewById(R.id.sound_bt);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        RelativeLayout like_bt = (RelativeLayout)findViewById(R.id.like_bt);
        like_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(MainActivity.this,Like.class);
                MainActivity.this.startActivity(go);
            }
        });

        showNumberOfMonthlyWinnersDialog();

        sound_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the field and the icon change here; the new value reaches preferences in
                // onPause or performLogout. A 250 ms vibration confirms turning sound on, and
                // cancel stops any vibration when turning it off.
                if (hasSound){
                    v.setBackgroundResource(R.drawable.iconsom2);
                    hasSound = false;
                    vibrator.cancel();
                } else {
                    v.setBackgroundResource(R.drawable.iconsom1);
                    vibrator.vibrate(250);
                    hasSound = true;
                }

            }
        });

        RelativeLayout info_bt = (RelativeLayout)findViewById(R.id.info_bt);
        info_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(MainActivity.this,Sugestion.class);
                MainActivity.this.startActivity(go);

            }
        });

        View logout_bt = findViewById(R.id.logout_bt);
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogout();
            }
        });

        newGame_bt = (LinearLayout)findViewById(R.id.newGame_bt);
        newGame_bt.setEnabled(true);
        newGame_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked at click time, not only at startup.
                if (connection.isConnectingToInternet()){
                    String monthName = getCurrentMonthName();
                    // Collaborators (colaborador stored as "true") skip the prize check. Everyone
                    // else needs a flag keyed "PrizeSelected" + month name + year + "_" + USER_ID;
                    // for a user "7" in May, the key starts "PrizeSelectedMaio" and ends "_7". A
                    // missing key counts as false, so the dialog offers the Conquers screen.
                    if (!preferences.getString("colaborador","false").equals("true") &&
                            !preferences.getBoolean("PrizeSelected"+monthName + getCurrentYearAndUserId(preferences.getString("USER_ID","")), false)){
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(monthName)
                                .setMessage("Ainda não escolheu o prémio desejado para este mês!")
                                .setPositiveButton("Escolher", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent go = new Intent(MainActivity.this, Conquers.class);
                                        MainActivity.this.startActivity(go);
                                    }
                                })
                                .setNegativeButton("Fechar", null)
                                .show();
                    } else {
                        // Not cancelable, so the user cannot leave while questions load; both BO
                        // callbacks dismiss it and set it to null.
                        progress = new TransparentProgressDialog(MainActivity.this, R.drawable.spinner);
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();

                        // Blocks a second request while one is pending; getError and
                        // onRequestResponse() enable it again.
                        newGame_bt.setEnabled(false);

                        // Resets the question counter, the score and the three help counters
                        // before the new game starts.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("numquestion", 0);
                        editor.putString("pontos", "0 BIOS");
                        editor.putString("cinquenta", "0");
                        editor.putString("publico", "0");
                        editor.putString("telefone", "0");
                        editor.putBoolean("firsttime", true);
                        editor.apply();

                        // Clears the local database so questions from the previous game are not
                        // mixed with the new ones.
                        db.clearDB();

                        // The reply arrives in onRequestResponse(), which opens QuestionActivity,
                        // or in getError on failure.
                        BO.getQuestionsRandomly(15);
                    }

                }else {

                    CustomDialog cd = new CustomDialog(MainActivity.this, getString(R.string.seminternet));
                    cd.setNeutralButton(getString(R.string.ok), null);
                    cd.show();
                }
            }
        });

        LinearLayout ranking_bt = (LinearLayout)findViewById(R.id.ranking_bt);
        ranking_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(MainActivity.this,Ranking.class);
                MainActivity.this.startActivity(go);
            }
        });

        LinearLayout conquers_bt = (LinearLayout)findViewById(R.id.conquers_bt);
        conquers_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(MainActivity.this,Conquers.class);
                MainActivity.this.startActivity(go);
            }
        });

        LinearLayout rules_bt = (LinearLayout)findViewById(R.id.rules_bt);
        rules_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(MainActivity.this,Rules.class);
                MainActivity.this.startActivity(go);
            }
        });

        LinearLayout perfis_bt = (LinearLayout)findViewById(R.id.perfis_bt);
        perfis_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(MainActivity.this,Profile.class);
                MainActivity.this.startActivity(go);
            }
        });
    }

    /**
     * Shows the winner count, read from "NumberOfMonthlyWinners", where -1 means no value is
     * stored and nothing is shown. The shown flag is keyed by month, year and user, for example
     * "Maio" + year + "_7" + "Dialog". It defaults to true, so the dialog appears on every launch
     * until "Não mostrar novamente" stores false, and it returns in the next month because the key
     * changes.
     */
    private void showNumberOfMonthlyWinnersDialog(){
        final int numberOfWinners = preferences.getInt("NumberOfMonthlyWinners", -1);
        if (numberOfWinners > -1) {

            final String monthName = getCurrentMonthName();

            final String preferencesName = monthName + getCurrentYearAndUserId(preferences.getString("USER_ID","")) + "Dialog";
            if (preferences.getBoolean(preferencesName, true)) {
                new AlertDialog.Builder(this)
                        .setTitle(monthName)
                        .setMessage("Número de vencedores:\n" + numberOfWinners)
                        .setPositiveButton("Ok", null)
                        .setNegativeButton("Não mostrar novamente", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.edit().putBoolean(preferencesName, false).apply();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Formats the current month in Portuguese and capitalises its first letter, so "maio" becomes
     * "Maio". The result is used as dialog title and as part of preference keys.
     */
    public static String getCurrentMonthName() {
        String monthName = new SimpleDateFormat("MMMM", new Locale("PT")).format(Calendar.getInstance().getTime());

        monthName = monthName.substring(0, 1).toUpperCase() + monthName.substring(1, monthName.length());
        return monthName;
    }

    /**
     * Returns the four-digit current year, an underscore and the id; userId "42" gives the year
     * followed by "_42", and an empty id leaves the year and a trailing "_".
     */
    public static String getCurrentYearAndUserId(String userId){
        return "" + Calendar.getInstance().get(Calendar.YEAR) + "_" + userId;
    }

    /**
     * The sound flag is saved first because it is not a session key and must outlive logout. The
     * session keys are removed next, and CLEAR_TOP with finish leaves Login on top of the task.
     */
    private void performLogout(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(R.string.hasSound), hasSound);
        editor.apply();

        cleanRegistryPreferences();

        Intent go = new Intent(MainActivity.this, Login.class);
        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(go);
        finish();
    }

    @Override
    protected void onPause() {
        // Persists the in-memory sound flag so onResume, here or in a later launch, restores it.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(R.string.hasSound), hasSound);
        editor.apply();
        super.onPause();
    }

    /**
     * Anonymous BackOffice subclass whose callbacks carry on the requests started in onCreate and
     * by the new-game button. progress is null-checked because errors can also come from the
     * startup token request, when no spinner exists.
     */
    private void backOfficeRequests(){
        BO = new BackOffice(MainActivity.this){

            @Override
            protected void getError(String ERROR) {
                if(progress != null){
                    progress.dismiss();
                    progress = null;
                }
                newGame_bt.setEnabled(true);

                CustomDialog cd = new CustomDialog(MainActivity.this,getString(R.string.failed));
                cd.setNeutralButton(getString(R.string.ok), null);
                cd.show();
            }

            @Override
            protected void onRequestResponse() {
                if(progress != null){
                    progress.dismiss();
                    progress = null;
                }
                newGame_bt.setEnabled(true);

                Intent go = new Intent(MainActivity.this,QuestionActivity.class);
                MainActivity.this.startActivity(go);
            }

            @Override
            protected void onRequestResponse(JSONObject response) {

            }

            @Override
            protected void onRequestResponse(String response) {

            }

            @Override
            protected void onRequestResponse(JSONArray response) {

            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray response){

            }

            // Completes the startup order: saved logs are posted only after a token is obtained.
            @Override
            protected void onTokenResponse() {
                BO.postSavedLogs();
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the flag so the icon matches the stored value; the default is again true.
        hasSound = preferences.getBoolean(getString(R.string.hasSound), true);
        if(!hasSound)
            sound_bt.setBackgroundResource(R.drawable.iconsom2);
        else
            sound_bt.setBackgroundResource(R.drawable.iconsom1);

    }

    @Override
    protected void onDestroy() {
        // Leaving this screen, including by a double back press, removes the session keys; turning
        // the phone, which recreates it, does not. The next launch then has no USER_ID.
        if (!isChangingConfigurations()) {
            cleanRegistryPreferences();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the recorded one exits. With a press at t=10000, a
        // press at 11500 gives 12000 > 11500 and exits, while a press at 12500 shows the toast
        // again and becomes the new reference.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }
        else { Toast.makeText(getBaseContext(), "Toque outra vez para sair", Toast.LENGTH_SHORT).show(); }

        mBackPressed = System.currentTimeMillis();
    }

    /**
     * Removes only the session keys; the sound flag, the prize flags and the dialog flags stay in
     * preferences.
     */
    private void cleanRegistryPreferences(){
        Log.e("MAIN", "LIMPEI AS PREFERENCIAS");
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_ID");
        editor.remove("colaborador");
        editor.remove("premio");
        editor.remove("idPharmacy");
        editor.remove("Nome");
        editor.apply();
    }
}
