/*
 * Runs once a registration has completed. It copies the registration email and password into the
 * login preference keys, clears the registration and selected-prize keys and the local database,
 * and closes the Login and Registry screens if they are still open. It then opens MainActivity
 * after three seconds, or sooner if the user taps the screen. The Timer field is shared by the
 * delayed task and the tap listener, and whichever runs cancels it.
 */
package pt.aldalor.bioderma.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.database.DBHelper;

public class RegistryPos extends Activity {
	private SharedPreferences preferences;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registry_pos);

		// Must be assigned before updateLoginPrefs and cleanRegistryPreferences run, since both
		// read and edit this preferences file.
		preferences = this.getSharedPreferences("BIODERMA", MODE_PRIVATE);

		// Order matters: updateLoginPrefs reads EMAIL_REG and PASSWORD_REG, and
		// cleanRegistryPreferences removes them, so swapping the calls would store the
		// empty-string defaults as the login credentials.
		updateLoginPrefs();
		cleanRegistryPreferences();

		// Finishing the earlier registration screens takes them off the back stack, so they are
		// not returned to once MainActivity is shown.
		if (Login.getInstance() != null)
			Login.getInstance().finish();
		if (Registry.getInstance() != null)
			Registry.getInstance().finish();

		// Runs on the Timer's own thread after the 3000 ms delay set below.
		TimerTask tm = new TimerTask() {

			@Override
			public void run() {
				Intent myIntent = new Intent(RegistryPos.this, MainActivity.class);
				RegistryPos.this.startActivity(myIntent);
				RegistryPos.this.finish();
				timer.cancel();
			}
		};

		((RelativeLayout) findViewById(R.id.registryCompleted)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(RegistryPos.this,
						MainActivity.class);
				RegistryPos.this.startActivity(myIntent);
				timer.cancel();
				RegistryPos.this.finish();
			}
		});

		timer = new Timer();
		timer.schedule(tm, 3000);
	}

	/**
	 * The login username key receives the registration email, not USERNAME_REG; commit writes
	 * synchronously, so the values are stored before the registration keys are removed.
	 */
	private void updateLoginPrefs() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getString(R.string.USERNAME), preferences.getString(
				getString(R.string.EMAIL_REG), ""));
		editor.putString(getString(R.string.PASSWORD), preferences.getString(
				getString(R.string.PASSWORD_REG), ""));
		editor.commit();
	}

	private void cleanRegistryPreferences() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(getString(R.string.EMAIL_REG));
		editor.remove(getString(R.string.USERNAME_REG));
		editor.remove(getString(R.string.PASSWORD_REG));

		editor.remove(getString(R.string.ADDRESS_REG));
		editor.remove(getString(R.string.ZIP_CODE_REG));
		editor.remove(getString(R.string.PHONE_REG));

		editor.remove(getString(R.string.BIODERMA_CODE_REG));
		editor.remove(getString(R.string.FUNCTION_REG));
		editor.remove(getString(R.string.PHARMACY_REG));

		editor.remove(getString(R.string.BIRTH_DATE_REG));

		editor.remove("IS_VALID_EMAIL");

		editor.remove("SelectedPrizeId");
		editor.remove("SelectedPrizeName");
		editor.remove("SelectedPrizeDesc");
		editor.remove("SelectedPrizeImage");

		// The local database is wiped together with the preference keys; the editor's removals are
		// applied asynchronously afterwards.
		DBHelper dbHelper = new DBHelper(this);
		dbHelper.clearDB();
		editor.apply();
	}

	/**
	 * Empty on purpose so Back does nothing; the screen is left only through the timer or a tap.
	 */
	@Override
	public void onBackPressed() {
	}

}
