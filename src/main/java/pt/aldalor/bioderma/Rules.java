/*
 * Shows the game's rules as HTML in a WebView, fetched from the back office. With a connection,
 * onCreate builds the BackOffice callbacks and then requests a token; the token reply requests the
 * rules, and fillWebView parses the string reply and loads it. Without a connection, or on any
 * request or parse failure, a dialog is shown whose OK button closes the screen.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class Rules extends Activity {

	ConnectionDetector connection;
	private BackOffice BO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);

		TextView headerText = (TextView) findViewById(R.id.headerText);
		headerText.setVisibility(View.VISIBLE);
		headerText.setText("REGRAS");

		connection = new ConnectionDetector(getApplicationContext());
		((ImageView) findViewById(R.id.goBack_bt))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		if (connection.isConnectingToInternet()) {
			// The callbacks must be built before getToken, which is called through BO.
			backOfficeRequests();
			BO.getToken();
		} else {
			CustomDialog dialog = new CustomDialog(this, getString(R.string.seminternet));
			dialog.setNeutralButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
			dialog.show();
		}
	}

	private void backOfficeRequests() {
		BO = new BackOffice(this) {

			@Override
			protected void onTokenResponse() {
				// Only the string reply is handled; every other reply type is ignored.
				BO.getRules();
			}

			@Override
			protected void onRequestResponse(String result) {
				try {
					fillWebView(result);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that isn't the expected JSON takes the same failure path as a
					// request error.
					getError("getRules");
				}
			}

			@Override
			protected void onRequestResponse(JSONArray array) {
				//nothing
			}

			@Override
			protected void onRequestResponse(JSONObject object) {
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
				CustomDialog dialog = new CustomDialog(Rules.this, getString(R.string.failed));
				dialog.setNeutralButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						});
				dialog.show();
			}
		};
	}


	/**
	 * The reply is expected to be a JSON object whose "regras" field holds HTML. If parsing fails,
	 * the caller shows the failure dialog instead.
	 */
	private void fillWebView(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		String regras = object.getString("regras");

		WebView webView = (WebView) findViewById(R.id.webview_rules);
		webView.getSettings().setJavaScriptEnabled(true);
		// The transparent background lets the activity's own background show behind the rules
		// text.
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Loaded as is: loadData would read '#' and '%' in the HTML as URL syntax.
		webView.loadDataWithBaseURL(null, regras, "text/html", "UTF-8", null);
	}
}
