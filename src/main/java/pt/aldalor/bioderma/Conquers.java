/*
 * Activity with two tabs: the prize chosen this month and a history list of the user's prizes.
 * onCreate builds the BackOffice object through backOfficeRequests before it sends any request.
 * Its overridden hooks route results back here: a JSON array goes to fillPrizes, and errors show a
 * dialog. selectedTab is shared state: it tells onResume whether to reload the chosen prize, and
 * it tells fillPrizes which JSON keys to read. Images arrive as Base64 and are written to internal
 * storage. Rows keep only the file name, and the list, the top image and the chosen-prize block
 * decode their bitmaps from those files.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.RowItem;
import pt.aldalor.bioderma.customs.RowProduto;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.prize.ChoosePrize;
import pt.aldalor.bioderma.services.BackOffice;

//activity de prémio e poitns

public class Conquers extends Activity {

    ConnectionDetector connection;
    ListView lv;
    List<RowItem> rowItems;
    /**
     * Large image above the list. imagemEmCima puts the first row's image or the tapped row's
     * image here, or the logo when that file is missing.
     */
    ImageView imagemTopo;
    /**
     * Shared by the history tab, getUserChosenPrize and the back-office callbacks. Each completion
     * path dismisses it and sets it to null, so a later callback finds null and skips the dismiss.
     */
    private TransparentProgressDialog progress;
    /**
     * Rebuilt on every fillPrizes call. The adapter and the item click listener both read rows
     * from this list by position.
     */
    List<RowProduto> rowProduto;
    private Context context;
    /**
     * Assigned only in backOfficeRequests. It must exist before onCreate calls getToken and before
     * onResume fetches the chosen prize.
     */
    private BackOffice BO;
    /**
     * Holds USER_ID, the collaborator flag, and the selected prize's per-month flag, name,
     * description and image file name.
     */
    private SharedPreferences preferences;
    /**
     * 0 means offline or not yet set, 1 the prize tab, 2 the history tab. onResume reloads only on
     * 1, and fillPrizes picks its JSON keys by this value.
     */
    int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conquers);
        TextView headerText = (TextView) findViewById(R.id.headerText);
        imagemTopo = (ImageView) findViewById(R.id.imagemPremio);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("CONQUISTAS");
        lv = (ListView) findViewById(R.id.lista);

        context = getApplicationContext();
        preferences = getSharedPreferences("BIODERMA", MODE_PRIVATE);

        connection = new ConnectionDetector(getApplicationContext());

        ImageView botaovoltar = (ImageView) findViewById(R.id.goBack_bt);
        LinearLayout premio = (LinearLayout) findViewById(R.id.premio_bt);
        LinearLayout history = (LinearLayout) findViewById(R.id.history_bt);
        final TextView textopremio = (TextView) premio.findViewById(R.id.premio);
        final TextView textohistory = (TextView) history.findViewById(R.id.history);

        // Must run before BO.getToken below, otherwise BO is still null at that call.
        backOfficeRequests();

        // Offline, no tab or prize listeners are set, and the only way on is the dialog that
        // closes the activity.
        if (connection.isConnectingToInternet()) {
            //connection ok vai buscar premios e o history

            BO.getToken();

            // The prize tab starts selected. onResume runs right after onCreate, sees 1 and
            // fetches the chosen prize.
            selectedTab = 1;
            final View chosenPrizeLayout = findViewById(R.id.chosen_prize_info);
            final TextView selectPrize = (TextView) findViewById(R.id.select_prize);
            selectPrize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored as the string "true". A missing key reads as "false", so
                    // only users flagged this way are stopped from choosing.
                    if (preferences.getString("colaborador", "false").equals("true")) {
                        CustomDialog d = new CustomDialog(Conquers.this, getString(R.string.colaborador_nao_premio));
                        d.setCustomListenerNeutral(getString(R.string.ok), null);
                        d.show();
                    } else {
                        Intent to_ChoosePrize = new Intent(Conquers.this, ChoosePrize.class);
                        startActivity(to_ChoosePrize);
                    }
                }
            });

            // Restyles the two tab buttons and redraws the top image from preferences and local
            // files. It sends no request.
            premio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    textopremio.setTextColor(getResources().getColor(R.color.white));
                    textohistory.setTextColor(getResources().getColor(R.color.gray));
                    textopremio.setBackgroundResource(R.drawable.bt_3_on);
                    textohistory.setBackgroundResource(R.drawable.bt_3_off);

                    selectedTab = 1;
                    chosenPrizeLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_view).setVisibility(View.GONE);

                    // The key joins the current month name with a year and user-id part, so a flag
                    // saved in another month or for another user is not found and the logo is
                    // shown.
                    String month = MainActivity.getCurrentMonthName() + MainActivity.getCurrentYearAndUserId(preferences.getString("USER_ID", ""));
                    ImageView selectedPhoto = (ImageView) findViewById(R.id.imagemPremio);
                    if (preferences.getBoolean("PrizeSelected" + month, false)) {
                        // The file name saved with the selection is resolved inside internal
                        // storage. If the file is missing, the image view keeps whatever it showed
                        // before.
                        File prizeFile = new File(getFilesDir(), preferences.getString("SelectedPrizeImage", ""));
                        if (prizeFile.exists())
                            selectedPhoto.setImageBitmap(BitmapFactory.decodeFile(prizeFile.getPath()));
                    } else {
                        selectedPhoto.setImageResource(R.drawable.logo);
                    }
                }
            });


            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is made on each tap. It is dismissed in
                    // onRequestResponse(JSONArray) or getError below.
                    progress = new TransparentProgressDialog(Conquers.this, R.drawable.spinner);
                    progress.setCancelable(false);
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    textopremio.setTextColor(getResources().getColor(R.color.gray));
                    textohistory.setTextColor(getResources().getColor(R.color.white));
                    textopremio.setBackgroundResource(R.drawable.bt_3_off);
                    textohistory.setBackgroundResource(R.drawable.bt_3_on);

                    //vai buscar os produtos ao backend
                    selectedTab = 2;
                    // selectedTab was set to 2 just above, before this request, so fillPrizes
                    // reads the history keys when the array arrives.
                    BO.getUserPrizes(preferences.getString("USER_ID", ""));
                    chosenPrizeLayout.setVisibility(View.GONE);
                }
            });

        } else {
            //connection off
            final CustomDialog d = new CustomDialog(Conquers.this, getString(R.string.seminternet));
            // Tapping OK finishes the activity, because nothing on this screen works without a
            // connection.
            d.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            d.show();
        }

        // Set in both branches, so the back arrow works offline too.
        botaovoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a blocking spinner and asks the back office for this month's prize. The listener reads
     * the response as a marker: "no_prize_yet" hides the block, "error" shows a failure dialog,
     * and anything else means a prize exists.
     */
    private void getUserChosenPrize() {

        progress = new TransparentProgressDialog(this, R.drawable.spinner);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        BO.getCurrentUserPrize(preferences.getString("USER_ID", ""), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Another callback may already have dismissed and cleared the shared dialog, so it
                // is checked first.
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                if (response.equals("no_prize_yet")) {
                    //nao tem prémio escolhido este mês
                    hideChosenPrize(true);
                } else if (response.equals("error")) {
                    //erro a obter prémio atual
                    final CustomDialog d = new CustomDialog(Conquers.this, getString(R.string.failed));
                    d.setNeutralButton(getString(R.string.ok), null);
                    d.show();
                } else {
                    //tem, preencher campos
                    String month = MainActivity.getCurrentMonthName() + MainActivity.getCurrentYearAndUserId(preferences.getString("USER_ID", ""));
                    // Even when the server reports a prize, the name, description and image come
                    // from preferences, not from the response. Without the local per-month flag
                    // the block is hidden as if nothing were chosen.
                    if (preferences.getBoolean("PrizeSelected" + month, false)) {
                        ImageView selectedPhoto = (ImageView) findViewById(R.id.imagemPremio);
                        TextView chosen = (TextView) findViewById(R.id.chosen_prize_month);
                        // The label uses the current month name, which also forms part of the
                        // preference key above.
                        chosen.setText("Prémio escolhido - " + MainActivity.getCurrentMonthName() + ":");
                        TextView prizeName = (TextView) findViewById(R.id.prize_name);
                        prizeName.setText(preferences.getString("SelectedPrizeName", ""));
                        TextView prizeDesc = (TextView) findViewById(R.id.prize_description);
                        prizeDesc.setText(preferences.getString("SelectedPrizeDesc", ""));
                        File imageFile = new File(getFilesDir(), preferences.getString("SelectedPrizeImage", ""));
                        if (imageFile.exists())
                            selectedPhoto.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
                        hideChosenPrize(false);
                    } else {
                        //nao tem, é preciso ir escolher
                        hideChosenPrize(true);
                    }
                }
            }
        });
    }

    /**
     * Toggles only the month label, the name and the description. The image and the
     * chosen_prize_info container keep their current state.
     */
    private void hideChosenPrize(boolean hide) {
        TextView chosen = (TextView) findViewById(R.id.chosen_prize_month);
        TextView prizeName = (TextView) findViewById(R.id.prize_name);
        TextView prizeDesc = (TextView) findViewById(R.id.prize_description);
        if (hide) {
            chosen.setVisibility(View.GONE);
            prizeName.setVisibility(View.GONE);
            prizeDesc.setVisibility(View.GONE);
        } else {
            chosen.setVisibility(View.VISIBLE);
            prizeName.setVisibility(View.VISIBLE);
            prizeDesc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the prize tab reloads. onResume also runs right after onCreate and after returning
        // from ChoosePrize, so the chosen prize is fetched again each time. Offline, selectedTab stays 0
        // and nothing is requested.
        if (selectedTab == 1)
            getUserChosenPrize();
    }

    /**
     * Anonymous BackOffice subclass tied to this activity. Only the JSON-array hook and the error
     * hook act; the token hook and the other response hooks are left empty.
     */
    private void backOfficeRequests() {
        BO = new BackOffice(this) {
            @Override
            protected void onTokenResponse() {

            }

            @Override
            protected void onRequestResponse(JSONArray jsonArray) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                // Every array goes to fillPrizes whichever tab asked for it, and fillPrizes relies
                // on selectedTab to read the matching keys.
                fillPrizes(jsonArray);
            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray jsonArray) {

            }

            @Override
            protected void onRequestResponse() {
            }

            @Override
            protected void onRequestResponse(JSONObject response) {
            }

            @Override
            protected void onRequestResponse(String response) {
            }

            // Clears any spinner before showing the failure dialog, so the screen is not left
            // blocked.
            @Override
            protected void getError(String error) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                CustomDialog d = new CustomDialog(Conquers.this, getString(R.string.failed));
                d.setNeutralButton(getString(R.string.ok), null);
                d.show();
            }
        };
    }

    /**
     * Clears the list, then turns each array element into a RowProduto. Any Base64 image is saved
     * under a name built from the reward id. For example, idReward 42 becomes produtoThumb42.jpg
     * in filesDir, and a later row with the same id overwrites it.
     */
    private void fillPrizes(JSONArray response) {
        //limpar os prémios todos
        rowProduto = new ArrayList<>();
        // The adapter wraps the same list that the loop fills, so the notifyDataSetChanged call
        // below shows the new rows.
        lv.setAdapter(new CustomListAdapter1(this, rowProduto));
        String imageBase64 = "null";
        int idReward = 0;
        String arquivo = "null";
        JSONObject c = null;
        // These locals are declared outside the loop. On the prize tab data_get is never assigned,
        // so it stays empty and those rows show no subtitle.
        String data_get = "";

        Boolean has = false;
        //obter os prémios e colocá-los no array prémios
        for (int i = 0; i < response.length(); i++) {

            try {
                c = response.getJSONObject(i);
                String name = c.getString("name");

                // Prize rows read idBadges, images and has. History rows read idProduct, image and
                // dataTexto, and always get has = true.
                if (selectedTab == 1) {
                    idReward = c.getInt("idBadges");
                    imageBase64 = c.getString("images");
                    has = c.getBoolean("has");
                } else if (selectedTab == 2) {
                    idReward = c.getInt("idProduct");
                    imageBase64 = c.getString("image");
                    data_get = c.getString("dataTexto");
                    has = true;
                } else {
                    has = true;
                }

                // Both an empty string and the literal "null" mean no image. The row then stores
                // "null" as its file name, and getView shows the logo for that name.
                if (!imageBase64.equals("") && !imageBase64.equals("null")) {
                    byte[] decoded_byte = Base64.decode(imageBase64, Base64.DEFAULT);

                    arquivo = "produtoThumb" + idReward + ".jpg";

                    saveImageBytes(decoded_byte, arquivo);
                } else {
                    arquivo = "null";
                }

                RowProduto item = new RowProduto(name, arquivo, idReward, has, data_get);
                rowProduto.add(item);
                // The first row's image goes to the top view, so something is shown before any
                // tap.
                if (i == 0) {
                    imagemEmCima(arquivo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        View empty = findViewById(R.id.empty_view);
        // An empty array shows the empty view and puts the logo in the top image.
        if (response.length() == 0) {
            empty.setVisibility(View.VISIBLE);
            ImageView selectedPhoto = (ImageView) findViewById(R.id.imagemPremio);
            selectedPhoto.setImageResource(R.drawable.logo);
        } else {
            empty.setVisibility(View.GONE);
        }

        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // This is the adapter set at the start of this call, wrapping the list just filled.
        final CustomListAdapter1 adapter = (CustomListAdapter1) lv.getAdapter();
        adapter.notifyDataSetChanged();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap shows that row's image on top and moves the highlight to it. The adapter
                // redraws so the old highlight is cleared.
                imagemEmCima(rowProduto.get(position).getFilename());
                adapter.setSelectedItem(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //guarda a string em uma imagem de byte
    private void saveImageBytes(byte[] image_byte, String fileName) {

        // Writes the decoded bytes under the given name in internal storage, replacing any earlier
        // file. close runs in finally, so the stream is released even if the write fails. An
        // IOException leaves no usable file, and the views then keep their previous image or show
        // the logo.
        try {
            // create a new image file at your destination with the name of the saved file
            File file = new File(context.getFilesDir(), fileName);
            OutputStream fOut = new FileOutputStream(file);
            try {
                fOut.write(image_byte);
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
        }
    }

    //criar adapter costumizado
    private class CustomListAdapter1 extends ArrayAdapter<RowProduto> {
        /**
         * Starts at 0, so the first row is highlighted until another row is tapped. getView
         * colours the row at this index.
         */
        int selectedItem;
        private List<RowProduto> itemProduto;
        private Context context;


        /**
         * Keeps the same list reference that ArrayAdapter is given, so rows added to it later
         * appear after notifyDataSetChanged.
         */
        public CustomListAdapter1(Context context, List<RowProduto> list) {
            super(context, R.layout.custom_listview2, list);
            this.context = context;
            this.itemProduto = list;

        }

        public void setSelectedItem(int position) {
            selectedItem = position;
        }

        @Nullable
        @Override
        public RowProduto getItem(int position) {
            // Positions outside the list return null instead of throwing.
            return position >= 0 && position < itemProduto.size() ? itemProduto.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RowProduto produto = itemProduto.get(position);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // A recycled view is reused as is, so each field that differs between rows is set
            // again below.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.custom_listview2, null);
            }

            // Only the row at selectedItem gets the highlight colour, and every other row gets the
            // plain background.
            convertView.setBackgroundResource(selectedItem == position ? R.color.blue_button : R.color.com_facebook_button_background_color_disabled);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);

            // "null" marks a row with no saved image, and such a row shows the logo.
            if (!produto.getFilename().equals("null")) {
                File imageFile = new File(getFilesDir(), produto.getFilename());
                if (imageFile.exists())
                    imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
            } else
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.logo));

            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(produto.getTitle());


            TextView subTitle = (TextView) convertView.findViewById(R.id.subtitle);
            // Only history rows carry a date text, so prize rows keep the layout's default
            // subtitle.
            if (produto.getData() != null && !produto.getData().isEmpty()) {
                subTitle.setText(produto.getData());
                subTitle.setVisibility(View.VISIBLE);

            }

            ImageView semcobertura = (ImageView) convertView.findViewById(R.id.no_item);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            return convertView;
        }


    }

    /**
     * Resolves the name inside internal storage. Any name without a file there, including "null",
     * shows the logo.
     */
    private void imagemEmCima(String nomeimagem) {
        File imageFile = new File(getFilesDir(), nomeimagem);
        if (imageFile.exists()) {
            imagemTopo.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        } else {
            imagemTopo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        }
    }
}
