/*
 * Shows an introductory screen before registration, with its back button hidden. Continue opens
 * Registry and finishes this screen, so Back from Registry returns to the screen that opened it,
 * not here. onResume reads the hasSound preference, defaulting to true.
 */
package pt.aldalor.bioderma.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pt.aldalor.bioderma.R;

public class PreRegistry extends Activity {

	private SharedPreferences preferences;
	private boolean hasSound;
	

	/*
     * Initialize components
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_registry);
		
		//Preferences
		preferences = getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);

		//Hide go back button
		ImageView goBack = (ImageView)findViewById(R.id.goBack_bt);
		// The only way out is Continue or the system Back key.
		goBack.setVisibility(View.GONE);
		
		//Continue button listener
		LinearLayout continue_bt = (LinearLayout)findViewById(R.id.continue_bt);
		continue_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent= new Intent(PreRegistry.this, Registry.class);
				startActivity(intent);
				// Removes this screen from the back stack after opening Registry.
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//Get Has sound
		hasSound = preferences.getBoolean(getString(R.string.hasSound), true);
	}
	
}
