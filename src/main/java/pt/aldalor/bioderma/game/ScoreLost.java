/*
 * Shows the player's point total after a lost game, marks a matching row of a fifteen-row score
 * ladder with a pointer image, and then moves on to EndedGame by itself. onCreate binds the views,
 * writes the total from the private preferences file into the header, and schedules the switch
 * four seconds later. onResume separately schedules, one second later, a read of each row's screen
 * position and a two-second pointer animation, chosen by comparing stored score text with the row
 * labels. Both delayed runnables read the same preferences, and the back key is ignored, so the
 * screen is left only through the timed switch.
 */
package pt.aldalor.bioderma.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.database.DBHelper;

public class ScoreLost extends Activity {
    /**
     * Database helper created in onCreate with this activity as its context.
     */
    private DBHelper db;
    /**
     * Pointer image that onResume places beside the matching row; its x is held at -70 pixels in
     * every branch.
     */
    ImageView imagem;
    /**
     * Ladder rows bound to lista1 to lista15; onResume compares the text of rows 5 to 15 with the
     * stored score and uses row positions for the pointer's y.
     */
    TextView scoreRow1,scoreRow2,scoreRow3,scoreRow4,scoreRow5,scoreRow6,scoreRow7,scoreRow8,scoreRow9,scoreRow10,scoreRow11,scoreRow12,scoreRow13,scoreRow14,scoreRow15;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper and its
     * runnables run on the UI thread.
     */
    Handler handler = new Handler();
    TextView totalPoints;
    /**
     * Opened on the file BIODERMA in onCreate before either delayed runnable is posted, so both
     * runnables always see it set.
     */
    SharedPreferences preferences;


