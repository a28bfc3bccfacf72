/*
 * Shows the stored final score and offers two ways out: back to the main menu, or a new game. A
 * new game needs a connection; it resets the per-game values in the "BIODERMA" preferences, clears
 * the local database and asks the BackOffice for a token. The token callback then requests 15
 * random questions, and the request callback opens QuestionActivity. The progress dialog and the
 * new-game button are kept in fields so the click handler and the later callbacks can share them.
 */
package pt.aldalor.bioderma.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.services.BackOffice;

public class EndedGame extends Activity{
	
	ConnectionDetector connection;
	private DBHelper db;
	
	/**
	 * Created only on the online click path and set back to null by whichever callback ends the
	 * request, so it is null whenever no request is pending.
	 */
	private TransparentProgressDialog progress;
	private BackOffice BO;
	private LinearLayout btnovojogo;
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_with_points);
		
		TextView scoreInfo = (TextView) findViewById(R.id.pontos);
		
		preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
		
		btnovojogo=(LinearLayout) findViewById(R.id.novoJogo);
		RelativeLayout home = (RelativeLayout) findViewById(R.id.menuInicial);
		
		// Must run before the new-game listener is attached, because that listener calls
		// BO.getToken and BO would otherwise be null.
		backOfficeRequests();
		db = new DBHelper(this);
		
		// The score is stored as a string, so a missing "totalScore" shows "0" after the label.
		scoreInfo.setText(getString(R.string.Final)+" "+preferences.getString("totalScore", "0"));
		
		connection = new ConnectionDetector(getApplicationContext());
		
		btnovojogo.setEnabled(true);
		btnovojogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connection.isConnectingToInternet()) {
					progress = new TransparentProgressDialog(EndedGame.this, R.drawable.spinner);
					progress.setCanceledOnTouchOutside(false);
					progress.setCancelable(false);
					progress.show();
					
					// Disabled so repeated taps cannot start a second token request while one is
					// pending; both callbacks enable it again.
					btnovojogo.setEnabled(false);
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("numquestion", 0);
					editor.putString("pontos", "0 BIOS");
					editor.putString("cinquenta", "0");
					editor.putString("publico", "0");
					editor.putString("telefone", "0");
					editor.putBoolean("firsttime", true);
					// commit writes at once, so the reset values are stored before the question
					// request starts.
					editor.commit();
					
					db.clearDB();
					BO.getToken();
				}
				else {
					CustomDialog dialog = new CustomDialog(EndedGame.this, getString(R.string.seminternet));
					dialog.setNeutralButton(getString(R.string.ok), null);
					dialog.show();
				}
			}
		});
		
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EndedGame.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Left empty so the back key does nothing; the screen is left only through its two buttons.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	private void backOfficeRequests() {
		BO = new BackOffice(this) {

			@Override
			protected void onTokenResponse() {
				// Second step of the chain: once a token arrives, 15 random questions are
				// requested, and their completion arrives in onRequestResponse().
				BO.getQuestionsRandomly(15);
			}

			@Override
			protected void onRequestResponse() {
				btnovojogo.setEnabled(true);
				if(progress != null) {
					progress.dismiss();
					progress =null;
				}
				Intent intent = new Intent(EndedGame.this, QuestionActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			protected void getError(String errorCode) {
				btnovojogo.setEnabled(true);
				if(progress != null) {
					progress.dismiss();
					progress =null;
				}
				
				CustomDialog dialog = new CustomDialog(EndedGame.this, getString(R.string.failed));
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
