/*
 * Lists the prize ranges fetched from the back office. onCreate checks connectivity and requests a
 * token, and the BackOffice subclass chains onTokenResponse into getGamas. The resulting JSONArray
 * is parsed into RowPrize rows, sorted by order value and shown through CustomListAdapter. Tapping
 * a row opens ChoosePrizeDetail with the range id, colour and background drawable, and the list
 * stays disabled until onResume so repeated taps cannot open several screens. With no connection,
 * or on an error, a dialog sends the user back to MainActivity. The static instance lets
 * PrizeChoosed finish this screen later.
 */
package pt.aldalor.bioderma.prize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.RowPrize;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class ChoosePrize extends Activity {
	/**
	 * Parsed rows after sorting; the item click listener indexes this list by position, so it must
	 * stay in the same order as the adapter's data.
	 */
	List<RowPrize> rowPrize;
	ConnectionDetector connection;
	ListView lv;
	private BackOffice BO;
	private TransparentProgressDialog progress;

	/**
	 * Set in onCreate and not cleared here; PrizeChoosed reads it through getInstance to finish
	 * this screen.
	 */
	private static ChoosePrize prize;

	public static ChoosePrize getInstance() {
		return prize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_prize);
		
		prize = this;
		lv = (ListView) findViewById(R.id.lista);

		((ImageView) findViewById(R.id.goBack_bt))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		
		TextView headerText = (TextView) findViewById(R.id.headerText);
		headerText.setVisibility(View.VISIBLE);
		headerText.setText("ESCOLHA A GAMA DO SEU PR\u00C9MIO");
		// verify internet connection
		connection = new ConnectionDetector(this.getApplicationContext());
		// BO has to exist before getToken is called, because its onTokenResponse callback starts
		// the ranges request.
		backOfficeRequests();

		if (connection.isConnectingToInternet()) {
			BO.getToken();

			// The spinner cannot be dismissed by the user; it is closed only in the JSONArray
			// response or in getError.
			progress = new TransparentProgressDialog(this, R.drawable.spinner);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		else {
			final CustomDialog customDialog = new CustomDialog(this,
					getString(R.string.seminternet));
			customDialog.setCustomListenerNeutral(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							Intent i = new Intent(ChoosePrize.this,
									MainActivity.class);
							startActivity(i);
							ChoosePrize.this.finish();
						}
					});
			customDialog.show();
		}
	}

	// initializing child to recieve notifications from backoffice
	private void backOfficeRequests() {
		BO = new BackOffice(this) {

			@Override
			protected void onTokenResponse() {
				// Only the token, JSONArray and error callbacks act on this screen; the other
				// overrides are left empty.
				BO.getGamas();

			}

			@Override
			protected void onRequestResponse(JSONArray response) {
				// The null check and reset mean the spinner is dismissed at most once across the
				// success and error paths.
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				fillGama(response);
			}

			@Override
			protected void onRequestResponsePharmacy(JSONArray response) {
			}

			@Override
			protected void onRequestResponse(String response) {
			}

			@Override
			protected void onRequestResponse(JSONObject response) {
			}

			@Override
			protected void getError(String error) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}

				final CustomDialog customDialog = new CustomDialog(
						ChoosePrize.this, ChoosePrize.this.getString(R.string.failed));
				customDialog.setCustomListenerNeutral(ChoosePrize.this.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								arg0.dismiss();
								Intent i = new Intent(ChoosePrize.this,
										MainActivity.class);
								startActivity(i);
								ChoosePrize.this.finish();

							}
						});
				customDialog.show();
			}

			@Override
			protected void onRequestResponse() {
			}
		};

	}

	/**
	 * A JSONException on any element, such as a missing key, abandons the whole list: the method
	 * returns before an adapter or click listener is set.
	 */
	private void fillGama(JSONArray response) {

		rowPrize = new ArrayList<RowPrize>();

		try {
			// Parsing json array response
			// loop through each json object

			for (int i = 0; i < response.length(); i++) {
				JSONObject obj = response.getJSONObject(i);

				String title = obj.getString("name");
				String subtitle = obj.getString("description");
				int id = obj.getInt("idGama");
				String orderString = obj.getString("orderValue");
				String colorString = obj.getString("color");
				// "null" or empty order strings become -1, so those rows sort ahead of numbered
				// ones; for example "2", "null", "1" become 2, -1, 1 and are shown in the order
				// -1, 1, 2.
				int orderValue = -1;
				if (orderString != null
						&& !orderString.equals("null")
						&& (!orderString.equals("")))
					orderValue = Integer.parseInt(orderString);

				RowPrize row = new RowPrize(subtitle, title, colorString, id,
						orderValue);
				rowPrize.add(row);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The subtraction comparator sorts by ascending order value.
		Collections.sort(rowPrize, (one, two) -> one.getOrderValue() - two.getOrderValue());
		lv.setAdapter(new CustomListAdapter(this, rowPrize));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				// Disabled so a second tap cannot start another detail screen before this one is
				// back in front; onResume re-enables it.
				lv.setEnabled(false);
				Intent intent;
				intent = new Intent(ChoosePrize.this, ChoosePrizeDetail.class);
				RowPrize selectedRow = rowPrize.get(pos);
				intent.putExtra("gama", selectedRow.getId());
				intent.putExtra("color", selectedRow.getColor());
				// The range id is mapped to a background drawable here, so ChoosePrizeDetail
				// receives a resource id rather than the range id.
				intent.putExtra("background", chooseBackground(selectedRow.getId()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate has assigned lv, and re-enables the list after returning from
		// ChoosePrizeDetail.
		lv.setEnabled(true);
	}

	private class CustomListAdapter extends ArrayAdapter<RowPrize> {
		private Context context;
		private List<RowPrize> itemPrize;

		public CustomListAdapter(Context context, List<RowPrize> itemsArray) {
			super(context, R.layout.custom_listview2, itemsArray);

			this.context = context;
			this.itemPrize = itemsArray;
		}

		/**
		 * Reuses convertView when the list supplies one, so every view field is set again for the
		 * current row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowPrize rowPrize = itemPrize.get(position);

			View result = convertView;

			if (result == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				result = inflater.inflate(R.layout.custom_listview2, null);

			}

			ImageView imageView = (ImageView) result.findViewById(R.id.image);

			String colorString = rowPrize.getColor();

			// mutate gives this view its own drawable state, so tinting one row does not recolour
			// other rows that share the same drawable.
			GradientDrawable bgShape = (GradientDrawable) imageView
					.getDrawable().mutate();

			// The colour string is expected as hex without '#'; for example "FF0000" becomes
			// "#FF0000".
			bgShape.setColor(Color.parseColor("#" + colorString));

			TextView textTitle = (TextView) result.findViewById(R.id.title);

			TextView textSubtitle = (TextView) result
					.findViewById(R.id.subtitle);

			textTitle.setText(rowPrize.getTitle());
			// The subtitle is hidden when the description is null, empty, or the literal text
			// "null" that getString returns for a JSON null.
			if (rowPrize.getDesc() != null
					&& (!rowPrize.getDesc().equalsIgnoreCase(""))
					&& (!rowPrize.getDesc().equalsIgnoreCase("null"))) {
				textSubtitle.setVisibility(View.VISIBLE);
				textSubtitle.setText(rowPrize.getDesc());
			} else
				textSubtitle.setVisibility(View.GONE);

			return result;
		}

	}

	/**
	 * Range ids without a listed drawable return -1.
	 */
	private int chooseBackground(int id){

		if(id==4)
			return R.drawable.bgsensibio;
		if(id==5)
			return R.drawable.bgsebium;
		if(id==6)
			return R.drawable.bgatoderm;
		if(id==7)
			return R.drawable.bgwo;
		if(id==8)
			return R.drawable.bgcicabio;
		if(id==9)
			return R.drawable.bgnode;
		if(id==10)
			return R.drawable.bgphotoderm;
		if(id==12)
			return R.drawable.bgabcderm;
		if(id==13)
			return R.drawable.bghydrabio;

		else
			return -1;
	}


}
