/*
 * Robolectric tests of the two push services. One checks that a received message posts a
 * notification, the other that a refreshed token is sent to the back office.
 */
package pt.aldalor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.aldalor.bioderma.Splashscreen;
import pt.aldalor.bioderma.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.backOffice();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aMessagePostsANotificationThatOpensTheApp() {
        // The service is built through Robolectric so it has a context. The message is then handed
        // to it directly.
        Robolectric.buildService(FirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Map.of("title", "Novo desafio", "subtitle", "Já pode jogar")));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The "title" entry becomes the notification title and the "subtitle" entry becomes its
        // text. Exactly one notification is posted.
        assertEquals(1, posted.size());
        assertEquals("Novo desafio", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Já pode jogar", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens Splashscreen.
        assertEquals(Splashscreen.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRefreshedTokenReachesTheBackOffice() {
        // FirebaseInstanceId returns the same token every time within one process, so the token
        // sent by the service can be searched for.
        String token = FirebaseInstanceId.getInstance().getToken();
        // split with limit -1 gives one more piece than the number of matches. For example, a text
        // holding the token twice splits into 3 pieces, so these counts compare how many times the
        // token is listed.
        int before = TestSupport.http("stub/pushcodes", null).split(token, -1).length;
        Robolectric.buildService(FirebaseInstanceService.class).create().get().onTokenRefresh();
        // Polls until the stub/pushcodes listing holds the token more often than before the
        // refresh.
        assertTrue(TestSupport.waitFor(() -> TestSupport.http("stub/pushcodes", null).split(token, -1).length > before));
    }
}
