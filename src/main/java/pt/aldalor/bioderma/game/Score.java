/*
 * Shows the player's current score on a ladder of fifteen prize rows, moves a pointer image up to
 * the row whose text matches the stored score, and then moves on. Scores are kept in the
 * "BIODERMA" shared preferences as text such as "500 BIOS". Each check is a string comparison,
 * against the row texts and against that top value. onCreate builds the views and the backend
 * client, then after 3800 ms it either opens the next question or, at 500 BIOS, ends the game,
 * first reporting the result to the backend when online and the colaborador flag is "false".
 * onResume waits 1000 ms for layout, reads row positions and starts a 2000 ms pointer climb, which
 * finishes at about 3000 ms, before the 3800 ms hand-off.
 */
package pt.aldalor.bioderma.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.services.BackOffice;

public class Score extends Activity {

    /**
     * Database used only when the game result is sent, to collect the question and answer ids.
     */
    private DBHelper db;
    /**
     * Checked when the game reaches 500 BIOS, and again each time the player retries from the
     * offline dialog.
     */
    ConnectionDetector connection;

    /**
     * Posts the delayed pointer animation in onResume; onCreate posts its hand-off on a separate
     * Handler.
     */
    Handler handler = new Handler();

    /**
     * The pointer image that climbs the ladder; the animators in onResume move its x and y
     * properties.
     */
    ImageView imagem;

    /**
     * Backend client created in backOfficeRequests; its token and result callbacks drive the
     * end-of-game network flow.
     */
    private BackOffice BO;

    /**
     * Prize labels from the top rung to the bottom, 500 down to 5, in the same "N BIOS" form as
     * the stored score.
     */
    List<String> listRank;

    TextView totalPoints;
    Editor editor;

    /**
     * The "BIODERMA" private preferences file, holding totalScore, totalScoreInt, USER_ID,
     * colaborador and scoreAnterior.
     */
    SharedPreferences preferences;

