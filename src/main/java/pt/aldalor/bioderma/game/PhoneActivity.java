/*
 * Shows a spinner for three seconds, optionally plays a sound, then shows one suggested answer
 * letter inside a quoted sentence and closes on the OK button. The letter depends on the
 * "naovisivel" string set in the "BIODERMA" preferences. If that set is empty, any of A to D is
 * picked at random; otherwise the two stored letters are marked and the suggestion comes from the
 * letters left over. All work after the layout setup runs inside the delayed Runnable, so OK has
 * no listener until the delay ends.
 */
package pt.aldalor.bioderma.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import pt.aldalor.bioderma.R;

public class PhoneActivity extends Activity {

	/**
	 * Start of the quoted sentence; the chosen letter and a closing quotation mark are added when
	 * the text is set.
	 */
	String frase = "\"Não tenho a certeza\nmas acho que é a ";
	String alinea = "";
	
	private SharedPreferences preferences;
	
	String valor1 = "";
	String valor2 = "";
		
	private boolean hasSound;
	private ProgressBar spinner;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		
		ImageView goBack = (ImageView) findViewById(R.id.goBack_bt);
		goBack.setVisibility(View.GONE);

		spinner = (ProgressBar) findViewById(R.id.progressBar);
		spinner.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
				HashSet<String> hs = new HashSet<String>();
				hasSound=preferences.getBoolean(getString(R.string.hasSound), true);
				if(hasSound){
					MediaPlayer mp = MediaPlayer.create(PhoneActivity.this, R.raw.telefonjoker_ende);
					mp.start();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							// Frees the player once playback ends, so each screen creates and
							// releases its own MediaPlayer.
							player.release();
						}
					});
				}

				LinearLayout back = (LinearLayout) findViewById(R.id.btOK);
				TextView texto1 = (TextView) findViewById(R.id.solution1);
				Set<String> naovisivel = preferences.getStringSet("naovisivel", hs);	
				Iterator<String> itr = naovisivel.iterator();
				
				if(itr.hasNext()) {
					valor1 = itr.next();
					// A non-empty set is read as holding at least two letters; the first two in
					// iteration order become valor1 and valor2.
					valor2 = itr.next();
				}
				
				boolean a=false,b=false,c=false,d=false;
				
				// valor1 is still "" when the set was empty, and that selects the random branch.
				if(valor1.equals("") == true){
					Random rn1 = new Random();
					// nextInt(4) gives 0 to 3, so i1 is 1 to 4 and maps to A through D.
					int i1 = rn1.nextInt(4) + 1;
					
					if(i1 == 1 ){
						alinea = "A";
					}
					if(i1 == 2 ){
						alinea = "B";
					}
					if(i1 == 3 ){
						alinea = "C";
					}
					if(i1 == 4){
						alinea = "D";
					}
				}else{
					if(valor1.equals("A") == true){
						a = true;
					}
					if(valor2.equals("A") == true){
						a = true;
					}
					if(valor1.equals("B") == true){
						b = true;
					}
					if(valor2.equals("B") == true){
						b = true;
					}
					if(valor1.equals("C") == true){
						c = true;
					}
					if(valor2.equals("C") == true){
						c = true;
					}				
					if(valor1.equals("D") == true){
						d = true;
					}
					if(valor2.equals("D") == true){
						d = true;
					}
					// Each check tests one pair of letters that were not stored, and a later match
					// overwrites an earlier one; with A and B stored only c and d stay false, so
					// just the last check matches and sets "D".
					if(a == false && b==false){
						alinea = "A";
					}
					if(a == false && c==false){
						alinea = "A";
					}
					if(a == false && d==false){
						alinea = "D";
					}
					if(b == false && c==false){
						alinea = "C";
					}
					if(b == false && d==false){
						alinea = "B";
					}
					if(c == false && d==false){
						alinea = "D";
					}
				}
				spinner.setVisibility(View.GONE);
				texto1.setText(frase + alinea + "\"");
				
				back.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}	
				});
			}
		}, 3*1000);

	}
	
	/**
	 * Empty so the back key cannot close the result; only the OK button calls finish.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
