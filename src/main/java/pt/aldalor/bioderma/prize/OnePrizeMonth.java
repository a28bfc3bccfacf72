/*
 * Shows a fixed screen, then a Handler on the main thread opens MainActivity and finishes this
 * activity after 5000 ms.
 */
package pt.aldalor.bioderma.prize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;

public class OnePrizeMonth extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_prize_month);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent myIntent = new Intent(OnePrizeMonth.this, MainActivity.class);
				startActivity(myIntent);
				OnePrizeMonth.this.finish();
				
			}
		}, 5000);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the screen is left only through the delayed return to MainActivity.
		return;
		
	}

}
