/*
 * Screen of three image buttons that open a Facebook page, an Instagram page and a website. Each
 * opens its URL through a view intent, so whichever app handles that URL shows it. Listeners are
 * set only when a connection is detected; offline, a dialog closes the activity when its OK button
 * is tapped. The back arrow is wired in both cases.
 */
package pt.aldalor.bioderma;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import pt.aldalor.bioderma.customs.CustomDialog;

//facebook activity

public class Like extends Activity{

    ConnectionDetector connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        TextView headerText= (TextView) findViewById(R.id.headerText);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("BIODERMA ONLINE");

        // The Facebook SDK is initialised here, on the application context, before the layout's
        // views are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        connection = new ConnectionDetector(getApplicationContext());

        ImageView botaovoltar = (ImageView) findViewById(R.id.goBack_bt);
        ImageView facebook = (ImageView) findViewById(R.id.primeirolinkfacebook);
        ImageView instagram = (ImageView) findViewById(R.id.instagram);
        ImageView browser = (ImageView) findViewById(R.id.browser);

        // Without a connection the three buttons get no listeners, so tapping them does nothing.
        if (connection.isConnectingToInternet()){

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.facebook.com/ExampleBrand?fref=ts");
                // ACTION_VIEW leaves the choice of app to the system, such as a browser or the
                // service's own app.
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://instagram.com/examplebrand/?hl=pt");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.brand.example");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
    }
        else {
            //connection off
            final CustomDialog d = new CustomDialog(Like.this, getString(R.string.seminternet));
            // Finishing on OK leaves the screen, because every link here needs the network.
            d.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            d.show();
        }

        // Set after both branches, so the back arrow works whether or not a connection was found.
        botaovoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