    /**
     * Builds the screen from stored state and starts the fixed four-second countdown to EndedGame;
     * the pointer animation is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scorelost);
        db =new DBHelper(this);
        preferences = getSharedPreferences("BIODERMA",MODE_PRIVATE);

        imagem=(ImageView)findViewById(R.id.apontador);

        ImageView back=findViewById(R.id.goBack_bt);
        // The on-screen back button is hidden, in line with onBackPressed ignoring the hardware
        // back key.
        back.setVisibility(View.GONE);

        //SCORE LIST
        scoreRow15 = (TextView)findViewById(R.id.lista15);
        scoreRow14 = (TextView)findViewById(R.id.lista14);
        scoreRow13 = (TextView)findViewById(R.id.lista13);
        scoreRow12 = (TextView)findViewById(R.id.lista12);
        scoreRow11 = (TextView)findViewById(R.id.lista11);
        scoreRow10 = (TextView)findViewById(R.id.lista10);
        scoreRow9 = (TextView)findViewById(R.id.lista9);
        scoreRow8 = (TextView)findViewById(R.id.lista8);
        scoreRow7 = (TextView)findViewById(R.id.lista7);
        scoreRow6 = (TextView)findViewById(R.id.lista6);
        scoreRow5 = (TextView)findViewById(R.id.lista5);
        scoreRow4 = (TextView)findViewById(R.id.lista4);
        scoreRow3 = (TextView)findViewById(R.id.lista3);
        scoreRow2 = (TextView)findViewById(R.id.lista2);
        scoreRow1 = (TextView)findViewById(R.id.lista1);

        totalPoints=(TextView)findViewById(R.id.ScoreText);
        totalPoints.setVisibility(View.VISIBLE);
        // Reads the integer total, defaulting to 0 when the key is absent; for example a stored
        // 150 is shown as "150 BIOS".
        totalPoints.setText(preferences.getInt("totalScoreInt",0)+" BIOS");

        ListView listView = (ListView)findViewById(R.id.listView);

        // Ladder amounts from highest to lowest as labels; listRankValues below holds the same
        // fifteen amounts as integers at matching indexes.
        List<String> listRank=new ArrayList<>();
        listRank.add("500 BIOS");
        listRank.add("400 BIOS");
        listRank.add("350 BIOS");
        listRank.add("300 BIOS");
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

        List<Integer> listRankValues=new ArrayList<>();
        listRankValues.add(500);
        listRankValues.add(400);
        listRankValues.add(350);
        listRankValues.add(300);
        listRankValues.add(250);
        listRankValues.add(200);
        listRankValues.add(150);
        listRankValues.add(125);
        listRankValues.add(100);
        listRankValues.add(75);
        listRankValues.add(50);
        listRankValues.add(20);
        listRankValues.add(15);
        listRankValues.add(10);
        listRankValues.add(5);


        // Tempo para mostrar a pontuação
        int timeScore = 4000;

        // Fires after timeScore (4000 ms); the pointer animation posted in onResume starts about
        // 1000 ms in and runs 2000 ms, so it ends near 3000 ms, before this switch.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                    // Saves the total as display text, for example 150 becomes "150 BIOS", under
                    // totalScore; apply writes in the background, so starting the next activity is
                    // not delayed.
                    preferences.edit().putString("totalScore",preferences.getInt("totalScoreInt",0)+" BIOS").apply();

                    Intent intent = new Intent(ScoreLost.this, EndedGame.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so backing out of
                    // EndedGame does not return here.
                    finish();

            }

        }, timeScore);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Positions are read one second later because in onResume the rows may not be laid out
        // yet, and getLocationOnScreen would then report stale or zero coordinates.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each array receives the row's screen x at index 0 and y at index 1 in pixels;
                // only index 1 is used below.
                int[] location1 = new int[2];
                int[] location2 = new int[2];
                int[] location3 = new int[2];
                int[] location4 = new int[2];
                int[] location5 = new int[2];
                int[] location6 = new int[2];
                int[] location7 = new int[2];
                int[] location8 = new int[2];
                int[] location9 = new int[2];
                int[] location10 = new int[2];
                int[] location11 = new int[2];
                int[] location12 = new int[2];
                int[] location13 = new int[2];
                int[] location14 = new int[2];
                int[] location15 = new int[2];
                scoreRow1.getLocationOnScreen(location1);
                scoreRow2.getLocationOnScreen(location2);
                scoreRow3.getLocationOnScreen(location3);
                scoreRow4.getLocationOnScreen(location4);
                scoreRow5.getLocationOnScreen(location5);
                scoreRow6.getLocationOnScreen(location6);
                scoreRow7.getLocationOnScreen(location7);
                scoreRow8.getLocationOnScreen(location8);
                scoreRow9.getLocationOnScreen(location9);
                scoreRow10.getLocationOnScreen(location10);
                scoreRow11.getLocationOnScreen(location11);
                scoreRow12.getLocationOnScreen(location12);
                scoreRow13.getLocationOnScreen(location13);
                scoreRow14.getLocationOnScreen(location14);
                scoreRow15.getLocationOnScreen(location15);



                // Pixels per dp; with density 2.0 the 3 * scale offset below is 6 pixels, so a row
                // whose top is at y 800 puts the pointer at 794.
                float scale = getResources().getDisplayMetrics().density;

                // Each check compares the stored text, defaulting to "0" when absent, with the
                // row's current text, and all eleven checks run independently. Rows 1 to 4 are not
                // checked, so a matching score there leaves the pointer untouched. For row 5 both
                // ends of each animator are equal, so the pointer simply appears 3 dp above row 5
                // and stays there for the 2000 ms.
                if(preferences.getString("totalScoreString","0").equals(scoreRow5.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location5[1] - (3 * scale), location5[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // For rows 6 to 9 the pointer starts 3 dp above the matched row and slides to row
                // 5's level over 2000 ms while x stays at -70.
                if(preferences.getString("totalScoreString","0").equals(scoreRow6.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location6[1] - (3 * scale), location5[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // Same slide toward row 5's level, starting from row 7.
                if(preferences.getString("totalScoreString","0").equals(scoreRow7.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location7[1] - (3 * scale), location5[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // Same slide toward row 5's level, starting from row 8.
                if(preferences.getString("totalScoreString","0").equals(scoreRow8.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location8[1] - (3 * scale), location5[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // Same slide toward row 5's level, starting from row 9.
                if(preferences.getString("totalScoreString","0").equals(scoreRow9.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location9[1] - (3 * scale), location5[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // Row 10 behaves like row 5: start and end are equal, so the pointer appears
                // beside row 10 without moving.
                if(preferences.getString("totalScoreString","0").equals(scoreRow10.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location10[1] - (3 * scale), location10[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // For rows 11 to 14 the pointer starts above the matched row and slides to row
                // 10's level over 2000 ms.
                if(preferences.getString("totalScoreString","0").equals(scoreRow11.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location11[1] - (3 * scale), location10[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                if(preferences.getString("totalScoreString","0").equals(scoreRow12.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location12[1] - (3 * scale), location10[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // Same slide toward row 10's level, starting from row 13.
                if(preferences.getString("totalScoreString","0").equals(scoreRow13.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location13[1] - (3 * scale), location10[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // Same slide toward row 10's level, starting from row 14.
                if(preferences.getString("totalScoreString","0").equals(scoreRow14.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location14[1] - (3 * scale), location10[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }

                // Unlike the branches above, a match on row 15 starts the pointer at row 14's
                // level and ends it at row 15's level.
                if(preferences.getString("totalScoreString","0").equals(scoreRow15.getText())) {
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(imagem, "x", -70, -70);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(imagem, "y", location14[1] - (3 * scale), location15[1] - (3 * scale));
                    imagem.setVisibility(View.VISIBLE);
                    AnimatorSet step1Animation = new AnimatorSet();
                    step1Animation.playTogether(animation1, animation2);
                    step1Animation.setDuration(2000);
                    step1Animation.start();
                }
            }
        }, 1000);
    }




    /**
     * The empty override keeps the default behaviour, finishing the activity, from running, so the
     * back key does nothing and the timed runnable in onCreate is the only exit.
     */
    @Override
    public void onBackPressed() {
        // Do nothing here to disable back button
    }
}
