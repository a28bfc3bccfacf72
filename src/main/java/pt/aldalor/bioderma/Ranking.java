/*
 * Shows the game's ranking screen with two tabs: a full ranking list fetched from the back office,
 * and a per-month history of the current user's results cached in a local database. The BackOffice
 * subclass built in backOfficeRequests carries control: getToken leads to onTokenResponse, which
 * requests the ranking, and the JSONArray reply goes to fillTotalScore, which builds rowItems and
 * installs the list adapter. Search and the go-to-user button both work on rowItems, so they have
 * nothing to show until that reply arrives. The history tab fetches only months missing from
 * userRankingMap, stores them through DBHelper, then reloads the map and redraws the list. The
 * progress field is one spinner shared by all these requests and is set to null once dismissed.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;

import java.text.Collator;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.CustomListViewAdapterUser;
import pt.aldalor.bioderma.customs.HistoryAdapter;
import pt.aldalor.bioderma.customs.RowItemUser;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.database.UserRanking;
import pt.aldalor.bioderma.services.BackOffice;

public class Ranking extends Activity {

	private DBHelper dbHelper;
	/**
	 * Cached monthly rankings keyed by the Date parsed from the server's month string; the history
	 * tab compares these keys against the server's month list to decide what still needs fetching.
	 */
	private Map<Date, UserRanking> userRankingMap;
	private SharedPreferences preferences;

	ConnectionDetector connection;
	private BackOffice BO;
	private TransparentProgressDialog progress;
	/**
	 * Full ranking in server order, replaced by each fillTotalScore call; search filters it and
	 * setupGoToUser scans it for the current user's row.
	 */
	List<RowItemUser> rowItems = new ArrayList<>();
	private View go_to_top;
	private View go_to_user;
	private View search;
	/**
	 * Set true once setupGoToUser finds the user in the ranking and never reset here; the ranking
	 * tab uses it to decide whether to bring back the go-to-user button that the history tab hid.
	 */
	private boolean isGoToUserVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		dbHelper = new DBHelper(this);
		preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);
		userRankingMap = dbHelper.getUserRankings();
		TextView headerText = (TextView) findViewById(R.id.headerText);
		headerText.setVisibility(View.VISIBLE);
		headerText.setText("RANKING");

		go_to_top = findViewById(R.id.go_to_top);
		go_to_user = findViewById(R.id.go_to_user);
		search = findViewById(R.id.search);
		connection = new ConnectionDetector(getApplicationContext());
        final ImageView goBackButton = (ImageView) findViewById(R.id.goBack_bt);
		final LinearLayout premioBt = (LinearLayout) findViewById(R.id.premio_bt);
		final LinearLayout historyBt = (LinearLayout) findViewById(R.id.history_bt);
		final TextView textouser = (TextView) premioBt.findViewById(R.id.utilizador);
		final TextView textoHistory = (TextView) historyBt.findViewById(R.id.history);

		// BO must exist before any getToken call below, since the connectivity branch and the tab
		// listeners all go through it.
		backOfficeRequests();

		setupSearch();

		// Offline, no tab listeners are attached and the only way forward is the dialog that
		// closes the screen.
		if (connection.isConnectingToInternet()) {
			BO.getToken();
			premioBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textouser.setTextColor(getResources().getColor(R.color.white));
					textoHistory.setTextColor(getResources().getColor(R.color.gray));
					textouser.setBackgroundResource(R.drawable.bt_3_on);
					textoHistory.setBackgroundResource(R.drawable.bt_3_off);

					go_to_top.setVisibility(View.VISIBLE);
					if(isGoToUserVisible) {
						go_to_user.setVisibility(View.VISIBLE);
					}
					search.setVisibility(View.VISIBLE);
					// Requests the token again, which reloads the whole ranking and rebuilds
					// rowItems rather than reusing the list already held.
					BO.getToken();

				}
			});
			historyBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textoHistory.setTextColor(getResources().getColor(R.color.white));
					textouser.setTextColor(getResources().getColor(R.color.gray));
					textoHistory.setBackgroundResource(R.drawable.bt_3_on);
					textouser.setBackgroundResource(R.drawable.bt_3_off);

					progress = new TransparentProgressDialog(Ranking.this, R.drawable.spinner);
					progress.setCancelable(false);
					progress.setCanceledOnTouchOutside(false);
					progress.show();

					// The reply is either the string "error" or a JSONArray of month strings for
					// which the user has results.
					BO.getMonthsUserPlayed(preferences.getString("USER_ID", ""), new Response.Listener<Object>() {
						@Override
						public void onResponse(final Object response) {
							if (response.equals("error")) {
								if (!isFinishing()) {
									if (progress != null) {
										progress.dismiss();
										progress = null;
									}

									CustomDialog dialog = new CustomDialog(Ranking.this, getString(R.string.failed));
									dialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();

											// On failure the tab highlight returns to the ranking
											// button; the list below is left as it was.
											textouser.setTextColor(getResources().getColor(R.color.white));
											textoHistory.setTextColor(getResources().getColor(R.color.gray));
											textouser.setBackgroundResource(R.drawable.bt_3_on);
											textoHistory.setBackgroundResource(R.drawable.bt_3_off);
										}
									});
									dialog.show();
								}
							} else {
								if (!isFinishing()) {
									// The ranking-only controls are hidden while history is shown;
									// the ranking tab's listener makes them visible again.
									go_to_top.setVisibility(View.GONE);
									go_to_user.setVisibility(View.GONE);
									search.setVisibility(View.GONE);
									final JSONArray array = (JSONArray) response;
									// Months that fail to parse with this pattern are dropped;
									// because cached keys come from the same parse, containsKey
									// can match dates already stored.
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale("pt", "PT"));
									Log.e("Contas", array.length() + " userkeyset " + userRankingMap.keySet().size() + " dif " + (array.length() - userRankingMap.keySet().size()));

									// Fetching happens only when the server lists more months than
									// are cached. Example: 5 months from the server and 3 cached
									// give a counter of 2; each reply for a missing month
									// decrements it, and the second reply reloads the map from the
									// database and shows the list.
									if (array.length() - userRankingMap.keySet().size() > 0) {
										final AtomicInteger countOfDatesMissing = new AtomicInteger(array.length() - userRankingMap.keySet().size());
										for (int i = 0; i < array.length(); i++) {
											try {
												final String dateObj = array.getString(i);
												Date date = df.parse(dateObj);

												// Months already cached are skipped and do not touch
												// the counter.
												if (!userRankingMap.containsKey(date)) {

													BO.getRankingUserDate(preferences.getString("USER_ID", ""), dateObj, new Response.Listener<Object>() {
														@Override
														public void onResponse(Object response) {
															if (!isFinishing()) {
																// An "error" reply stores nothing for that month but
																// still counts toward completion below.
																if (!response.equals("error")) {
																	try {
																		dbHelper.insertItemUserRank(dateObj, ((JSONObject) response).getInt("rank"), ((JSONObject) response).getInt("points"), ((JSONObject) response).getInt("games"), ((JSONObject) response).getBoolean("premio"));
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}

																// Replies may arrive in any order; the AtomicInteger
																// makes whichever one is last the one that refreshes
																// the list.
																if (countOfDatesMissing.decrementAndGet() == 0) {
																	userRankingMap = dbHelper.getUserRankings();
																	showHistoryList();
																}
															}
														}
													});
												}
											} catch (JSONException | ParseException e) {
												e.printStackTrace();
												// A month that can't be read is not waited for
												if (countOfDatesMissing.decrementAndGet() == 0) {
													userRankingMap = dbHelper.getUserRankings();
													showHistoryList();
												}
											}
										}
									} else {
										// Nothing to fetch, so the cached map is shown directly,
										// which also dismisses the spinner.
										showHistoryList();
									}
								}
							}
						}
					});
				}
			});
		}
        else {
			CustomDialog dialog = new CustomDialog(this, getString(R.string.seminternet));
			dialog.setNeutralButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			dialog.show();
		}

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
	}

	/**
	 * Shows the cached monthly results in the reverse of the order the map returns them, using the
	 * history row layout. Clearing the item click listener keeps history rows from starting the
	 * per-user games request that setListAdapter wires up. It also dismisses the spinner the
	 * history request started.
	 */
	private void showHistoryList(){
		ListView listView = (ListView) findViewById(R.id.listView);

		List<UserRanking> userRankings = new ArrayList<>(userRankingMap.values());
		Collections.reverse(userRankings);

		View emptyView = findViewById(R.id.empty_view);
		if (userRankings.isEmpty())
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);

		listView.setAdapter(new HistoryAdapter(this, R.layout.custom_ranking_history_row, userRankings));
		listView.setOnItemClickListener(null);

		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Wires the two search toggles and the keyboard search action. Closing search from either
	 * button clears the text, hides the keyboard, and restores the full rowItems list and the
	 * go-to-user target.
	 */
	private void setupSearch() {
		final EditText searchEdit = (EditText) findViewById(R.id.searchEdit);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		final View topBarOneBt = findViewById(R.id.top_bar_one_bt);
		final View topBarTwoBts = findViewById(R.id.top_bar_two_bts);

		findViewById(R.id.search_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topBarOneBt.setVisibility(View.GONE);
				topBarTwoBts.setVisibility(View.VISIBLE);
				searchEdit.setText("");
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				setupGoToUser();
				setListAdapter(rowItems);
			}
		});

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button toggles: if the search bar is hidden it opens it with the
				// keyboard, otherwise it closes it the same way search_2 does.
				if (topBarOneBt.getVisibility() == View.GONE) {
					topBarOneBt.setVisibility(View.VISIBLE);
					topBarTwoBts.setVisibility(View.GONE);
					searchEdit.requestFocus();
					imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
				} else {
					topBarOneBt.setVisibility(View.GONE);
					topBarTwoBts.setVisibility(View.VISIBLE);
					searchEdit.setText("");
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					setupGoToUser();
					setListAdapter(rowItems);
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					Collator.getInstance().setStrength(Collator.PRIMARY);
					List<RowItemUser> filteredList = new ArrayList<>();
					// Index of the user's row within filteredList, not rowItems, so the go-to-user
					// button scrolls to the right row of the filtered list.
					int userPosition = -1;
					boolean userFound = false;
					for (RowItemUser rowItemUser : rowItems) {
						// Matching is a case-sensitive substring test after accents are stripped
						// from both sides, so "Jose" finds "José". rowItems stays empty until
						// fillTotalScore fills it.
						if (removeDiacriticalMarks(rowItemUser.getDesc()).contains(removeDiacriticalMarks(searchEdit.getText().toString()))) {
							filteredList.add(rowItemUser);

							if (rowItemUser.getid().equals(getSharedPreferences("BIODERMA", MODE_PRIVATE).getString("USER_ID", "-1"))) {
								userPosition = filteredList.size() - 1;
								userFound = true;
							}
						}
					}

					// While filtered, go_to_user gets a listener pointing into the filtered list;
					// closing search calls setupGoToUser to point it back at rowItems.
					if (userFound) {
						final View goToUserView = findViewById(R.id.go_to_user);
						goToUserView.setVisibility(View.VISIBLE);

						final int finalUserPosition = userPosition;
						goToUserView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((ListView) findViewById(R.id.listView)).setSelection(finalUserPosition);
							}
						});
					} else {
						findViewById(R.id.go_to_user).setVisibility(View.GONE);
					}

					// An empty match list is replaced by a single placeholder row with id "-1" and
					// rank 0.
					if (filteredList.isEmpty())
						filteredList.add(new RowItemUser("-1", "Sem Resultados", "", 0, false));

					setListAdapter(filteredList);
					// Returning true consumes the search action; any other editor action falls
					// through to default handling.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, and the regex deletes
	 * the marks: "José" becomes "Jose" followed by a combining acute accent, which is then
	 * removed, leaving "Jose".
	 */
	public static String removeDiacriticalMarks(String string) {
		return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Creates the BackOffice whose callbacks drive this screen; it sends nothing itself. Only the
	 * token, JSONArray and error callbacks act; object, string, empty and pharmacy replies are
	 * ignored here.
	 */
	private void backOfficeRequests() {
		BO = new BackOffice(this) {

			@Override
			protected void onTokenResponse() {
				// The ranking request is sent before the spinner is created; the spinner is
				// dismissed in the JSONArray reply or in getError.
				BO.getRanking();
				progress = new TransparentProgressDialog(Ranking.this, R.drawable.spinner);
				progress.setCancelable(false);
				progress.setCanceledOnTouchOutside(false);
				progress.show();
			}

			@Override
			protected void onRequestResponse(JSONArray array) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}

				fillTotalScore(array);
			}

			@Override
			protected void onRequestResponse(JSONObject object) {
				//nothing
			}

			@Override
			protected void onRequestResponse(String result) {
				//nothing
			}

			@Override
			protected void onRequestResponse() {
				//nothing
			}

			@Override
			protected void onRequestResponsePharmacy(JSONArray array) {
				//nothing
			}

			@Override
			protected void getError(String error) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}

				// The dialog is skipped when the activity is finishing; otherwise its OK button
				// leaves the screen through onBackPressed.
				if (!isFinishing()) {
					CustomDialog dialog = new CustomDialog(Ranking.this, getString(R.string.failed));
					dialog.setNeutralButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									onBackPressed();
								}
							});
					dialog.show();
				}
			}
		};
	}

	/**
	 * Builds one row per ranking entry from its name, points and id. Rank is the index plus one,
	 * and a row is flagged as a monthly winner when NumberOfMonthlyWinners is set and the index is
	 * below it: with 3 winners, indexes 0 to 2 (ranks 1 to 3) are flagged, and with the default -1
	 * none are. The name passes through upperCaseWords and the score gets a " BIOS" suffix.
	 */
	private void fillTotalScore(final JSONArray array) {
		ListView lv = (ListView) findViewById(R.id.listView);

		rowItems = new ArrayList<>();
		JSONObject jsonObject = null;

		int numberOfMonthlyWinners = getSharedPreferences("BIODERMA", MODE_PRIVATE).getInt("NumberOfMonthlyWinners", -1);
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonObject = array.getJSONObject(i);
				String name = jsonObject.getString("name");
				String score = jsonObject.getString("points");
				String userId = jsonObject.getString("id");
				RowItemUser item = new RowItemUser(userId, upperCaseWords(name), score + " BIOS", i + 1, numberOfMonthlyWinners != -1 && i < numberOfMonthlyWinners);
				rowItems.add(item);

			} catch (JSONException e) {
				// A malformed entry ends the method: the adapter and the go-to-top and go-to-user
				// setup below are skipped, and rowItems keeps only the rows before it.
				e.printStackTrace();
				return;
			}
		}
		setListAdapter(rowItems);

		// Go-to-top scrolls to row 0, the first-ranked entry.
		findViewById(R.id.go_to_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lv.setSelection(0);
			}
		});

		// Must follow the loop, since it scans the rowItems just rebuilt.
		setupGoToUser();
	}

	/**
	 * Finds the first row whose id equals the stored USER_ID, shows go_to_user, aims it at that
	 * index and scrolls the list there at once. If the user isn't in rowItems nothing changes, so
	 * the button keeps whatever visibility and listener it already had.
	 */
	private void setupGoToUser() {
		String userId = getSharedPreferences("BIODERMA", MODE_PRIVATE).getString("USER_ID", "-1");
		Log.i("userid", userId);
		for (int i = 0; i < rowItems.size(); i++) {
			Log.i("a", rowItems.get(i).getDesc() + " " + rowItems.get(i).getid());
			if (rowItems.get(i).getid().equals(userId)) {
				final View goToUserView = findViewById(R.id.go_to_user);
				goToUserView.setVisibility(View.VISIBLE);
				isGoToUserVisible = true;

				final int finalI = i;
				goToUserView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ListView) findViewById(R.id.listView)).setSelection(finalI);
					}
				});

				ListView lv = (ListView) findViewById(R.id.listView);
				lv.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Collapses whitespace runs and trims, then uppercases the first letter of each word and
	 * lowercases the rest, appending one character at a time. j counts characters, and a space
	 * follows the last one of each word; the final trim removes the trailing one. Example: "  joão
	 * SILVA " becomes "joão SILVA", then "João " plus "Silva ", giving "João Silva". A one-letter
	 * word "e" becomes "E ", and an empty string yields "".
	 */
	public static String upperCaseWords(String string) {
		string = string.replaceAll("\\s+", " ").trim();
		String result = "";

		for (String s : string.split(" ")) {
			int j = 0;
			for (char c : s.toCharArray()) {
				result += j++ == 0 ? s.substring(j - 1, j).toUpperCase() + (j == s.length() ? " " : "")
						: j != s.length() ? s.substring(j - 1, j)
						.toLowerCase() : s.substring(j - 1, j)
						.toLowerCase()
						+ " ";
			}
		}
		return result.trim();
	}

	/**
	 * Shows itemUsers in the ranking row layout and hides the empty view. The click listener reads
	 * from the same list it was given, so a tap in a filtered list resolves to the tapped user,
	 * not to the row at that index in rowItems. Each tap opens a spinner and requests that user's
	 * games, and the reply opens showUserGamesDialog.
	 */
	private void setListAdapter(final List<RowItemUser> itemUsers) {
		ListView listView = (ListView) findViewById(R.id.listView);
		CustomListViewAdapterUser adapter = new CustomListViewAdapterUser(this, R.layout.custom_ranking_row, itemUsers);

		findViewById(R.id.empty_view).setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// GET USER POINTS AND GAMES
				progress = new TransparentProgressDialog(Ranking.this, R.drawable.spinner);
				progress.setCancelable(false);
				progress.setCanceledOnTouchOutside(false);
				progress.show();
				BO.getUserGamesList(itemUsers.get(position).getid(), new Response.Listener<Object>() {
					@Override
					public void onResponse(Object response) {
						if (!isFinishing()) {
							if (progress.isShowing())
								progress.dismiss();
							showUserGamesDialog(position, itemUsers, (JSONObject) response);
						}
					}
				});
			}
		});
	}

	/**
	 * A reply containing a "result" key means the user has no games this month, and the dialog
	 * shows only their name with a fixed message. Otherwise the three counts fill a custom layout.
	 * They are read in order, and a missing field stops the reads, so the fields after it stay
	 * "0": with games present but sumPoints absent, games shows its value and both point fields
	 * show "0".
	 */
	private void showUserGamesDialog(int position, List<RowItemUser> itemUsers, JSONObject response) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!response.has("result")) {
			String gamesPlayed = "0";
			String gamesPlayedPoints = "0";
			String lastGamePoints = "0";
			try {
				gamesPlayed = response.getString("games");
				gamesPlayedPoints = response.getString("sumPoints");
				lastGamePoints = response.getString("lastGamePoints");
			} catch (JSONException ignore) {
			}

			View view = getLayoutInflater().inflate(R.layout.user_info_dialog, null);
			builder.setView(view);

			((TextView) view.findViewById(R.id.totalGames)).setText(gamesPlayed);
			((TextView) view.findViewById(R.id.totalGamesPoints)).setText(gamesPlayedPoints);
			((TextView) view.findViewById(R.id.lastGamePoints)).setText(lastGamePoints);
		} else
			builder.setTitle(itemUsers.get(position).getDesc()).setMessage("O utilizador ainda não tem jogos este mês.");

		// The null listener means the button just closes the dialog.
		builder.setPositiveButton("Fechar", null).show();
	}
}
