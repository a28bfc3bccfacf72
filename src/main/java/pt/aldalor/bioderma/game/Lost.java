/*
 * Shows an end-of-game screen with no score, offering the main menu or a new game. A new game
 * needs a connection; it resets the per-game values in the "BIODERMA" preferences, empties the
 * database and starts a BackOffice chain. That chain gets a token, then requests 15 random
 * questions, then opens QuestionActivity. The spinner and the new-game button live in fields
 * because the click handler and the asynchronous callbacks both change them.
 */
package pt.aldalor.bioderma.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.services.BackOffice;

public class Lost extends Activity {
	ConnectionDetector connection;
	private DBHelper db;
	
	/**
	 * Non-null only while a token or question request started by the new-game click is still
	 * pending.
	 */
	private TransparentProgressDialog progress;
	private BackOffice BO;
	private SharedPreferences preferences;
	
	private LinearLayout btnovojogo;
	
	private boolean hasSound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost);
		preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
		// Builds BO before the click listener exists, since the listener calls BO.getToken.
		backOfficeRequests();
		db = new DBHelper(this);
		hasSound = preferences.getBoolean(getString(R.string.hasSound), true);
		
		connection = new ConnectionDetector(getApplicationContext());
		
		btnovojogo= (LinearLayout) findViewById(R.id.novoJogo);
		RelativeLayout home = (RelativeLayout) findViewById(R.id.menuInicial);
		
		btnovojogo.setEnabled(true);
		btnovojogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connection.isConnectingToInternet()) {
					progress = new TransparentProgressDialog(Lost.this, R.drawable.spinner);
					progress.setCancelable(false);
					progress.setCanceledOnTouchOutside(false);
					progress.show();
					
					// Blocks a second tap from sending another request while the spinner is up;
					// the success and error callbacks enable it again.
					btnovojogo.setEnabled(false);
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("numquestion", 0);
					editor.putString("pontos", "0 BIOS");
					editor.putString("cinquenta", "0");
					editor.putString("publico", "0");
					editor.putString("telefone", "0");
					editor.putBoolean("firsttime", true);
					editor.commit();
					
					// Progress for the old game is wiped from both preferences and database before
					// new questions arrive.
					db.clearDB();
					BO.getToken();
				}
				else {
					CustomDialog dialog = new CustomDialog(Lost.this, getString(R.string.seminternet));
					dialog.setNeutralButton(getString(R.string.ok), null);
					dialog.show();
				}
			}
		});
		
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Lost.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Empty body, so the back key cannot leave this screen; only the two buttons navigate away.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void backOfficeRequests() {
		BO = new BackOffice(this) {
			@Override
			protected void onTokenResponse() {
				 // Runs after getToken succeeds and asks for 15 random questions; success then
				 // comes back through onRequestResponse().
				 BO.getQuestionsRandomly(15);
			}

			@Override
			protected void onRequestResponse() {
				if(progress != null) {
					 progress.dismiss();
					 progress =null;
				}
				
				btnovojogo.setEnabled(true);
				
				// finish removes this screen, so returning from the question screen does not show
				// it again.
				Intent intent = new Intent(Lost.this, QuestionActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			protected void getError(String errorCode) {
				if(progress != null) {
					 progress.dismiss();
					 progress =null;
				}
				btnovojogo.setEnabled(true);
				
				CustomDialog dialog = new CustomDialog(Lost.this, getString(R.string.failed));
				dialog.setNeutralButton(getString(R.string.ok), null);
				dialog.show();
			}

			@Override
			protected void onRequestResponse(JSONArray response) {}

			@Override
			protected void onRequestResponse(JSONObject response) {}

			@Override
			protected void onRequestResponsePharmacy(JSONArray response) {}

			@Override
			protected void onRequestResponse(String content) {}
		};
	}
}
