/*
 * Lists the products of one prize range. onCreate reads the range id, colour and background
 * drawable from the intent extras, tints the top bar, sets the background and requests a token and
 * the range's products from the back office. Each product in the JSONArray response becomes a
 * RowProduto. Its base64 image is decoded and written to the app files directory under a
 * per-product name, which CustomListAdapter1 later reads back to show the thumbnail. Tapping a
 * product opens PrizeDetail with the product id, colour and background. No connection or a request
 * error shows a dialog that simply finishes this screen.
 */
package pt.aldalor.bioderma.prize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.RowProduto;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class ChoosePrizeDetail extends Activity{
		
		List<RowProduto> rowProduto;
		int id;
		ListView lv;
		String color;
		int backgroundId;
		ConnectionDetector connection;
		
		private Context context;
		
		private BackOffice BO;
		private TransparentProgressDialog progress;
		
		/**
		 * Set in onCreate and read by PrizeChoosed through getInstance so it can finish this
		 * screen.
		 */
		private static ChoosePrizeDetail prize;

		public static ChoosePrizeDetail getInstance() {
			return prize;
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_prize_detail);
		
		// The application context is used by saveImageBytes to reach the files directory.
		context = this.getApplicationContext();
		prize = this;
		

		((TextView)findViewById(R.id.headerText)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.headerText)).setText("ESCOLHA O SEU PRODUTO");
		
		Bundle bundle = getIntent().getExtras();
		// These extras are the ones ChoosePrize puts on the intent; color is hex without '#', so
		// "#" is prepended before parsing.
		id = bundle.getInt("gama");
		color = bundle.getString("color");
		backgroundId = bundle.getInt("background");
		((LinearLayout)findViewById(R.id.topBar)).setBackgroundColor(Color.parseColor("#"+color));
		((ImageView)findViewById(R.id.backgroundImage)).setImageResource(backgroundId);

		lv = (ListView) findViewById(R.id.lista);
		
		// verify internet connection
				connection = new ConnectionDetector(this.getApplicationContext());
				backOfficeRequests();
				
				if (connection.isConnectingToInternet())
		        {
					BO.getToken();
					
					progress = new TransparentProgressDialog(this, R.drawable.spinner);
					progress.setCancelable(false);
					progress.setCanceledOnTouchOutside(false);
					progress.show();
					
					// Products are requested right after getToken, not from onTokenResponse, which
					// is empty in this screen.
					BO.getProductByGama(id);
				}
		        
		        else
		        {
		        	final CustomDialog customDialog=new CustomDialog(this, getString(R.string.seminternet));
		        	customDialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ChoosePrizeDetail.this.finish();
						}
					});
					customDialog.show();
		        }
		((ImageView) findViewById(R.id.goBack_bt)).setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void backOfficeRequests() {
		BO = new BackOffice(this) {
			
			@Override
			protected void onTokenResponse() {
			}

			@Override
			protected void onRequestResponse(JSONArray response) {
				// The null check and reset mean the spinner is dismissed once, whichever of the
				// success or error callbacks runs first.
				if(progress != null){
					progress.dismiss();
					progress = null;
				}
				fillProdutos(response);
			}

			@Override
			protected void onRequestResponse(JSONObject response) {
				
			}

			@Override
			protected void getError(String error) {
				
				if(progress != null){
					progress.dismiss();
					progress = null;
				}
				
				final CustomDialog customDialog=new CustomDialog(ChoosePrizeDetail.this, ChoosePrizeDetail.this.getString(R.string.failed));
				customDialog.setNeutralButton(ChoosePrizeDetail.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ChoosePrizeDetail.this.finish();
					}
				});
				customDialog.show();
			}

			@Override
			protected void onRequestResponse() {
				
			}

			@Override
			protected void onRequestResponsePharmacy(JSONArray response) {
			}

			@Override
			protected void onRequestResponse(String response) {
			}
		};
		
	}
	
	/**
	 * A JSONException on any element abandons the whole list: the method returns before the
	 * adapter and click listener are set.
	 */
	private void fillProdutos(JSONArray response){
		
		rowProduto = new ArrayList<RowProduto>();
		
		try {
			// Parsing json array response
			// loop through each json object

			for (int i = 0; i < response.length(); i++) {
				JSONObject obj = response.getJSONObject(i);

				String title = obj.getString("name");
				int id = obj.getInt("idProd");
				String imageBase64 = obj.getString("image");
				
				String imageStoredFileName = "null";
				// With no image the file name stays the literal "null", which getView treats as
				// "show the logo". Otherwise the thumbnail is saved as, for example,
				// produtoThumb42.jpg for product id 42, overwriting any earlier copy.
				if (!imageBase64.equals("") && !imageBase64.equals("null")) {
					
					byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);
				
					imageStoredFileName = "produtoThumb" + id + ".jpg";
					saveImageBytes(decodedString, imageStoredFileName);
				}
				
				RowProduto row = new RowProduto(title, imageStoredFileName, id, true, "");
				rowProduto.add(row);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
			
		lv.setAdapter(new CustomListAdapter1(this, rowProduto));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
						// Disabled to block a second tap from opening another PrizeDetail;
						// onResume re-enables it.
						lv.setEnabled(false);
						Intent intent = new Intent(ChoosePrizeDetail.this, PrizeDetail.class);
						intent.putExtra("produto", rowProduto.get(pos).getId());
						// Colour and background are passed on unchanged so PrizeDetail keeps this
						// range's look.
						intent.putExtra("color", color);
						intent.putExtra("background", backgroundId);
						startActivity(intent);
						
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// lv is assigned in onCreate, which always runs before onResume.
		lv.setEnabled(true);
	}
	
	private class CustomListAdapter1 extends ArrayAdapter<RowProduto> {
		private Context context2;
		private List<RowProduto> itemProduto;
		
		public CustomListAdapter1(Context context1, List<RowProduto> itemsArray) {
			super(context1, R.layout.custom_listview2, itemsArray);

			this.context2 = context1;
			this.itemProduto = itemsArray;

		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is reused when supplied, so the thumbnail and title are set again for
			// the current row.
			RowProduto produto = itemProduto.get(position);
			
			View result = convertView;

			if (result == null) {
				LayoutInflater inflater = (LayoutInflater) context2
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				result = inflater.inflate(R.layout.custom_listview2, null);
			}
			
			ImageView thumbImage = (ImageView) result.findViewById(R.id.image);
			
			// The thumbnail is read from the same files directory and name that saveImageBytes
			// wrote; if the file is absent, no image is set for this row.
			if ( !produto.getFilename().equals("null") ) {
				File imgFile = new File(ChoosePrizeDetail.this.getFilesDir(),
						produto.getFilename());
				
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
					thumbImage.setImageBitmap(myBitmap);
				}
			} else
				thumbImage.setImageDrawable(ChoosePrizeDetail.this.getResources().getDrawable(R.drawable.logo));

			TextView textTitle = (TextView) result.findViewById(R.id.title);
			
			textTitle.setText(produto.getTitle());
			
			return result;
			
		}
		
	}
	
	// stores the thumbnail in the app's internal files directory
	private void saveImageBytes(byte[] _data, String _fileName) {

        // The inner finally closes the stream even if write fails; any IOException is swallowed,
        // so the row keeps its file name and getView's exists() check decides what is shown.
        try {
                File f = new File(context.getFilesDir(), _fileName);

                OutputStream os = new FileOutputStream(f);
                try {
                        os.write(_data);
                        os.flush();
                } finally {
                        os.close();
                }
        } catch (IOException e) {
        }
	}

}
