/*
 * Runs the sign-in screen: it prefills the email and password saved in the "BIODERMA" preferences,
 * checks what the user typed, and signs in through a two-step BackOffice exchange. performLogin
 * stores the trimmed input in the username and password fields, shows a spinner and calls
 * getToken. onTokenResponse then posts those same fields, so BO must already exist before any
 * click. On success the local database is cleared if a different user signs in, the credentials
 * are saved, and MainActivity replaces this screen. On error the user sees either an update prompt
 * or an invalid-login dialog.
 */
package pt.aldalor.bioderma.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.services.BackOffice;

public class Login extends Activity {
	private BackOffice BO;
	private SharedPreferences preferences;
	ConnectionDetector connection;
	/**
	 * Read by the BackOffice callbacks after performLogin fills it; onResume overwrites it from
	 * preferences, where it may become null, but performLogin reads the views again before each
	 * attempt.
	 */
	private String username;
	private String password;
	private EditText usernameView;
	private EditText passwordView;
	/**
	 * Time in milliseconds of the last back press that only showed the toast; it starts at 0.
	 */
	private long mBackPressed;
	/**
	 * Static handle to the live instance, returned by getInstance. It is cleared in onDestroy only
	 * while it still points to that instance, so a newer Login is not lost when an older one is
	 * destroyed.
	 */
	private static Login login;
	private TransparentProgressDialog progress;
	private boolean hasSound;
	
	
	public static Login getInstance(){
		return login;
	}
	
	/*
     * Initialize components
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Published before anything else so getInstance works as soon as the screen exists.
		login = this;
		
		//Detect connection
		connection= new ConnectionDetector(getApplicationContext());

		//Define views
		usernameView = (EditText)findViewById(R.id.username);
		passwordView = (EditText)findViewById(R.id.password);
		
		//Preferences
		preferences = getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
		
		//Get Preferences
		username = preferences.getString(getString(R.string.USERNAME), null);
		password = preferences.getString(getString(R.string.PASSWORD), null);
		
		//If username and pass != null, autofill credentials
		if ((username != null) && (password != null)){
			usernameView.setText(username);
			passwordView.setText(password);
		}
		
		//BackOffice Requests
		backOfficeRequests();
		
		//Login button listener
		LinearLayout login_bt = (LinearLayout)findViewById(R.id.login_bt);
		login_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (connection.isConnectingToInternet()){
					performLogin();
				}
				else{
					CustomDialog dialog = new CustomDialog(Login.this, getString(R.string.seminternet));
					dialog.setNeutralButton(Login.this.getString(R.string.ok), null);
					dialog.show();
					// Dismisses any spinner left from an earlier attempt so it does not stay over
					// the dialog.
					if (progress != null) {progress.dismiss(); progress = null;}
				}
			}
		});
		
		//Create user button listener
		LinearLayout register_bt = (LinearLayout)findViewById(R.id.register_bt);
		register_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (connection.isConnectingToInternet()){
					createNewAccount();
				}
				else{
					CustomDialog dialog = new CustomDialog(Login.this, getString(R.string.seminternet));
					dialog.setNeutralButton(Login.this.getString(R.string.ok), null);
					dialog.show();
				}
			}
		});
		
		//Create password recovery button listener
		findViewById(R.id.passwordRecovery_bt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (connection.isConnectingToInternet()){
					passwordRecovery();
				}
				else{
					CustomDialog dialog = new CustomDialog(Login.this, getString(R.string.seminternet));
					dialog.setNeutralButton(Login.this.getString(R.string.ok), null);
					dialog.show();
				}
			}
		});
		
		
	}

	private void backOfficeRequests() {
		BO= new BackOffice(this){
			@Override
			protected void onTokenResponse() {
				// Second step of sign-in, run once a token is obtained; it sends the values
				// captured by performLogin.
				BO.postLoginUser(username, password);
			}
			
			@Override
			protected void onRequestResponse(JSONObject result) {	}

			@Override
			protected void onRequestResponse(JSONArray result) {}
			
			// Runs when the login post succeeds with no payload to read.
			@Override
			protected void onRequestResponse() {
				
				//Login is OK - Start Main Activity
				
				//If DB is from other user, clear
				if (!username.equals(preferences.getString(getString(R.string.USERNAME), ""))){
					DBHelper dbH= new DBHelper(Login.this);
					dbH.clearDB();
				}
				
				//Put username and password on preferences
				SharedPreferences.Editor editor = preferences.edit();
		        editor.putString(getString(R.string.USERNAME), username);
		        editor.putString(getString(R.string.PASSWORD), password);
		        // commit writes synchronously, so the new credentials are on disk before
		        // MainActivity starts.
		        editor.commit();
				
				if (progress != null) {progress.dismiss(); progress = null;}
				//Start Main Activity
				Intent intent;
				intent= new Intent(Login.this, MainActivity.class);
		        startActivity(intent);
		        // Removes Login from the back stack, so Back in MainActivity does not return here.
		        finish();
		    }

			@Override
			protected void onRequestResponsePharmacy(JSONArray result) {}

			@Override
			protected void onRequestResponse(String filename) {}		
			

			@Override
			protected void getError(String error) {
				if (progress != null) {progress.dismiss(); progress = null;}
				// Matched on the error text, so only a message containing this phrase leads to the
				// update prompt.
				if(error.contains("Wrong App version")){
					final CustomDialog dialog = new CustomDialog(Login.this, getString(R.string.new_app_version));
					dialog.setPositiveButton("Play Store", new DialogInterface.OnClickListener() {

	                    @Override
	                    public void onClick(DialogInterface di, int i) {
	                        String appPackageName = getPackageName();
	                        try {
	                            // The market scheme opens the store app; if no activity handles
	                            // it, the catch opens the same page in a browser.
	                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	                        } catch (ActivityNotFoundException anfe) {
	                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
	                        }
	                    }
	                });
					dialog.setNegativeButton(getString(R.string.cancel), null);
					dialog.show();
				}
				else{
					
					// Any other error is treated as bad credentials.
					final CustomDialog dialog = new CustomDialog(Login.this, getString(R.string.invalidLogin));
					dialog.setNeutralButton(Login.this.getString(R.string.ok), null);
					dialog.show();
					
					passwordView.setText("");
					
					//Remove password from preferences
					SharedPreferences.Editor editor = preferences.edit();
					// Saved as "" rather than removed; see the autofill check in onCreate and
					// onResume.
					editor.putString(getString(R.string.PASSWORD),"");
					editor.commit();
				}
			}		     
		};
	}

	private void performLogin() {
		/*
         * When the user ends login, this method is called.
         */
		
