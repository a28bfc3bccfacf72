/*
 * Confirmation screen after a prize is registered. It builds a message from the stored "Nome" and
 * "nomeProduto" preference values and finishes ChoosePrize, ChoosePrizeDetail and PrizeDetail
 * through their static instances. After 7000 ms it opens MainActivity and closes itself.
 */
package pt.aldalor.bioderma.prize;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;

public class PrizeChoosed extends Activity {
	
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_choosed);
		
		preferences = this
				.getSharedPreferences("BIODERMA", MODE_PRIVATE);
		
		// Both default to null, and string concatenation turns a missing value into the text
		// "null" in the message.
		String nome = preferences.getString("Nome", null);
		String prize = preferences.getString("nomeProduto", null);
		
		TextView texto = (TextView) findViewById(R.id.texto);
		
		texto.setText("Parab\u00e9ns " +nome+" ! \nO seu pr\u00e9mio "+prize+" foi registado com sucesso. \n \n Conquistado o seu pr\u00e9mio mensal, continue a testar o seu conhecimento privilegiando uma forma\u00e7ao cont\u00ednua para um aconselhamento diferenciado! \n\n Esta informa\u00e7\u00e3o foi enviada tamb\u00e9m para o seu email.");
		
		// Each getInstance is checked for null because a screen may never have been created in
		// this run; finishing them removes the selection flow from the back stack.
		if(ChoosePrize.getInstance()!=null)
			ChoosePrize.getInstance().finish();
		if(ChoosePrizeDetail.getInstance()!=null)
			ChoosePrizeDetail.getInstance().finish();
		if(PrizeDetail.getInstance()!=null)
			PrizeDetail.getInstance().finish();
		
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent myIntent = new Intent(PrizeChoosed.this, MainActivity.class);
				startActivity(myIntent);
				PrizeChoosed.this.finish();
				
			}
		}, 7000);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the user leaves only through the delayed return to MainActivity.
		return;
		
	}

}
