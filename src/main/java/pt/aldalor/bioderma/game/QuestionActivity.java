/*
 * Runs one question screen of the quiz: it loads the first question from the local database, shows
 * its four answers, and handles the player's pick, three one-time helps and a sound toggle. Game
 * progress is kept in the "BIODERMA" SharedPreferences: "numquestion" counts correct answers and
 * indexes a 15-step prize ladder, and "cinquenta", "publico" and "telefone" mark helps already
 * spent. A pick locks the screen and runs a timed chain of steps on the shared handler. A right
 * pick stores the next prize and opens Score; a wrong one shows the right line, then opens Lost or
 * ScoreLost with a 50 or 200 floor. The per-line flags are written by showquestion and eliminaduas
 * and read by the help listeners, so a question must be shown before a help is used.
 */
package pt.aldalor.bioderma.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.database.ItemAnswer;
import pt.aldalor.bioderma.database.ItemQuestion;
import pt.aldalor.bioderma.services.BackOffice;

/**
 * onCreate attaches the help, exit and sound listeners, while the four answer lines get theirs
 * only inside showquestion, which runs only when the database returns at least one question.
 */
public class QuestionActivity extends Activity{

	private DBHelper db;
	private ItemQuestion question;

	private SharedPreferences preferences;
	
	/**
	 * State of each answer line: 0 means a wrong answer still in play, 1 means the right answer
	 * (set by showquestion), and 2 means the line was faded out by the 50/50 help (set by
	 * eliminaduas).
	 */
	private int flagA = 0;
	private int flagB = 0;
	private int flagC = 0;
	private int flagD = 0;
	
	/**
	 * Help icons (50/50, audience, phone). Each one is dimmed to 0.4 alpha when spent or
	 * unavailable and restored to full alpha only if its preference flag is still "0".
	 */
	private ImageView fifty;
	private ImageView publico;
	private ImageView phone;
	
	private ImageView sound_bt;
	
	/**
	 * Read from preferences on create and resume, flipped by the sound button and written back in
	 * onPause. Every sound in this screen checks it just before playing.
	 */
	private boolean hasSound;
	/**
	 * When true, the intro sound plays on create. It is read from the key named by
	 * R.string.firstime, while an answer click writes false under the literal "firsttime" key.
	 */
	private boolean firsttime;
	
	/**
	 * Back-office client created in backOfficeRequests; it is used only on a wrong answer to
	 * report the game's end.
	 */
	private BackOffice BO;
	ConnectionDetector connection;
	private boolean isConnected = false;

	private Vibrator vibrator;

	// Every delayed step of an answer goes through this handler, so leaving the game can drop them.
	private Handler handler = new Handler();

