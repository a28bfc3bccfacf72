/*
 * Shows the detail of one prize product and lets the user confirm it. onCreate reads the product
 * id, top-bar colour and background from the intent extras, builds a BackOffice whose anonymous
 * callbacks route the server replies, and, when online, requests a token and the product detail
 * behind a spinner that cannot be cancelled. The JSONObject reply goes to produtoDetalhe, which
 * fills the fields nome, descricao, idProduto and imgLink that postPrize later sends, so until it
 * arrives those are null and 0. On failure the two earlier prize screens (ChoosePrize,
 * ChoosePrizeDetail) are closed along with this one. The static prize field exposes the live
 * instance to other screens.
 */
package pt.aldalor.bioderma.prize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.ConnectionDetector;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.customs.CustomDialog;
import pt.aldalor.bioderma.customs.TransparentProgressDialog;
import pt.aldalor.bioderma.services.BackOffice;

public class PrizeDetail extends Activity {

    /**
     * Shared by the initial load and postPrize. Every callback dismisses it and sets it to null,
     * so a second callback finds null and skips the dismiss.
     */
    private TransparentProgressDialog progress;
    private SharedPreferences settings;
    ConnectionDetector connection;
    private BackOffice BO;
    private Context context;
    /**
     * Written in onCreate and cleared in onDestroy only while it still points at this instance.
     */
    private static PrizeDetail prize;

    /**
     * Filled by produtoDetalhe from the server reply and sent unchanged by postPrize. imgLink is
     * either "premio.jpg" or the literal string "null".
     */
    String nome, descricao, imgLink, color;
    /**
     * id is the product asked for, taken from the extras. idProduto is the "idProd" the server
     * returns, and that value is the one posted.
     */
    int idProduto, id, backgroundId;

