package pt.aldalor.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Notification Panel Constructor - this class is responsible for building
 * panel-only notifications, from the strings provided as parameter.
 */

public class NotificationPanel {

  /**
   * Building the panel posts it at once; there is no separate show step.
   */
  public NotificationPanel(Context context, String notificationTitle,
                           String notificationContent, PendingIntent pendingIntent) {

    //sets the icon in the notification panel
    Drawable icon = context.getPackageManager().getApplicationIcon(
            context.getApplicationInfo());

    //sets the sound in the notification panel
    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // Vibrate pattern {500,500,500} means wait 500 ms, vibrate 500 ms, then wait 500 ms. The
    // notify id is epoch seconds as an int, so two notifications in the same second share an id
    // and the later one replaces the earlier.
    NotificationCompat.Builder not_builder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_sms_white_24dp)
            .setContentTitle(notificationTitle)
            .setStyle(
                    new NotificationCompat.BigTextStyle()
                            .bigText(notificationContent))
            .setLargeIcon(drawableToBitmap(icon))
            .setContentText(notificationContent)
            .setVibrate(new long[]{500, 500, 500})
            .setSound(sound)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true).setContentIntent(pendingIntent);

    //final notification is issued to the notification screen

    if (context.getSystemService(Context.NOTIFICATION_SERVICE) != null) {
      ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
              .notify((int) (System.currentTimeMillis() / 1000), not_builder.build());
    }
  }

  /**
   * Converts a Drawable to a Bitmap, in order to send it to the Notification
   * Panel.
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
    // A BitmapDrawable's own bitmap is returned directly when present.
    if (drawable instanceof BitmapDrawable) {
      if (((BitmapDrawable) drawable).getBitmap() != null)
        return ((BitmapDrawable) drawable).getBitmap();
    }

    Bitmap bitmap;
    // Drawables without a size, such as colours reporting -1, get a 1x1 bitmap so createBitmap
    // never receives a zero or negative size.
    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
      // no intrinsic size, use a 1x1 bitmap
      bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    } else {
      bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap);
    // Bounds are set to the whole canvas so the drawable fills the bitmap.
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

}
