package pt.aldalor.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import pt.aldalor.notifications.services.PushConnector;

/**
 * Firebase Instance ID Service - this class is responsible for refreshing device tokens.
 *
 */

@SuppressWarnings({"UnusedDeclaration"})
public class FirebaseInstanceService extends FirebaseInstanceIdService {

  private static final String TAG = "NOTIFICATIONS";

  @SuppressWarnings("UnusedDeclaration")
  public FirebaseInstanceService() {

  }

  // Firebase calls this when the instance ID token is created or rotated. Each new token is
  // forwarded so the backend keeps reaching this device.
  @Override
  public void onTokenRefresh() {

    //Getting registration token
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    // Only the event is logged, never the token value.
    Log.e(TAG, "Refreshed token");

    //Sends the token to the backend, so push notifications
    //can be sent to this device.
    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token) {
    PushConnector.init(this);
    PushConnector.postCode(token);
  }

}