	// Releases each one-shot sound once it has played.
	private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	/**
	 * Intro player kept as a field, so the sound toggle can stop it mid-play and onDestroy can
	 * release it.
	 */
	private MediaPlayer mediaPlayerinicio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question);

		db = new DBHelper(this);
		// REQUESTS
		backOfficeRequests();
		
		// Every game value in this screen (score, question index, spent helps, sound setting, user
		// id) lives in this one preferences file.
		preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE); 
		hasSound = preferences.getBoolean(getString(R.string.hasSound), true);	
		firsttime = preferences.getBoolean(getString(R.string.firstime), true);
		sound_bt = (ImageView) findViewById(R.id.sound_bt);
		connection = new ConnectionDetector(getApplicationContext());
		// The player is created every time but started only on a first game with sound on; it is
		// released in onDestroy either way.
		mediaPlayerinicio = MediaPlayer.create(this, R.raw.newgame);
		if(hasSound && firsttime){
			mediaPlayerinicio.start();
		}
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		RelativeLayout exit = (RelativeLayout) findViewById(R.id.exit_bt);

		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				exit();				
			}
		});

		// Snapshots the score before this question is played, so later screens can compare it with
		// the new "totalScoreInt" written after the answer.
		final Editor edit = preferences.edit();
		edit.putInt("totalScoreIntAnterior", preferences.getInt("totalScoreInt", 0));
		edit.commit();
		
		// Only the first question returned is used. If the list is empty, question stays null,
		// showquestion is skipped and the answer lines get no listeners.
		List<ItemQuestion> questions = db.getQuestions();

		if (!questions.isEmpty()) {
			question = questions.get(0);
			showquestion();
		}
		
		//preparar ajudas
		fifty = (ImageView) findViewById(R.id.fiftyHelp);
		publico = (ImageView) findViewById(R.id.publicHelp);
		phone = (ImageView) findViewById(R.id.phoneHelp);
		
		// All helps start dimmed; each block below re-enables its icon only if that help has not
		// been spent in this game.
		fifty.setAlpha((float) 0.4);
		publico.setAlpha((float) 0.4);
		phone.setAlpha((float) 0.4);
		
		// total pontuação
		TextView totalpontos = (TextView) findViewById(R.id.totalpontos);
		// Shows the stored score label, or " 0 BIOS" when none has been stored yet.
		totalpontos.setText(preferences.getString("pontos", " 0 BIOS"));

		// 50%
		if(preferences.getString("cinquenta", "0").equals("0")){
			// Enabled only while "cinquenta" is "0". Clicking plays a sound, fades two wrong
			// lines, then saves both the help as spent and which lines were hidden.
			fifty.setClickable(true);
			fifty.setAlpha((float) 1.0);
			fifty.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if(hasSound){
						MediaPlayer mediaplayer = MediaPlayer.create(QuestionActivity.this, R.raw.cinquenta);
						mediaplayer.start();
						mediaplayer.setOnCompletionListener(releasePlayer);
					}
					fifty.setAlpha((float) 0.4);
					// Must run before the set below is built, because it is eliminaduas that moves
					// two flags from 0 to 2.
					eliminaduas();
					fifty.setClickable(false);
					
					// Collects the letters of lines hidden by 50/50 (flag 2), e.g. {"B","D"} when
					// those two were faded, so another screen can leave them out.
					Set<String> todas = new HashSet<String>();
					if(flagA == 2){
						todas.add("A");
					}if(flagB == 2){
						todas.add("B");
					}if(flagC == 2){
						todas.add("C");
					}if(flagD == 2){
						todas.add("D");
					}
										
					// Both keys go through the Editor created in onCreate, and the commit writes
					// them together.
					edit.putStringSet("naovisivel", todas);		
					edit.putString("cinquenta", "1");	
					edit.commit();
				}
			});
		}
		
		//publico
		if(preferences.getString("publico", "0").equals("0")){
			// The audience help sends PublicActivity the right letter, plus the lines already
			// hidden on this screen through "naovisivel".
			publico.setClickable(true);
			publico.setAlpha((float) 1.0);
			publico.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(hasSound){
						MediaPlayer mediaplayer = MediaPlayer.create(QuestionActivity.this, R.raw.publico);
						mediaplayer.start();
						mediaplayer.setOnCompletionListener(releasePlayer);
					}
					
					publico.setAlpha((float) 0.4);

					//pedir a nao visivel para mandar No Activity public
					Set<String> todas = new HashSet<String>();
					// If 50/50 was not used on this question, no flag is 2 and an empty set
					// overwrites any earlier "naovisivel".
					if(flagA == 2){
						todas.add("A");
					}if(flagB == 2){
						todas.add("B");
					}if(flagC == 2){
						todas.add("C");
					}if(flagD == 2){
						todas.add("D");
					}
										
					edit.putString("publico", "1");	
					edit.putStringSet("naovisivel", todas);	
					edit.commit();

					publico.setClickable(false);				
					
					// The right letter is the first line whose flag is 1, checked in A to D order;
					// D is sent whenever A, B and C are not flagged 1.
					Intent intent = new Intent(QuestionActivity.this, PublicActivity.class);

					//pedir a resposta certa..

					if(flagA == 1){
						intent.putExtra("CorrectAnswer", "A");
					}else if(flagB == 1){
						intent.putExtra("CorrectAnswer", "B");
					}else if(flagC == 1){
						intent.putExtra("CorrectAnswer", "C");
					}else{
						intent.putExtra("CorrectAnswer", "D");
					}

					startActivity(intent);
				}
			});
		}
		
		//telefone
		if(preferences.getString("telefone", "0").equals("0")){
			// The phone help only marks itself spent and opens PhoneActivity; it passes no answer
			// data.
			phone.setClickable(true);
			phone.setAlpha((float) 1.0);
			phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(hasSound){
						MediaPlayer mediaplayer = MediaPlayer.create(QuestionActivity.this, R.raw.telefonjoker_loop);
						mediaplayer.start();
						mediaplayer.setOnCompletionListener(releasePlayer);
					}
				
					
					phone.setAlpha((float) 0.4);
										
					
					edit.putString("telefone", "1");
					edit.commit();

					phone.setClickable(false);				
					
					Intent intent = new Intent(QuestionActivity.this, PhoneActivity.class);
					
					startActivity(intent);
				}
			});
		}
		
		
		

		//sound
		sound_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle only changes the in-memory flag; onPause saves it. Turning sound off
				// also stops the intro and cancels any vibration, and turning it on vibrates for
				// 250 ms as feedback.
				if (hasSound){
					
					v.setBackgroundResource(R.drawable.iconsom2);
					hasSound = false;
					
					if(mediaPlayerinicio.isPlaying()){
						mediaPlayerinicio.stop();
					}
					vibrator.cancel();
					
				}else{
					v.setBackgroundResource(R.drawable.iconsom1);
					vibrator.vibrate(250);
					hasSound = true;
				}
			}
		});
	}

	/**
	 * Asks for confirmation before leaving. Removing every pending handler callback on "yes" keeps
	 * a delayed answer step from opening Score or Lost after this screen has closed.
	 */
	private void exit() {
		CustomDialog dialog = new CustomDialog(this,
				getString(R.string.exitDialog));
		dialog.setCustomListenerPositive(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						handler.removeCallbacksAndMessages(null);
						QuestionActivity.this.finish();
					}
				});
		// A null listener on "no" leaves the game running with any pending answer steps intact.
		dialog.setCustomListenerNegative(getString(R.string.no), null);
		dialog.show();
	}


	/**
	 * Fills the screen from the field question and sets the flags of the right answer lines to 1.
	 * It also attaches the click chain to each of the four lines, which expects
	 * getAnswersByQuestionId to return at least four answers in display order.
	 */
	public void showquestion(){

		final LinearLayout alinhaA=(LinearLayout) findViewById(R.id.line1);

		final LinearLayout alinhaB=(LinearLayout) findViewById(R.id.line2);
		final LinearLayout alinhaC=(LinearLayout) findViewById(R.id.line3);
		final LinearLayout alinhaD=(LinearLayout) findViewById(R.id.line4);

		// Resets any red, green or selected look to plain blue before the question is shown.
		alinhaA.setBackgroundResource(R.drawable.blue_bar);
		alinhaB.setBackgroundResource(R.drawable.blue_bar);
		alinhaC.setBackgroundResource(R.drawable.blue_bar);
		alinhaD.setBackgroundResource(R.drawable.blue_bar);

		// A zero-length 1.0→1.0 animation with fillAfter restores full opacity on lines that are
		// not hidden, overriding any earlier fade left in place by fillAfter.
		final AlphaAnimation alfa1 = new AlphaAnimation(1.0f, 1.0f);
		alfa1.setDuration(0); // Make animation instant
		alfa1.setFillAfter(true); // Tell it to persist after the animation ends

		// Lines already removed by 50/50 (flag 2) stay non-clickable and faded.
		if(flagA !=2){
			alinhaA.setClickable(true);
			alinhaA.startAnimation(alfa1);
		}
		if(flagB !=2){
			alinhaB.setClickable(true);
			alinhaB.startAnimation(alfa1);
		}
		if(flagC !=2){
			alinhaC.setClickable(true);
			alinhaC.startAnimation(alfa1);
		}
		if(flagD !=2){
			alinhaD.setClickable(true);
			alinhaD.startAnimation(alfa1);
		}

		final AutofitTextView line1Text = (AutofitTextView) findViewById(R.id.line1Text);
		final AutofitTextView line2Text = (AutofitTextView) findViewById(R.id.line2Text);
		final AutofitTextView line3Text = (AutofitTextView) findViewById(R.id.line3Text);
		final AutofitTextView line4Text = (AutofitTextView) findViewById(R.id.line4Text);

		final TextView questionDesc = (TextView) findViewById(R.id.questionDescription);

		questionDesc.setText(question.getText());

		// Posted so it runs after layout, when getLineCount is known. The text box height then
		// follows the count: 1 line (or 0) uses the normal height, 2 the medium and 3 or more the
		// big one.
		questionDesc.post(new Runnable() {
			@Override
			public void run() {
				int lines = questionDesc.getLineCount();
				LinearLayout.LayoutParams params;
				if(lines == 2) {
					// The width is copied from line A's layout params, so the question box matches
					// the answer bars.
					params = new LinearLayout.LayoutParams(alinhaA.getLayoutParams().width, (int)getResources().getDimension(R.dimen.bar_heightMed_question));
				} else if (lines>2){
					params = new LinearLayout.LayoutParams(alinhaA.getLayoutParams().width, (int)getResources().getDimension(R.dimen.bar_heightBig_question));
				} else {
					params = new LinearLayout.LayoutParams(alinhaA.getLayoutParams().width, (int)getResources().getDimension(R.dimen.bar_height_question));
				}
				// The margins are raw pixels, not dp.
				params.setMargins(30, 0, 30, 0);
				questionDesc.setLayoutParams(params);
				Log.w("TESTE", "Lines; "+lines);
			}
		});

		final List<ItemAnswer> answers = db.getAnswersByQuestionId(question.getRowId());

		// Answers map by position: index 0 to line A through index 3 to line D. The same index is
		// used again in every listener below.
		line1Text.setText(answers.get(0).getText().trim());
		line2Text.setText(answers.get(1).getText().trim());
		line3Text.setText(answers.get(2).getText().trim());
		line4Text.setText(answers.get(3).getText().trim());

		// Every answer marked right gets flag 1; eliminaduas and the audience help then use the
		// first such flag in A to D order.
		if( answers.get(0).getIsTheRightAnswer()==true ){
			Log.d("Resposta", "Alinha A");
			flagA =1;
		}

		if (answers.get(1).getIsTheRightAnswer()==true){
			Log.d("Resposta", "Alinha B");
			flagB =1;
		}

		if (answers.get(2).getIsTheRightAnswer()==true){
			Log.d("Resposta", "Alinha C");
			flagC =1;
		}

		if (answers.get(3).getIsTheRightAnswer()==true){
			Log.d("Resposta", "Alinha D");	
			flagD =1;
		}
		
		
		// ---------------------------------------------------------------------------

		final List<String> listPontos = new ArrayList<String>();

		// Prize ladder shown to the player. Entry q is the prize for answering question q+1
		// correctly, where q is "numquestion".
		listPontos.add("5 BIOS");
		listPontos.add("10 BIOS");
		listPontos.add("15 BIOS");
		listPontos.add("20 BIOS");
		listPontos.add("50 BIOS");
		listPontos.add("75 BIOS");
		listPontos.add("100 BIOS");
		listPontos.add("125 BIOS");
		listPontos.add("150 BIOS");
		listPontos.add("200 BIOS");
		listPontos.add("250 BIOS");
		listPontos.add("300 BIOS");
		listPontos.add("350 BIOS");
		listPontos.add("400 BIOS");
		listPontos.add("500 BIOS");
		
		// ---------------------------------------------------------------------------
		
		final List<Integer> listPontosInt = new ArrayList<Integer>();
		
		// Numeric twin of the label list, index for index. Index 4 (50) and index 9 (200) are the
		// floors kept after a wrong answer.
		listPontosInt.add(5);
		listPontosInt.add(10);
		listPontosInt.add(15);
		listPontosInt.add(20);
		listPontosInt.add(50);
		listPontosInt.add(75);
		listPontosInt.add(100);
		listPontosInt.add(125);
		listPontosInt.add(150);
		listPontosInt.add(200);
		listPontosInt.add(250);
		listPontosInt.add(300);
		listPontosInt.add(350);
		listPontosInt.add(400);
		listPontosInt.add(500);

		// ---------------------------------------------------------------------------

		preferences.edit();
		
		// ---------------------------- **Alinha A** -----------------------------------

		alinhaA.setOnClickListener(new OnClickListener() {
			// Line A's pick: it saves that the first game has started, locks every line and help,
			// then decides 2500 ms later. A right pick moves to Score after another 1000 ms; a
			// wrong one turns red at once, shows the right line at +2000 ms and ends the game at
			// +4000 ms.
			public void onClick(View v) {
				
				// This Editor is captured by every delayed step below, so their puts all go
				// through it.
				final Editor edit = preferences.edit();
				edit.putBoolean("firsttime", false);
				edit.commit();
				
				// The selected look stays until the 2500 ms check replaces it with green or red.
				alinhaA.setBackgroundResource(R.drawable.btlogin);
				alinhaA.setClickable(false);
				alinhaB.setClickable(false);
				alinhaC.setClickable(false);
				alinhaD.setClickable(false);
				
				// Helps are locked too, so nothing can start another screen while the result is
				// pending.
				publico.setClickable(false);
				phone.setClickable(false);
				fifty.setClickable(false);
				if(hasSound){
				MediaPlayer mplayerA = MediaPlayer.create(QuestionActivity.this, R.raw.a);
				mplayerA.start();
				mplayerA.setOnCompletionListener(releasePlayer);
				}

				// All steps go through the shared handler, so confirming exit drops whichever step
				// is still waiting.
				handler.postDelayed(new Runnable(){
					public void run(){

						//alinha certa
						if( answers.get(0).getIsTheRightAnswer()==true ){

							if(hasSound){
							MediaPlayer mpcorrect = MediaPlayer.create(QuestionActivity.this, R.raw.right);
							mpcorrect.start();
							mpcorrect.setOnCompletionListener(releasePlayer);
							}
							// Green appears at once; the prize is stored only in the step 1000 ms
							// later.
							alinhaA.setBackgroundResource(R.drawable.green_bar);

							handler.postDelayed(new Runnable(){
								public void run() {

									// q counts correct answers so far. For example, q = 2 stores
									// "15 BIOS" and 15 and moves "numquestion" to 3; the get fails
									// when q is beyond the last ladder index, 14.
									int q = preferences.getInt("numquestion",  0);					
									
									edit.putString("totalScore", listPontos.get(q));
									edit.putInt("totalScoreInt", listPontosInt.get(q));
									edit.putString("pontos", listPontos.get(q));
								
									// Status 1 on the question and on the chosen answer is what
									// getQuestionsIdByStatus(1) later reads when the game is
									// reported.
									question.setAnsweredStatus(1);
									db.changeStatusQuestion(question);

									answers.get(0).setAnsweredStatus(1);
									db.changeStatusAnswer(answers.get(0));

									// Everything put since this Editor was created, prize
									// included, is written by this single commit.
									edit.putInt("numquestion", q+1);					
									edit.commit();
									// finish() closes this screen, so each new question comes with
									// a fresh QuestionActivity whose flags start at 0.
									Intent intent = new Intent(QuestionActivity.this, Score.class);
									startActivity(intent);	
									QuestionActivity.this.finish();
								}
							}, 1000);	
						}else{
							// The code after this block runs straight away, before the delayed
							// steps, so the red bar and the database updates come first.
							if(hasSound){
							MediaPlayer mperror = MediaPlayer.create(QuestionActivity.this, R.raw.wrong);
							mperror.start();
							mperror.setOnCompletionListener(releasePlayer);
							}

							handler.postDelayed(new Runnable(){
								public void run() {

									//alinhas verdes
									if( answers.get(0).getIsTheRightAnswer()==true ){
										// Every line whose answer is right turns green, so the
										// player sees the right line next to the red one.
										alinhaA.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(1).getIsTheRightAnswer()==true ){
										alinhaB.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(2).getIsTheRightAnswer()==true ){
										alinhaC.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(3).getIsTheRightAnswer()==true ){
										alinhaD.setBackgroundResource(R.drawable.green_bar);
									}

									handler.postDelayed(new Runnable(){
										public void run() {
											
											// q is the count of correct answers before this
											// mistake, so q-1 indexes the last prize won. At q = 0
											// nothing was won and the score is reset to 0.
											int q = preferences.getInt("numquestion",  0);
											if( q==0){
												edit.putInt("totalScoreInt", 0);
												edit.commit();
												Intent intent = new Intent(QuestionActivity.this, Lost.class);
												startActivity(intent);
												QuestionActivity.this.finish();
												
											}else{
											// Below 50 there is no floor. For example, q = 3 gives
											// ladder entry 15, so the score becomes 0 and Lost
											// opens.
											if (listPontosInt.get(q-1)<50) {
												
												Intent intent = new Intent(QuestionActivity.this, Lost.class);
												
												edit.putInt("totalScoreInt", 0);
												edit.commit();
												startActivity(intent);	
												QuestionActivity.this.finish();
												
											}else{
												// From 50 up to 199 the kept score is 50. For
												// example, q = 7 gives entry 100, so
												// "totalScoreString" is "100 BIOS" and
												// "totalScoreInt" is 50.
												if(listPontosInt.get(q-1)>=50 && listPontosInt.get(q-1)<200){		
													//garante 50 BIOS
													edit.putString("totalScoreString", listPontos.get(q-1));
													edit.putInt("totalScoreInt", listPontosInt.get(4));
												}
												if(listPontosInt.get(q-1)>=200){													 		  
													//garante 200 BIOS
													edit.putString("totalScoreString", listPontos.get(q-1));
													// From 200 up the kept score is 200. For example, q
													// = 12 gives entry 300, and "totalScoreInt" becomes
													// 200.
													edit.putInt("totalScoreInt", listPontosInt.get(9));
												}
												edit.commit();
												// Every branch commits before starting its screen,
												// so the next screen reads the final score.
												Intent intent = new Intent(QuestionActivity.this, ScoreLost.class);
												startActivity(intent);	
												QuestionActivity.this.finish();
											}
											}
											
											// This still runs after finish(), which does not stop
											// the method. The report is sent only when
											// "colaborador" is exactly "false", and it uses the
											// score just committed.
											if(preferences.getString("colaborador", "").equals("false")){
												// The arguments are the user id, the final score,
												// the ids of questions with status 1, and the first
												// id with status 0 (the current question was just
												// set to 0 below). They are followed by a fixed code
												// and all answer ids.
												BO.endGame(preferences.getString("USER_ID", ""), 
														preferences.getInt("totalScoreInt", 0), 
														db.getQuestionsIdByStatus(1), 
														db.getQuestionsIdByStatus(0).get(0), 
														"10009", 
														db.getAnswersIds());
											}
											
										}	
									}, 2000);
								}
							}, 2000);

							// The chosen line turns red at once. The green reveal 2000 ms later
							// does not override it, because this answer is not right.
							alinhaA.setBackgroundResource(R.drawable.red_bar);

							// Status 0 marks the question as missed, and the chosen answer still
							// gets status 1 as the one picked.
							question.setAnsweredStatus(0);
							db.changeStatusQuestion(question);

							answers.get(0).setAnsweredStatus(1);
							db.changeStatusAnswer(answers.get(0));
							
						}
					}	
				}, 2500);
				
			}
		});


		// ---------------------------- **Alinha B** -----------------------------------
		alinhaB.setOnClickListener(new OnClickListener() {

			// Same timed chain as line A, applied to line B and answer index 1.
			public void onClick(View v) {
				
				final Editor edit = preferences.edit();
				edit.putBoolean("firsttime", false);
				edit.commit();
				
				alinhaB.setBackgroundResource(R.drawable.btlogin);
				alinhaA.setClickable(false);
				alinhaB.setClickable(false);
				alinhaC.setClickable(false);
				alinhaD.setClickable(false);
				
				publico.setClickable(false);
				phone.setClickable(false);
				fifty.setClickable(false);
				if(hasSound){
				MediaPlayer mplayerB = MediaPlayer.create(QuestionActivity.this, R.raw.b);
				mplayerB.start();
				mplayerB.setOnCompletionListener(releasePlayer);
				}

				// The check uses answers.get(1), the answer shown on line B.
				handler.postDelayed(new Runnable(){
					public void run(){

						//alinha certa
						if( answers.get(1).getIsTheRightAnswer()==true ){

							if(hasSound){
							MediaPlayer mpcorrect = MediaPlayer.create(QuestionActivity.this, R.raw.right);
							mpcorrect.start();
							mpcorrect.setOnCompletionListener(releasePlayer);
							}
							alinhaB.setBackgroundResource(R.drawable.green_bar);

							handler.postDelayed(new Runnable(){
								public void run() {

									int q = preferences.getInt("numquestion",  0);					
									
									edit.putString("totalScore", listPontos.get(q));
									edit.putInt("totalScoreInt", listPontosInt.get(q));
									edit.putString("pontos", listPontos.get(q));
									// Here the prize is committed on its own, and a second commit
									// below adds the new question count.
									edit.commit();
									
									question.setAnsweredStatus(1);
									db.changeStatusQuestion(question);

									answers.get(1).setAnsweredStatus(1);
									db.changeStatusAnswer(answers.get(1));

									edit.putInt("numquestion", q+1);					
									edit.commit();
									Intent intent = new Intent(QuestionActivity.this, Score.class);
									startActivity(intent);	
									QuestionActivity.this.finish();
								}
							}, 1000);	
						}else{
							if(hasSound){
							MediaPlayer mperror = MediaPlayer.create(QuestionActivity.this, R.raw.wrong);
							mperror.start();
							mperror.setOnCompletionListener(releasePlayer);
							}
							
							// The wrong-pick reveal checks all four answers, not only B.
							handler.postDelayed(new Runnable(){
								public void run() {

									//alinha verde
									if( answers.get(0).getIsTheRightAnswer()==true ){
										alinhaA.setBackgroundResource(R.drawable.green_bar);
									}

									if( answers.get(1).getIsTheRightAnswer()==true ){
										alinhaB.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(2).getIsTheRightAnswer()==true ){
										alinhaC.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(3).getIsTheRightAnswer()==true ){
										alinhaD.setBackgroundResource(R.drawable.green_bar);
									}

									// Same floor rule as line A: 0 before 50, then 50 up to 199,
									// then 200 at 200 or more, all based on ladder entry q-1.
									handler.postDelayed(new Runnable(){
										public void run() {
											
											int q = preferences.getInt("numquestion",  0);
												if(q==0){
													edit.putInt("totalScoreInt", 0);
													edit.commit();
													Intent intent = new Intent(QuestionActivity.this, Lost.class);
													startActivity(intent);	
													QuestionActivity.this.finish();
												}else{
												if (listPontosInt.get(q-1)<50) {
													
													Intent intent = new Intent(QuestionActivity.this, Lost.class);
													edit.putInt("totalScoreInt", 0);
													edit.commit();
													startActivity(intent);
													QuestionActivity.this.finish();
												
												}else{
													if(listPontosInt.get(q-1)>=50 && listPontosInt.get(q-1)<200){		
														//garante 50 BIOS
														edit.putString("totalScoreString", listPontos.get(q-1));
														edit.putInt("totalScoreInt", listPontosInt.get(4));
													}
													if(listPontosInt.get(q-1)>=200){													 		  
														//garante 200 BIOS
														edit.putString("totalScoreString", listPontos.get(q-1));
														edit.putInt("totalScoreInt", listPontosInt.get(9));
													}
													edit.commit();
													Intent intent = new Intent(QuestionActivity.this, ScoreLost.class);
													startActivity(intent);
													QuestionActivity.this.finish();
												}
											}
											if(preferences.getString("colaborador", "").equals("false")){
												BO.endGame(preferences.getString("USER_ID", ""), 
														preferences.getInt("totalScoreInt", 0), 
														db.getQuestionsIdByStatus(1), 
														db.getQuestionsIdByStatus(0).get(0), 
														"10009", 
														db.getAnswersIds());
											}
										}	
									}, 2000);
								}
							}, 2000);

							// Runs before the delayed steps, as for line A.
							alinhaB.setBackgroundResource(R.drawable.red_bar);

							question.setAnsweredStatus(0);
							db.changeStatusQuestion(question);

							answers.get(1).setAnsweredStatus(1);
							db.changeStatusAnswer(answers.get(1));
						}
					}	
				}, 2500);

			}
		});


		// ---------------------------- **Alinha C** -----------------------------------
		alinhaC.setOnClickListener(new OnClickListener() {

			// Same timed chain for line C and answer index 2.
			public void onClick(View v) {
				
				final Editor edit = preferences.edit();
				edit.putBoolean("firsttime", false);
				edit.commit();
				
				alinhaC.setBackgroundResource(R.drawable.btlogin);
				alinhaA.setClickable(false);
				alinhaB.setClickable(false);
				alinhaC.setClickable(false);
				alinhaD.setClickable(false);
				
				publico.setClickable(false);
				phone.setClickable(false);
				fifty.setClickable(false);
				
				if(hasSound){
				MediaPlayer mplayerC = MediaPlayer.create(QuestionActivity.this, R.raw.c);
				mplayerC.start();
				mplayerC.setOnCompletionListener(releasePlayer);
				}

				handler.postDelayed(new Runnable(){
					public void run(){

						//alinha certa
						if( answers.get(2).getIsTheRightAnswer()==true ){
							if(hasSound){
							MediaPlayer mpcorrect = MediaPlayer.create(QuestionActivity.this, R.raw.right);
							mpcorrect.start();
							mpcorrect.setOnCompletionListener(releasePlayer);
							}
							alinhaC.setBackgroundResource(R.drawable.green_bar);

							handler.postDelayed(new Runnable(){
								public void run() {

									// For example, q = 9 stores "200 BIOS" and 200 and moves
									// "numquestion" to 10.
									int q = preferences.getInt("numquestion",  0);					
									
									edit.putString("totalScore", listPontos.get(q));
									edit.putInt("totalScoreInt", listPontosInt.get(q));
									edit.putString("pontos", listPontos.get(q));
									edit.commit();
									
									question.setAnsweredStatus(1);
									db.changeStatusQuestion(question);

									answers.get(2).setAnsweredStatus(1);
									db.changeStatusAnswer(answers.get(2));

									edit.putInt("numquestion", q+1);					
									edit.commit();

									Intent intent = new Intent(QuestionActivity.this, Score.class);
									startActivity(intent);	
									QuestionActivity.this.finish();
								}
							}, 1000);	
						}else{
							if(hasSound){
							MediaPlayer mperror = MediaPlayer.create(QuestionActivity.this, R.raw.wrong);
							mperror.start();
							mperror.setOnCompletionListener(releasePlayer);
							}
							
							handler.postDelayed(new Runnable(){
								public void run() {

									//alinha verde
									if( answers.get(0).getIsTheRightAnswer()==true ){
										alinhaA.setBackgroundResource(R.drawable.green_bar);
									}

									if( answers.get(1).getIsTheRightAnswer()==true ){
										alinhaB.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(2).getIsTheRightAnswer()==true ){
										alinhaC.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(3).getIsTheRightAnswer()==true ){
										alinhaD.setBackgroundResource(R.drawable.green_bar);
									}

									// Runs 4000 ms after the wrong pick was judged, which is 6500
									// ms after the click.
									handler.postDelayed(new Runnable(){
										public void run() {
											
											int q = preferences.getInt("numquestion",  0);	
												if(q==0){
													edit.putInt("totalScoreInt", 0);
													edit.commit();
													Intent intent = new Intent(QuestionActivity.this, Lost.class);
													startActivity(intent);	
													QuestionActivity.this.finish();
												}else{
												if (listPontosInt.get(q-1)<50) {
													
													Intent intent = new Intent(QuestionActivity.this, Lost.class);
													edit.putInt("totalScoreInt", 0);
													edit.commit();
													startActivity(intent);	
													QuestionActivity.this.finish();
												
												}else{
													if(listPontosInt.get(q-1)>=50 && listPontosInt.get(q-1)<200){		
														//garante 50 BIOS
														edit.putString("totalScoreString", listPontos.get(q-1));
														edit.putInt("totalScoreInt", listPontosInt.get(4));
													}
													if(listPontosInt.get(q-1)>=200){													 		  
														//garante 200 BIOS
														edit.putString("totalScoreString", listPontos.get(q-1));
														edit.putInt("totalScoreInt", listPontosInt.get(9));
													}
													edit.commit();
													Intent intent = new Intent(QuestionActivity.this, ScoreLost.class);
													startActivity(intent);
													QuestionActivity.this.finish();
												}
											}
											if(preferences.getString("colaborador", "").equals("false")){
												BO.endGame(preferences.getString("USER_ID", ""), 
														preferences.getInt("totalScoreInt", 0), 
														db.getQuestionsIdByStatus(1), 
														db.getQuestionsIdByStatus(0).get(0), 
														"10009", 
														db.getAnswersIds());
											}
										}	
									}, 2000);
								}
							}, 2000);

							// Runs before the delayed steps, as for line A.
							alinhaC.setBackgroundResource(R.drawable.red_bar);

							question.setAnsweredStatus(0);
							db.changeStatusQuestion(question);

							answers.get(2).setAnsweredStatus(1);
							db.changeStatusAnswer(answers.get(2));
						}
					}	
				}, 2500);

			}
		});



		// ---------------------------- **Alinha D** -----------------------------------
		alinhaD.setOnClickListener(new OnClickListener() {
			// Same timed chain for line D and answer index 3.
			public void onClick(View v) {
				
				final Editor edit = preferences.edit();
				edit.putBoolean("firsttime", false);
				edit.commit();
				
				alinhaD.setBackgroundResource(R.drawable.btlogin);
				alinhaA.setClickable(false);
				alinhaB.setClickable(false);
				alinhaC.setClickable(false);
				alinhaD.setClickable(false);
				
				publico.setClickable(false);
				phone.setClickable(false);
				fifty.setClickable(false);
				
				if(hasSound){
				MediaPlayer mplayerD = MediaPlayer.create(QuestionActivity.this, R.raw.d);
				mplayerD.start();
				mplayerD.setOnCompletionListener(releasePlayer);
				}

				handler.postDelayed(new Runnable(){
					public void run(){

						//alinha certa
						if( answers.get(3).getIsTheRightAnswer()==true ){

							if(hasSound){
							MediaPlayer mpcorrect = MediaPlayer.create(QuestionActivity.this, R.raw.right);
							mpcorrect.start();
							mpcorrect.setOnCompletionListener(releasePlayer);
							}
							alinhaD.setBackgroundResource(R.drawable.green_bar);

							handler.postDelayed(new Runnable(){
								public void run() {

									// The prize comes from the ladder at the stored count, not
									// from anything on this screen.
									int q = preferences.getInt("numquestion",  0);					
									
									edit.putString("totalScore", listPontos.get(q));
									edit.putInt("totalScoreInt", listPontosInt.get(q));
									edit.putString("pontos", listPontos.get(q));
									edit.commit();
									
									question.setAnsweredStatus(1);
									db.changeStatusQuestion(question);

									answers.get(3).setAnsweredStatus(1);
									db.changeStatusAnswer(answers.get(3));

									edit.putInt("numquestion", q+1);					
									edit.commit();
									Intent intent = new Intent(QuestionActivity.this, Score.class);
									startActivity(intent);	
									QuestionActivity.this.finish();

								}
							}, 1000);	
						}else{
							if(hasSound){
							MediaPlayer mperror = MediaPlayer.create(QuestionActivity.this, R.raw.wrong);
							mperror.start();
							mperror.setOnCompletionListener(releasePlayer);
							}

							handler.postDelayed(new Runnable(){
								public void run() {

									//alinha verde
									if( answers.get(0).getIsTheRightAnswer()==true ){
										alinhaA.setBackgroundResource(R.drawable.green_bar);
									}

									if( answers.get(1).getIsTheRightAnswer()==true ){
										alinhaB.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(2).getIsTheRightAnswer()==true ){
										alinhaC.setBackgroundResource(R.drawable.green_bar);
									}
									if( answers.get(3).getIsTheRightAnswer()==true ){
										alinhaD.setBackgroundResource(R.drawable.green_bar);
									}

									// Same floor rule as the other lines. The back-office report
									// below runs after whichever end screen was started.
									handler.postDelayed(new Runnable(){
										public void run() {
											
											int q = preferences.getInt("numquestion",  0);
											if(q==0){
												edit.putInt("totalScoreInt", 0);
												edit.commit();
												Intent intent = new Intent(QuestionActivity.this, Lost.class);										
												startActivity(intent);	
												QuestionActivity.this.finish();
											}else{
											
											if (listPontosInt.get(q-1)<50) {
												
												Intent intent = new Intent(QuestionActivity.this, Lost.class);
												edit.putInt("totalScoreInt", 0);
												edit.commit();
												startActivity(intent);	
												QuestionActivity.this.finish();
											
											}else{
												if(listPontosInt.get(q-1)>=50 && listPontosInt.get(q-1)<200){		
													//garante 50 BIOS
													edit.putString("totalScoreString", listPontos.get(q-1));
													edit.putInt("totalScoreInt", listPontosInt.get(4));
												}
												if(listPontosInt.get(q-1)>=200){													 		  
													//garante 200 BIOS
													edit.putString("totalScoreString", listPontos.get(q-1));
													edit.putInt("totalScoreInt", listPontosInt.get(9));
												}
												edit.commit();
												Intent intent = new Intent(QuestionActivity.this, ScoreLost.class);
												startActivity(intent);
												QuestionActivity.this.finish();
											}
											}
											
											
											if(preferences.getString("colaborador", "").equals("false")){
												BO.endGame(preferences.getString("USER_ID", ""), 
														preferences.getInt("totalScoreInt", 0), 
														db.getQuestionsIdByStatus(1), 
														db.getQuestionsIdByStatus(0).get(0), 
														"10009", 
														db.getAnswersIds());
											}
										}	
									}, 2000);
								}
							}, 2000);


							// Runs before the delayed steps, as for line A.
							alinhaD.setBackgroundResource(R.drawable.red_bar);

							question.setAnsweredStatus(0);
							db.changeStatusQuestion(question);

							answers.get(3).setAnsweredStatus(1);
							db.changeStatusAnswer(answers.get(3));
						}
					}	
				}, 2500);

			}
		});	

	}

	/**
	 * Fades two randomly chosen wrong lines and sets their flags to 2. It acts on the first line
	 * flagged 1, checked in A to D order, and does nothing when no flag is 1.
	 */
	public void eliminaduas(){
		final LinearLayout alinhaA=(LinearLayout) findViewById(R.id.line1);

		final LinearLayout alinhaB=(LinearLayout) findViewById(R.id.line2);
		final LinearLayout alinhaC=(LinearLayout) findViewById(R.id.line3);
		final LinearLayout alinhaD=(LinearLayout) findViewById(R.id.line4);

		// Like showquestion, this first clears any coloured background from the four bars.
		alinhaA.setBackgroundResource(R.drawable.blue_bar);
		alinhaB.setBackgroundResource(R.drawable.blue_bar);
		alinhaC.setBackgroundResource(R.drawable.blue_bar);
		alinhaD.setBackgroundResource(R.drawable.blue_bar);

		// A 2000 ms fade down to 0.4 alpha that stays in place after it ends, so removed lines
		// remain visibly dimmed.
		AlphaAnimation alfa2 = new AlphaAnimation(1.0f, 0.4f);
		alfa2.setDuration(2000);
		alfa2.setFillAfter(true); // Tell it to persist after the animation ends

		// A new Random on each call; the help can be used only once per game anyway.
		Random r = new Random();


		if(flagA == 1){
			// Candidates are the three lines other than the right one, so the right line can never
			// be removed.
			ArrayList<String> aleatorio = new ArrayList<String>();
			aleatorio.add("alinhaB");
			aleatorio.add("alinhaC");
			aleatorio.add("alinhaD");

			// Removing the first pick before drawing the second ensures the two removed lines
			// differ, with each pair of wrong lines equally likely.
			String des1 = aleatorio.get(r.nextInt(aleatorio.size()));
			aleatorio.remove(des1);
			String des2 = aleatorio.get(r.nextInt(aleatorio.size()));
			// The name checks below cover all four lines for every branch; only the names in the
			// candidate list can match.
			if (des1.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des1.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des1.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des1.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}

			if (des2.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des2.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des2.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des2.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}
		}else if(flagB==1){
			// Same selection when B is right: A, C and D are the candidates.
			ArrayList<String> aleatorio = new ArrayList<String>();
			aleatorio.add("alinhaA");
			aleatorio.add("alinhaC");
			aleatorio.add("alinhaD");

			String des1 = aleatorio.get(r.nextInt(aleatorio.size()));
			aleatorio.remove(des1);
			String des2 = aleatorio.get(r.nextInt(aleatorio.size()));
			if (des1.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des1.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des1.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des1.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}

			if (des2.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des2.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des2.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des2.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}
		}else if(flagC==1){
			// For example, when C is right the list is [B, A, D]. nextInt(3) = 2 removes D,
			// leaving [B, A], and nextInt(2) = 0 removes B, so only A and C stay clickable.
			ArrayList<String> aleatorio = new ArrayList<String>();
			aleatorio.add("alinhaB");
			aleatorio.add("alinhaA");
			aleatorio.add("alinhaD");

			String des1 = aleatorio.get(r.nextInt(aleatorio.size()));
			aleatorio.remove(des1);
			String des2 = aleatorio.get(r.nextInt(aleatorio.size()));
			if (des1.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des1.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des1.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des1.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}

			if (des2.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des2.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des2.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des2.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}

		}else if(flagD==1){
			// Same selection when D is right: B, C and A are the candidates.
			ArrayList<String> aleatorio = new ArrayList<String>();
			aleatorio.add("alinhaB");
			aleatorio.add("alinhaC");
			aleatorio.add("alinhaA");

			String des1 = aleatorio.get(r.nextInt(aleatorio.size()));
			aleatorio.remove(des1);
			String des2 = aleatorio.get(r.nextInt(aleatorio.size()));
			if (des1.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des1.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des1.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des1.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}

			if (des2.equals("alinhaA")) {
				alinhaA.setClickable(false);
				alinhaA.startAnimation(alfa2);
				flagA = 2;
			}
			if (des2.equals("alinhaB")) {
				alinhaB.setClickable(false);
				alinhaB.startAnimation(alfa2);
				flagB = 2;
			}
			if (des2.equals("alinhaC")) {
				alinhaC.setClickable(false);
				alinhaC.startAnimation(alfa2);
				flagC = 2;
			}
			if (des2.equals("alinhaD")) {
				alinhaD.setClickable(false);
				alinhaD.startAnimation(alfa2);
				flagD = 2;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the saved setting each time the screen returns, for example from the audience or
		// phone screen, and sets the icon to match.
		hasSound = preferences.getBoolean(getString(R.string.hasSound), true);
		if(!hasSound){
			sound_bt.setBackgroundResource(R.drawable.iconsom2);
		}
		else{
			sound_bt.setBackgroundResource(R.drawable.iconsom1);
		}
	}

	@Override
	protected void onPause() {
		// Saves the in-memory sound setting, so the toggle carries over to later screens and the
		// next question.
		Editor edit = preferences.edit();
		edit.putBoolean(getString(R.string.hasSound), hasSound);
		edit.commit();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the exit button instead of closing at once.
		exit();
	}

	@Override
	protected void onDestroy() {
		// Releases the intro player whether it played, was stopped or never started.
		mediaPlayerinicio.release();
		super.onDestroy();
	}
	
	/**
	 * Creates the back-office client with empty callbacks, so every response and error is ignored.
	 */
	private void backOfficeRequests() {
		BO = new BackOffice(QuestionActivity.this) {
			
			@Override
			protected void onTokenResponse() {
			}
			
			@Override
			protected void onRequestResponsePharmacy(JSONArray response) {
			}
			
			@Override
			protected void onRequestResponse(JSONObject response) {
			}
			
			@Override
			protected void onRequestResponse(JSONArray response) {
			}
			
			@Override
			protected void onRequestResponse(String response) {
			}
			
			@Override
			protected void onRequestResponse() {
			}
			
			@Override
			protected void getError(String message) {
			}
		};
		// Called in onCreate, so it is issued before any answer can lead to endGame.
		BO.getToken();
	}

}