		//Hide keyboard
		hideKeyboard();

		// Store values at the time of the login attempt.
		username = usernameView.getText().toString().trim();
		password = passwordView.getText().toString().trim();

		//Check if User and Password are filled and user is an email
		if ((TextUtils.isEmpty(username)) || !Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
			if (progress != null) {progress.dismiss(); progress = null;}
			final CustomDialog dialog = new CustomDialog(this, getString(R.string.introduceValidEmail));
			dialog.setNeutralButton(this.getString(R.string.ok), null);
			dialog.show();
		}
		else if ((!(TextUtils.isEmpty(password))&&(password.length()>=6))){
			
			//Create progress dialog
			progress = new TransparentProgressDialog(this, R.drawable.spinner);
			// The spinner cannot be dismissed by the user; only the success or error callback
			// closes it.
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			
			//Get Token
			BO.getToken();
		}
		else{
			// Dismisses any spinner before the password dialog is shown.
			if (progress != null) {progress.dismiss(); progress = null;}
			CustomDialog dialog = new CustomDialog(Login.this, getString(R.string.invalidPassword));
			dialog.setNeutralButton(Login.this.getString(R.string.ok), null);
			dialog.show();
		}		
	}

	/**
	 * Open registry activity
	 */
	private void createNewAccount() {
		// Hides the keyboard before leaving; Login stays underneath, so Back from registration
		// returns here.
		hideKeyboard();
		
		Intent intent= new Intent(Login.this, PreRegistry.class);
        startActivity(intent);
	}

	/**
	 * Open password recovery activity
	 */
	private void passwordRecovery(){
		hideKeyboard();
		
		Intent intent= new Intent(Login.this, PasswordRecovery.class);
        startActivity(intent);
	}
	
	
	@Override
	protected void onDestroy() {
		if (login == this) {
			login = null;
		}
		super.onDestroy();
	}

	/*
	 * If activity is resumed (with login on top)
	 */
	@Override
	protected void onResume() {
		// Also runs right after onCreate and on return from PreRegistry or PasswordRecovery, so
		// the stored credentials are prefilled again. If nothing is stored, the views keep what
		// was typed.
		super.onResume();
		//Get Preferences
		username = preferences.getString(getString(R.string.USERNAME), null);
		password = preferences.getString(getString(R.string.PASSWORD), null);
		
		//If username and pass != null, autofill credentials
		if ((username != null) && (password != null)){
			usernameView.setText(username);
			passwordView.setText(password);
		}
	}
	
	@Override 
	public void onBackPressed() { 
	    // A second press within MainActivity.TIME_INTERVAL milliseconds of the first closes the
	    // screen; otherwise a toast is shown.
	    if (mBackPressed + MainActivity.TIME_INTERVAL > System.currentTimeMillis()) {
	    	super.onBackPressed();
	    }
	    else {
	    	Toast.makeText(getBaseContext(), "Toque outra vez para sair", Toast.LENGTH_SHORT).show();
	    	// Starts the window in which a second press exits.
	    	mBackPressed = System.currentTimeMillis(); 
	    }
	}	
	
	/**
	 * Hide the keyboard 
	 */
	private void hideKeyboard() {
		// The focused view supplies the window token; with no focus the keyboard is left as it is.
		View view = this.getCurrentFocus();
    	if (view != null) {
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}
	}

}
