/*
 * Shows a made-up vote split over the answer letters after a two-second spinner, with an optional
 * sound, and closes on the OK button. The correct letter comes from the "CorrectAnswer" intent
 * extra. Letters in the "naovisivel" preference set are treated as removed answers. With none
 * stored, four percentages that sum to 100 are drawn, and the first one, never below 33, goes on
 * the correct answer's row. With letters stored, two percentages that sum to 100 fill the two
 * remaining rows and the other rows are hidden. Fields carry the values from onCreate into the
 * delayed Runnable.
 */
package pt.aldalor.bioderma.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import pt.aldalor.bioderma.R;

public class PublicActivity extends Activity{

	private SharedPreferences preferences;
	
	String valor1 = "";
	String valor2 = "";
	
	/**
	 * Percentages filled by the random draws and read by the delayed Runnable when it writes the
	 * rows.
	 */
	int i1 = 0;
	int i2 = 0;
	int i3 = 0;
	int i4 = 0;
	
	private boolean hasSound;
	
	private ProgressBar spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public);
		preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
		hasSound = preferences.getBoolean(getString(R.string.hasSound), true);
		
		HashSet<String> hs = new HashSet<String>();
		
		ImageView goBack = (ImageView) findViewById(R.id.goBack_bt);
		goBack.setVisibility(View.GONE);

		spinner = (ProgressBar) findViewById(R.id.progressBar);
		spinner.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		
		Set<String> naovisivel = this.preferences.getStringSet("naovisivel", hs);
		
		Bundle extras = getIntent().getExtras();
		// Read before the delay and captured by the Runnable; in the four-answer case a row gets
		// text only if this is "A", "B", "C" or "D".
		final String correctAnswer = extras.getString("CorrectAnswer");
		
		Iterator<String> itr = naovisivel.iterator();
		// valor1 and valor2 stay "" when the set is empty, and the Runnable uses that to pick the
		// four-answer display.
		if(itr.hasNext()) {
			valor1 = itr.next();
			valor2 = itr.next();
		}
		
		if(hasSound){
			MediaPlayer mp = MediaPlayer.create(this, R.raw.publicofim);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
		}

		// Fades from 10% to full opacity over 5 milliseconds; fill-after keeps the rows opaque
		// once it ends.
		final AlphaAnimation alphaAnim = new AlphaAnimation(0.1f,(float) 1.0);
		alphaAnim.setDuration(5);
		alphaAnim.setFillAfter(true);
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				LinearLayout back = (LinearLayout) findViewById(R.id.btOK);
				spinner.setVisibility(View.GONE);
				boolean a=false,b=false,c=false,d=false;
				TextView texto1 = (TextView) findViewById(R.id.solution1);
				TextView texto2 = (TextView) findViewById(R.id.solution2);
				TextView texto3 = (TextView) findViewById(R.id.solution3);
				TextView texto4 = (TextView) findViewById(R.id.solution4);
				
				texto1.setVisibility(View.VISIBLE);
				texto2.setVisibility(View.VISIBLE);
				texto3.setVisibility(View.VISIBLE);
				texto4.setVisibility(View.VISIBLE);
				
				texto1.startAnimation(alphaAnim);
				texto2.startAnimation(alphaAnim);
				texto3.startAnimation(alphaAnim);
				texto4.startAnimation(alphaAnim);
				
				if(valor1.equals("") == true){
					// Draws again until the four values sum to exactly 100; for example 50, 30,
					// 15, 5 is kept, while 50, 30, 15, 3 is dropped and drawn again.
					do{
						generateAnswerPercentages();
					}while(i1+i2+i3+i4 != 100);
					
					// i1 goes on the correct letter's row and the other values fill the remaining
					// rows in order; for correct "C", A shows i2, B shows i3, C shows i1 and D
					// shows i4.
					if(correctAnswer.equals("A")){
						texto1.setText("Resposta A: " + i1 + "%");
						texto2.setText("Resposta B: " + i2 + "%");
						texto3.setText("Resposta C: " + i3 + "%");
						texto4.setText("Resposta D: " + i4 + "%");
					}else if(correctAnswer.equals("B")){
						texto1.setText("Resposta A: " + i2 + "%");
						texto2.setText("Resposta B: " + i1 + "%");
						texto3.setText("Resposta C: " + i3 + "%");
						texto4.setText("Resposta D: " + i4 + "%");				
					}else if(correctAnswer.equals("C")){
						texto1.setText("Resposta A: " + i2 + "%");
						texto2.setText("Resposta B: " + i3 + "%");
						texto3.setText("Resposta C: " + i1 + "%");
						texto4.setText("Resposta D: " + i4 + "%");		
					}else if(correctAnswer.equals("D")){
						texto1.setText("Resposta A: " + i2 + "%");
						texto2.setText("Resposta B: " + i3 + "%");
						texto3.setText("Resposta C: " + i4 + "%");
						texto4.setText("Resposta D: " + i1 + "%");		
					}
				}else{
					// Draws two values that sum to 100: i1 is 0 to 100 and i2 is 0 to 100 - i1,
					// repeated until i2 is exactly 100 - i1, for example 70 and 30.
					do{
						Random rn1 = new Random();
						int range = 100 - 0 + 1;
						i1 = rn1.nextInt(range) + 0;
						
						range = (100 - i1) - 0 + 1;
						i2 = rn1.nextInt(range) + 0;
						
					}while(i1+i2 != 100);

					
					// Rows of the stored letters are made fully transparent; the pair check below
					// then hides the rows it does not fill.
					if(valor1.equals("A") == true){
						texto1.setAlpha(0);
						a = true;
					}
					if(valor2.equals("A") == true){
						texto1.setAlpha(0);
						a = true;
					}
					
					if(valor1.equals("B") == true){
						texto2.setAlpha(0);
						b = true;
					}
					if(valor2.equals("B") == true){
						texto2.setAlpha(0);
						b = true;
					}
					
					if(valor1.equals("C") == true){
						texto3.setAlpha(0);
						c = true;
					}
					if(valor2.equals("C") == true){
						texto3.setAlpha(0);
						c = true;
					}				
					
					if(valor1.equals("D") == true){
						texto4.setAlpha(0);
						d = true;
					}
					if(valor2.equals("D") == true){
						texto4.setAlpha(0);
						d = true;
					}
					
					// With exactly two letters stored, only one of these checks matches, and the
					// row that gets i1 depends on the pair, not on correctAnswer; with B and C
					// stored, D shows i1 and A shows i2.
					if(a == false && b==false){
						texto1.setText("Resposta A: " + i1 + "%");
						texto2.setText("Resposta B: " + i2 + "%");
						texto3.setVisibility(View.GONE);
						texto4.setVisibility(View.GONE);
					}
					if(a == false && c==false){
						texto1.setText("Resposta A: " + i1 + "%");
						texto3.setText("Resposta C: " + i2 + "%");
						texto2.setVisibility(View.GONE);
						texto4.setVisibility(View.GONE);
					}
					if(a == false && d==false){
						texto1.setText("Resposta A: " + i2 + "%");
						texto4.setText("Resposta D: " + i1 + "%");
						texto3.setVisibility(View.GONE);
						texto2.setVisibility(View.GONE);
					}
					if(b == false && c==false){
						texto2.setText("Resposta B: " + i2 + "%");
						texto3.setText("Resposta C: " + i1 + "%");
						texto1.setVisibility(View.GONE);
						texto4.setVisibility(View.GONE);
					}
					if(b == false && d==false){
						texto2.setText("Resposta B: " + i1 + "%");
						texto4.setText("Resposta D: " + i2 + "%");
						texto1.setVisibility(View.GONE);
						texto3.setVisibility(View.GONE);
					}
					if(c == false && d==false){
						texto3.setText("Resposta C: " + i1 + "%");
						texto4.setText("Resposta D: " + i2 + "%");
						texto1.setVisibility(View.GONE);
						texto2.setVisibility(View.GONE);
					}
				}
				
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});
			}
		}, 2*1000);
		
	}

	/**
	 * i1 is 33 to 100, and each later draw is capped by what remains of 100, so no range falls
	 * below 1 and the sum never goes over 100; a sum below 100 is rejected by the caller's loop.
	 */
	private void generateAnswerPercentages(){
		i1 = getRandom(33,100);
		i2 = getRandom(0,100 - i1);
		i3 = getRandom(0,100 - i1 - i2);
		i4 = getRandom(0,100 - i1 - i2 - i3);
	}
	
	/**
	 * Returns a value from min to max inclusive: range = max - min + 1, so getRandom(33, 100) has
	 * 68 possible values, 33 through 100; a range of 0 or less makes nextInt throw
	 * IllegalArgumentException.
	 */
	int getRandom(int min,int max){
		Random rn = new Random();
		int range = max - min + 1;
		return rn.nextInt(range) + min;
	}
	
	/**
	 * Empty so the back key does nothing; only OK closes the screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
