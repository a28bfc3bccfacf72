/*
 * Robolectric tests of three information screens against the test back office. Rules must show the
 * fetched HTML unchanged, Sugestion must mail the typed text to the address it fetched and open
 * the store page, and Like must open one web host per image. Offline, each of them must show the
 * no-internet dialog and finish once it is dismissed.
 */
package pt.aldalor.bioderma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, so every screen built below has the test back office to answer
        // it.
        TestSupport.backOffice();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rulesShowTheHtmlFromTheBackOffice() throws Exception {
        Rules screen = Robolectric.buildActivity(Rules.class).setup().get();
        // The shadow records the last loadDataWithBaseURL call, which is where the expected HTML
        // must arrive.
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview_rules));
        // The whole HTML, its '#' and '%' taken as text and not as URL syntax.
        String rules = new JSONObject(TestSupport.http("api/Regras/GetRegras", null)).getString("regras");
        // Guards the test itself: without these characters the equality check could not tell
        // whether they survive loading.
        assertTrue(rules.contains("#") && rules.contains("%"));
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        assertEquals(rules, web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void suggestionMailsTheTypedTextToTheFetchedAddressAndRateOpensTheStore() {
        Sugestion screen = Robolectric.buildActivity(Sugestion.class).setup().get();
        // Sending is only tried once the address is stored under EMAIL, which the screen fetches
        // when it starts.
        assertTrue(TestSupport.waitFor(() -> app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).contains("EMAIL")));
        ((EditText) screen.findViewById(R.id.corpo)).setText("Mais perguntas, por favor");
        screen.findViewById(R.id.enviar).performClick();

        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail intent is read
        // from that extra.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("sugestoes@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Mais perguntas, por favor", mail.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.avaliar).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void likeImagesOpenFacebookInstagramAndTheSite() {
        Like screen = Robolectric.buildActivity(Like.class).setup().get();
        int[] images = {R.id.primeirolinkfacebook, R.id.instagram, R.id.browser};
        // Parallel to images: the image at index i must open the host at index i.
        String[] hosts = {"www.facebook.com", "instagram.com", "www.brand.example"};
        for (int i = 0; i < images.length; i++) {
            screen.findViewById(images[i]).performClick();
            Intent go = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, go.getAction());
            assertEquals(hosts[i], go.getData().getHost());
        }
    }

    @Test
    public void offlineEachShowsNoInternetAndCloses() {
        // A null active network makes the connectivity check report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> type : List.of(Rules.class, Sugestion.class, Like.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            AlertDialog dialog = TestSupport.waitForDialog(app.getString(R.string.seminternet));
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            // Runs the tasks the button posted, so finish has happened before it is checked; the
            // class name labels a failure.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}