    /**
     * Returns the most recently created instance, or null if onCreate has not yet run or that
     * instance was destroyed. It is set in onCreate and cleared in onDestroy.
     */
    public static PrizeDetail getInstance() {
        return prize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prize = this;
        setContentView(R.layout.activity_prize_detail);

        context = getApplicationContext();

        /**
         * Top Bar text
         */

        TextView headerText = (TextView) findViewById(R.id.headerText);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("CONFIRME O SEU PRÉMIO");

        // Holds USER_ID, which postPrize reads and sends as "" when it is absent, and nomeProduto,
        // which produtoDetalhe writes.
        settings = getSharedPreferences("BIODERMA", MODE_PRIVATE);

        // The intent must carry extras. getInt returns 0 for a missing key and getString returns
        // null, which would make parseColor fail below.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("produto");
        color = bundle.getString("color");
        backgroundId = bundle.getInt("background");

        LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
        // The extra is a hex colour without the '#'. For example "1A2B3C" becomes "#1A2B3C", and a
        // malformed value throws IllegalArgumentException.
        topBar.setBackgroundColor(Color.parseColor("#" + color));

        ImageView background = (ImageView) findViewById(R.id.backgroundImage);
        background.setImageResource(backgroundId);

        connection = new ConnectionDetector(getApplicationContext());

        // BO must exist before the online branch below uses it, and before postPrize can run.
        backOfficeRequests();

        if (connection.isConnectingToInternet()) {
            BO.getToken();
            progress = new TransparentProgressDialog(this, R.drawable.spinner);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            // The spinner stays up until the JSONObject, no-argument or error callback dismisses
            // it.
            progress.show();
            BO.getProductDetail(id);
        } else {
            // With no connection nothing is requested, and OK closes the screen.
            CustomDialog dialog = new CustomDialog(this, getString(R.string.seminternet));
            dialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();

        }

        // The confirm button is wired even when the detail was never loaded.
        LinearLayout submit_bt = (LinearLayout) findViewById(R.id.submit_bt);
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postPrize();
            }
        });

        ImageView goBack_bt = (ImageView) findViewById(R.id.goBack_bt);
        goBack_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer PrizeDetail may already have replaced the static reference, so it is cleared
        // only when it still points here.
        if (prize == this)
            prize = null;
        super.onDestroy();
    }

    private void postPrize() {
        if (connection.isConnectingToInternet()) {
            progress = new TransparentProgressDialog(PrizeDetail.this, R.drawable.spinner);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
            // Sends the stored user id, the fixed code "10009" and the product fields filled by
            // produtoDetalhe. The listener handles both success and failure replies.
            BO.postPrize(settings.getString("USER_ID", ""), "10009", idProduto, nome, descricao, imgLink, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                    // The reply string "error" marks failure. Any other reply opens PrizeChoosed
                    // and leaves this screen open underneath.
                    if (response.equals("error")) {
                        CustomDialog dialog = new CustomDialog(PrizeDetail.this, getString(R.string.failed));
                        dialog.setPositiveButton(getString(R.string.tryAgain), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Retrying re-enters postPrize, which checks the connection again
                                // and shows a new spinner.
                                postPrize();
                            }
                        });
                        dialog.setCustomListenerNegative(getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishChoosePrize();
                            }
                        });
                        dialog.show();
                    } else {
                        startActivity(new Intent(PrizeDetail.this, PrizeChoosed.class));
                    }
                }
            });
        } else {
            CustomDialog dialog = new CustomDialog(this, getString(R.string.seminternet));
            // The null listener only closes the dialog, so the user stays here and can confirm
            // again.
            dialog.setNeutralButton(getString(R.string.ok), null);
            dialog.show();
        }
    }

    private void finishChoosePrize() {
        // The isFinishing guard makes a repeated call do nothing once this screen is already
        // closing.
        if (!this.isFinishing()) {
            if (ChoosePrize.getInstance() != null) {
                ChoosePrize.getInstance().finish();
            }
            if (ChoosePrizeDetail.getInstance() != null) {
                ChoosePrizeDetail.getInstance().finish();
            }
            this.finish();
        }
    }

    private void backOfficeRequests() {
        // Anonymous subclass. Only the JSONObject, no-argument and getError callbacks act; the
        // others are empty.
        BO = new BackOffice(this) {

            @Override
            protected void onTokenResponse() {

            }

            @Override
            protected void onRequestResponsePharmacy(JSONArray response) {

            }

            @Override
            protected void onRequestResponse(JSONArray response) {

            }

            @Override
            protected void onRequestResponse(JSONObject response) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                // The spinner is dismissed before parsing, so the failure dialog from
                // produtoDetalhe is not shown underneath it.
                produtoDetalhe(response);
            }

            @Override
            protected void onRequestResponse(String response) {

            }

            @Override
            protected void onRequestResponse() {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }

            @Override
            protected void getError(String error) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                // The earlier screens close at once, while this one closes only when OK is pressed
                // on the dialog.
                if (!PrizeDetail.this.isFinishing()) {
                    if (ChoosePrize.getInstance() != null) {
                        ChoosePrize.getInstance().finish();
                    }
                    if (ChoosePrizeDetail.getInstance() != null) {
                        ChoosePrizeDetail.getInstance().finish();
                    }
                    CustomDialog dialog = new CustomDialog(PrizeDetail.this, getString(R.string.failed));
                    dialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrizeDetail.this.finish();
                        }
                    });
                    dialog.show();
                }
            }
        };
    }

    /**
     * Reads name, description, idProd and image in that order. A missing key throws JSONException,
     * which is logged and shows the failure dialog, whose OK closes this screen.
     */
    private void produtoDetalhe(JSONObject response) {
        ImageView image = (ImageView) findViewById(R.id.image);
        TextView productName = (TextView) findViewById(R.id.nome);
        TextView descricaoTv = (TextView) findViewById(R.id.descricao);
        String encodedImage = "";

        try {
            nome = response.getString("name");
            descricao = response.getString("description");
            idProduto = response.getInt("idProd");
            // The name is saved before "image" is read, so it persists even when a later key is
            // missing. commit writes synchronously.
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("nomeProduto", nome);
            edit.commit();
            encodedImage = response.getString("image");

            imgLink = "null";
            // An empty string and the literal "null" both mean there is no image, and the logo is
            // shown instead.
            if (!encodedImage.equals("") && !encodedImage.equals("null")) {
                byte[] decodedImage = Base64.decode(encodedImage, Base64.DEFAULT);
                imgLink = "premio.jpg";
                saveImageBytes(decodedImage, imgLink);

                // The exists check covers a failed write, because saveImageBytes swallows
                // IOException. Each new prize overwrites the same file.
                File file = new File(getFilesDir(), imgLink);
                if (file.exists()) {
                    image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.logo));
                }
            } else {
                image.setImageDrawable(getResources().getDrawable(R.drawable.logo));
            }

            productName.setText(nome);
            descricaoTv.setText(descricao);
        } catch (JSONException e) {
            e.printStackTrace();
            CustomDialog dialog = new CustomDialog(this, getString(R.string.failed));
            dialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Writes into the application context's files directory, which is the same directory
     * produtoDetalhe reads back from with getFilesDir. Write failures are ignored, and the caller
     * detects them with an exists check.
     */
    private void saveImageBytes(byte[] imageBytes, String fName) {
        try {
            // write the raw image bytes to internal storage
            File file = new File(context.getFilesDir(), fName);
            OutputStream output = new FileOutputStream(file);
            try {
                output.write(imageBytes);
                output.flush();
            } finally {
                // close sits in finally, so the file handle is released even when the write
                // throws.
                output.close();
            }
        } catch (IOException e) {
        }
    }
}
