/*
 * Takes an email address and asks the BackOffice to reset that account's password. resetPassword
 * validates the address, stores it in emailRecovery, shows a spinner and calls getToken.
 * onTokenResponse then posts the reset for that address. Success replaces the whole layout with a
 * confirmation screen and closes the activity after five seconds; any error shows an
 * invalid-username dialog.
 */
package pt.aldalor.bioderma.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class PasswordRecovery extends Activity {
	/**
	 * Holds this activity for the callbacks; it is set after BO is built, but the callbacks only
	 * run after a click, by which time it is assigned.
	 */
	private Activity context;
	private BackOffice BO;
	private String emailRecovery;
	private SharedPreferences preferences;
	private TransparentProgressDialog progress;
	private boolean hasSound;
	

	/*
     * Initialize components
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recovery);
		
		//Set header
		TextView bar = (TextView) findViewById (R.id.headerText);
		bar.setVisibility(View.VISIBLE);
		bar.setText("RECUPERAR PASSWORD");
		
		//Preferences
		preferences = getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
		
		//Backoffice Request treatment
		backOfficeRequests();
		
		context = this;

		//Go back button listener
		ImageView goBack = (ImageView)findViewById(R.id.goBack_bt);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onBackPressed is not overridden here, so this just finishes the activity.
				onBackPressed();
			}
		});
		
		//Create reset password button listener
		LinearLayout recovery_bt = (LinearLayout)findViewById(R.id.recovery_bt);
		recovery_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetPassword();
			}
		});
		
	}

	private void backOfficeRequests() {
		BO= new BackOffice(this){

			@Override
			protected void onRequestResponse(String filename) {
				
			}

			
			@Override
			protected void onRequestResponse() {
				
				//Show success screen
				if (progress != null) {progress.dismiss(); progress = null;}
				
				// Replaces the form, so the email field and buttons are no longer on screen.
				context.setContentView(R.layout.recovery_password_success);
				
				
				 //Auto-finish activity in 5 secs
         		TimerTask tarefa = new TimerTask() {
                   public void run() {
                	   context.finish();
                   }
                 };
         	    Timer timer = new Timer();
         	    // A 5000 ms delay, so the confirmation stays visible five seconds before the
         	    // activity closes.
         	    timer.schedule(tarefa, 5000L);
		    }


			@Override
			protected void getError(String error) {
				if (progress != null) {progress.dismiss(); progress = null;}
				// Shown for every error message, whatever its text.
				final CustomDialog dialog = new CustomDialog(PasswordRecovery.this, getString(R.string.invalidUsername));
				dialog.setNeutralButton(PasswordRecovery.this.getString(R.string.ok), null);
				dialog.show();
			}

			@Override
			protected void onTokenResponse() {
				//Retrieve password recovery
				BO.postResetPassword(emailRecovery);	
			}

			@Override
			protected void onRequestResponse(JSONObject result) {}

			@Override
			protected void onRequestResponse(JSONArray result) {}

			@Override
			protected void onRequestResponsePharmacy(JSONArray result) {}
			     
		};
	}

	/*
	 * Fired when the user ends validation of email.
	 */
	private void resetPassword() {
		
		//Hide keyboard
		hideKeyboard();

		// Store values at the time of the recovery attempt.
		emailRecovery = ((EditText)findViewById(R.id.emailRecovery)).getText().toString().trim();
		// An empty value or one not matching the Android email pattern stops the request before
		// any network call.
		if ((TextUtils.isEmpty(emailRecovery)) || !Patterns.EMAIL_ADDRESS.matcher(emailRecovery).matches()) {
			
			final CustomDialog dialog = new CustomDialog(this, getString(R.string.introduceValidEmail));
			dialog.setNeutralButton(this.getString(R.string.ok), null);
			dialog.show();
		}
		else{
			//Create progress dialog
			progress = new TransparentProgressDialog(this, R.drawable.spinner);
			// The spinner cannot be cancelled by the user; only the success or error callback
			// dismisses it.
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			
			BO.getToken();
		}
	}
	
	
	
	/**
	 * Hide the keyboard 
	 */
	private void hideKeyboard() {
		// The focused view supplies the window token; with no focus nothing is hidden.
		View view = this.getCurrentFocus();
    	if (view != null) {
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}
	}
	
}
