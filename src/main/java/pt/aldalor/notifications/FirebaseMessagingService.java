/*
 * Handles incoming Firebase data messages. It reads the title, subtitle, id and url keys from the
 * message's data map and logs the sender and id. Every message, whatever its type key, ends in
 * buildInformativeNotification, which posts a NotificationPanel that opens the app's launch
 * activity. buildUrlNotification builds the same panel with a browser intent for a given address.
 */
package pt.aldalor.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

  private static final String TAG = "NOTIFICATIONS";
  private Bitmap bitmap;

  /**
   * Notification types.
   */
  public static final String NOTIFICATION_AGENDA = "1",
          NOTIFICATION_INFORMATIVE = "2",
          NOTIFICATION_INFO = "3",
          NOTIFICATION_NEWS = "4",
          NOTIFICATION_URL = "5";

  /**
   * Keys of the notification data map.
   */
  private enum NotificationParser {
    subtitle,
    url,
    type,
    title,
    id
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    Log.d(TAG, "From: " + remoteMessage.getFrom());

    Map notificationDataMap = remoteMessage.getData();

    Log.d(TAG, "Notification Data: " + notificationDataMap);

    // A missing key yields null, and a null title or subtitle is passed on to the panel as it is.
    String notificationId = (notificationDataMap.containsKey(NotificationParser.id.toString())) ? (String) notificationDataMap.get(NotificationParser.id.toString()) : null,
            notificationUrl,
            notificationTitle = (notificationDataMap.containsKey(NotificationParser.title.toString())) ? (String) notificationDataMap.get(NotificationParser.title.toString()) : null,
            notificationContent = (notificationDataMap.containsKey(NotificationParser.subtitle.toString())) ? (String) notificationDataMap.get(NotificationParser.subtitle.toString()) : null;

    if (notificationDataMap.containsKey(NotificationParser.url.toString()))
      notificationUrl = (String) notificationDataMap.get(NotificationParser.url.toString());

    Log.d(TAG, "Notification ID: " + notificationId);

    buildInformativeNotification(notificationTitle, notificationContent);
  }

  private void updateNotificationImage(String imgUrl) {
  }

  /**
   * Generates an informative notification panel that opens the app's launch activity.
   */
  private void buildInformativeNotification(String title, String content) {
    // The current time in milliseconds, cast to int, is the request code, so PendingIntents
    // created at different moments do not replace one another. With flag 0 an existing matching
    // intent is reused.
    PendingIntent pendingIntent = PendingIntent.getActivity(this,
            (int) System.currentTimeMillis(),
            getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(getApplicationContext().getPackageName()),
            0);

    new NotificationPanel(this,
            title, content, pendingIntent);
  }

  /**
   * Generates a notification that opens the URL provided as parameter.
   */
  private void buildUrlNotification(String title, String content, String url) {

    // The url string is parsed into the data of an ACTION_VIEW intent, which the system resolves
    // to an app that can open it.
    PendingIntent pendingIntent = PendingIntent.getActivity(this,
            (int) System.currentTimeMillis(),
            new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)),
            0);

    new NotificationPanel(this,
            title, content, pendingIntent);
  }

}