    /**
     * One TextView per ladder rung. The number in each name matches the lista id it is bound to,
     * and rung 1 is treated as the bottom step.
     */
    TextView scoreRow15;
    TextView scoreRow14;
    TextView scoreRow13;
    TextView scoreRow12;
    TextView scoreRow11;
    TextView scoreRow10;
    TextView scoreRow9;
    TextView scoreRow8;
    TextView scoreRow7;
    TextView scoreRow6;
    TextView scoreRow5;
    TextView scoreRow4;
    TextView scoreRow3;
    TextView scoreRow2;
    TextView scoreRow1;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.score);

        db = new DBHelper(this);
        preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
        connection = new ConnectionDetector(getApplicationContext());

        // Declared final so the anonymous Runnable below can capture it.
        final Editor editor =  preferences.edit();

        imagem = (ImageView)this.findViewById(R.id.apontador);

        // The back control is hidden, so this screen has no on-screen way out.
        ImageView back = (ImageView)this.findViewById(R.id.goBack_bt);
        back.setVisibility(View.GONE);

        scoreRow15 = (TextView)this.findViewById(R.id.lista15);
        scoreRow14 = (TextView)this.findViewById(R.id.lista14);
        scoreRow13 = (TextView)this.findViewById(R.id.lista13);
        scoreRow12 = (TextView)this.findViewById(R.id.lista12);
        scoreRow11 = (TextView)this.findViewById(R.id.lista11);
        scoreRow10 = (TextView)this.findViewById(R.id.lista10);
        scoreRow9 = (TextView)this.findViewById(R.id.lista9);
        scoreRow8 = (TextView)this.findViewById(R.id.lista8);
        scoreRow7 = (TextView)this.findViewById(R.id.lista7);
        scoreRow6 = (TextView)this.findViewById(R.id.lista6);
        scoreRow5 = (TextView)this.findViewById(R.id.lista5);
        scoreRow4 = (TextView)this.findViewById(R.id.lista4);
        scoreRow3 = (TextView)this.findViewById(R.id.lista3);
        scoreRow2 = (TextView)this.findViewById(R.id.lista2);
        scoreRow1 = (TextView)this.findViewById(R.id.lista1);


        // Must run before the 3800 ms runnable, because that runnable calls BO.getToken().
        backOfficeRequests();

        totalPoints = (TextView)findViewById(R.id.ScoreText);
        totalPoints.setVisibility(View.VISIBLE);
        // Shows the stored score string as is, or "0" when the key is missing.
        totalPoints.setText(preferences.getString("totalScore", "0"));

        listRank = new ArrayList<String>();

        listRank.add("500 BIOS");
        listRank.add("400 BIOS");
        listRank.add("350 BIOS");
        listRank.add("280 BIOS");
        listRank.add("250 BIOS");
        listRank.add("200 BIOS");
        listRank.add("150 BIOS");
        listRank.add("125 BIOS");
        listRank.add("100 BIOS");
        listRank.add("75 BIOS");
        listRank.add("50 BIOS");
        listRank.add("20 BIOS");
        listRank.add("15 BIOS");
        listRank.add("10 BIOS");
        listRank.add("5 BIOS");



        /* Show the score, then after 3.8 seconds either end the game
         * or go on to the next question */

        new Handler().postDelayed(new Runnable() {

            // Runs once, 3800 ms after creation, and always ends by leaving this screen, either
            // directly or through a dialog or a backend callback.
            @Override
            public void run() {

                //Se o numero de bios = 500 então o jogo termina
                if(preferences.getString("totalScore", "0").equals("500 BIOS")){

                    // Resets scoreAnterior to a single space when the game ends. commit() writes
                    // synchronously, so the value is saved before any navigation.
                    editor.putString("scoreAnterior", " ");
                    editor.commit();

                    // Check if Internet present

                    if (connection.isConnectingToInternet()) {

                        // A missing colaborador key reads as "", which is not "false". Such
                        // players go straight to EndedGame without contacting the backend.
                        if(preferences.getString("colaborador", "").equals("false")){
                            // Starts the token request. The screen stays open until
                            // onTokenResponse leads to onRequestResponse or getError.
                            BO.getToken();
                        } else {
                            Intent i = new Intent(Score.this, EndedGame.class);
                            startActivity(i);
                            finish();
                        }

                    } else {

                        // Offline at 500 BIOS: the dialog lets the player give up and return to
                        // MainActivity, or retry the connection.
                        final CustomDialog cd = new CustomDialog(Score.this, getString(R.string.noInternetTryAgain));
                        cd.setCustomListenerPositive(getString(R.string.yes), new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent i = new Intent(Score.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });

                        // The retry path follows the same colaborador rule as the online path. If the
                        // device is still offline, the same dialog is shown again, so the player
                        // can keep retrying.
                        cd.setCustomListenerNegative(getString(R.string.no), new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (connection.isConnectingToInternet()) {
                                    if(preferences.getString("colaborador", "").equals("false"))
                                        BO.getToken();
                                    else {
                                        startActivity(new Intent(Score.this, EndedGame.class));
                                        finish();
                                    }
                                } else
                                    cd.show();
                            }
                        });
                        cd.show();

                    }

                } else{
                    // Any score other than "500 BIOS", including the "0" default, continues to the
                    // next question.
                    Intent i = new Intent(Score.this, QuestionActivity.class);
                    startActivity(i);
                    finish();
                }

            }
        }, 3800);

    }



    /**
     * Creates the backend client with callbacks bound to this activity. Only the token,
     * no-argument result and error callbacks act; the other response overloads do nothing here.
     */
    private void backOfficeRequests(){

        BO = new BackOffice(this) {

            @Override
            protected void onRequestResponse(JSONObject response) {
            }

            @Override
            protected void onRequestResponse(JSONArray response) {
            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray response) {
            }

            @Override
            protected void onRequestResponse(String response) {
            }

            @Override
            protected void onTokenResponse() {
                // Sends the game result: user id (empty if unset), the integer score (0 if unset),
                // ids of questions with status 1, a null argument, the fixed code "10009", and all
                // answer ids. Completion arrives in onRequestResponse or getError.
                Score.this.BO.endGame(Score.this.preferences.getString("USER_ID", ""), Score.this.preferences.getInt("totalScoreInt", 0),
                        Score.this.db.getQuestionsIdByStatus(1), null, "10009", Score.this.db.getAnswersIds());
            }

            @Override
            protected void onRequestResponse() {
                // Result accepted: open the end-of-game screen and close this one.
                Intent i = new Intent(Score.this, EndedGame.class);
                Score.this.startActivity(i);
                Score.this.finish();
            }

            @Override
            protected void getError(String error) {

                // On any backend error the player sees a failure message, and OK closes this
                // activity without opening another screen.
                CustomDialog cd = new CustomDialog(Score.this, Score.this.getString(R.string.failed));
                cd.setNeutralButton(Score.this.getString(R.string.ok), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Score.this.finish();
                    }
                });
                cd.show();

            }
        };
    }

    /**
     * Runs on every resume, so each return to this screen registers the layout logger again and
     * replays the pointer climb.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The valores container; its bottom edge is where the climb to rung 1 starts.
        final View gv = findViewById(R.id.valores);
        gv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override @SuppressLint("NewApi") public void onGlobalLayout() {
                // The listener removes itself first so it logs the bounds once, not on every later
                // layout pass.
                gv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.d("left         :", String.valueOf(gv.getLeft()));
                Log.d("right        :", String.valueOf(gv.getRight()));
                Log.d("top          :", String.valueOf(gv.getTop()));
                Log.d("bottom       :", String.valueOf(gv.getBottom()));

            }
        });

        // Delayed 1000 ms so the rows are laid out; before layout getLocationOnScreen would report
        // zero positions.
        handler.postDelayed(new Runnable() {

            public void run() {

                // getLocationOnScreen fills [x, y] in screen pixels; only index 1, the y value, is
                // used below.
                int[] location1 = new int[2];
                scoreRow1.getLocationOnScreen(location1);

                int[] location2 = new int[2];
                scoreRow2.getLocationOnScreen(location2);

                int[] location3 = new int[2];
                scoreRow3.getLocationOnScreen(location3);

                int[] location4 = new int[2];
                scoreRow4.getLocationOnScreen(location4);

                int[] location5 = new int[2];
                scoreRow5.getLocationOnScreen(location5);

                int[] location6 = new int[2];
                scoreRow6.getLocationOnScreen(location6);

                int[] location7 = new int[2];
                scoreRow7.getLocationOnScreen(location7);

                int[] location8 = new int[2];
                scoreRow8.getLocationOnScreen(location8);

                int[] location9 = new int[2];
                scoreRow9.getLocationOnScreen(location9);

                int[] location10 = new int[2];
                scoreRow10.getLocationOnScreen(location10);

                int[] location11 = new int[2];
                scoreRow11.getLocationOnScreen(location11);

                int[] location12 = new int[2];
                scoreRow12.getLocationOnScreen(location12);

                int[] location13 = new int[2];
                scoreRow13.getLocationOnScreen(location13);

                int[] location14 = new int[2];
                scoreRow14.getLocationOnScreen(location14);

                int[] location15 = new int[2];
                scoreRow15.getLocationOnScreen(location15);

                // Converts dp to pixels. The pointer stops 3 dp above a rung's top edge, for
                // example 6 px higher at density 2.0.
                float density = getResources().getDisplayMetrics().density;


                // Each rung is checked with its own if, so the pointer animates to a rung only
                // when that rung's text equals the stored score exactly. A score that matches no
                // rung leaves the pointer hidden.
                if(preferences.getString("totalScore", "0").equals(scoreRow1.getText())) {

                    // Moving x from -70 to -70 keeps the pointer at a fixed x of -70 pixels, not
                    // scaled by density, while only y changes.
                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    // Rung 1 has no rung below it, so the climb starts at the container's bottom.
                    // It is the only step given a decelerating interpolator; the other steps use
                    // the animators' default easing.
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", gv.getBottom(), location1[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.setInterpolator(new DecelerateInterpolator());
                    stepAnimation.start();

                }
                if(preferences.getString("totalScore", "0").equals(scoreRow2.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    // The pointer climbs one step, from the previous rung's y to this one. So rung
                    // n assumes rung n-1 is the one below it, and reordering the scoreRow fields breaks
                    // the path.
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location1[1]-3f*density, location2[1]-3f*density);

                    // Made visible only when a rung matches, so the pointer appears just as its
                    // climb starts.
                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow3.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location2[1]-3f*density, location3[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow4.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location3[1]-3f*density, location4[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow5.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location4[1]-3f*density, location5[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow6.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location5[1]-3f*density, location6[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow7.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location6[1]-3f*density, location7[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow8.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location7[1]-3f*density, location8[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow9.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location8[1]-3f*density, location9[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow10.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location9[1]-3f*density, location10[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow11.getText())) {

                   ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location10[1]-3f*density, location11[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow12.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location11[1]-3f*density, location12[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow13.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location12[1]-3f*density, location13[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow14.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location13[1]-3f*density, location14[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

                if(preferences.getString("totalScore", "0").equals(scoreRow15.getText())) {

                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    // The top rung: the pointer climbs from rung 14's position to rung 15's.
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imagem, "y", location14[1]-3f*density, location15[1]-3f*density);

                    imagem.setVisibility(View.VISIBLE);

                    AnimatorSet stepAnimation=new AnimatorSet();
                    stepAnimation.playTogether(objectAnimatorX, objectAnimatorY);
                    stepAnimation.setDuration(2000);
                    stepAnimation.start();

                }

            }
        }, 1000);

    }

    /**
     * Takes a View, the form an XML onClick handler needs. It plays a fixed path: a 500 ms delay,
     * then 500 ms to the right, 500 ms down, and 1000 ms back left and up together.
     */
    public void startAnimation(View v){

        float density = getResources().getDisplayMetrics().density;

        View image = findViewById(R.id.apontador);
        // Distances are in dp scaled to pixels, so at density 2.0 the moves run between 40 px and
        // 440 px.
        ObjectAnimator objectAnimator1toRight = ObjectAnimator.ofFloat(image, "x", 20f*density, 220f*density);
        ObjectAnimator objectAnimator1toDown = ObjectAnimator.ofFloat(image, "y",  20f*density, 220f*density);

        ObjectAnimator objectAnimator2toLeft = ObjectAnimator.ofFloat(image, "x", 220f*density, 20f*density);
        ObjectAnimator objectAnimator2toUp = ObjectAnimator.ofFloat(image, "y",  220f*density, 20f*density);

        objectAnimator1toRight.setDuration(500);
        objectAnimator1toDown.setDuration(500);
        objectAnimator2toLeft.setDuration(1000);
        objectAnimator2toUp.setDuration(1000);

        objectAnimator1toRight.setInterpolator(new AccelerateInterpolator());
        objectAnimator1toDown.setInterpolator(new DecelerateInterpolator());
        objectAnimator2toLeft.setInterpolator(new LinearInterpolator());
        objectAnimator2toUp.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        // The 500 ms delay comes before the rightward move, and the downward move starts only when
        // the rightward move ends.
        set.play(objectAnimator1toRight).before(objectAnimator1toDown).after(500);
        // The left and up moves start together once the downward move ends, so the image returns
        // diagonally to its start.
        set.play(objectAnimator2toLeft).after(objectAnimator1toDown).with(objectAnimator2toUp);
        set.start();

    }

    /**
     * Back presses do nothing, so the player cannot leave before the delayed hand-off or a dialog
     * choice.
     */
    @Override
    public void onBackPressed() {

    }

}
