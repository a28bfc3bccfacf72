/*
 * Posts this device's push code to the back office as JSON through a Volley queue held in static
 * fields. Until init has built the queue, postCode only parks its code, and each later early call
 * replaces the parked one, so init sends just the newest. Both methods lock the class, so parking
 * a code and flushing it cannot interleave.
 */
package pt.aldalor.notifications.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.services.ObjectRequest;

/**
 * Sends the device's push code to the back office, so notifications can reach it. A code given
 * before init is kept and sent once init has run.
 */
public class PushConnector {

    private static final String TAG = "NOTIFICATIONS";
    private static final String URL_PUSH_CODE = System.getProperty("backoffice.url", "https://backoffice.example/") + "api/Push/PostCode";

    /**
     * Holds the application context taken in init; postCode uses it to reach the shared
     * preferences when it sends.
     */
    private static Context context;
    private static RequestQueue queue;
    private static String pendingCode;

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        queue = Volley.newRequestQueue(context);
        // The field is cleared before posting, so a later init does not send the same code again;
        // postCode now finds the queue set and sends at once.
        if (pendingCode != null) {
            String code = pendingCode;
            pendingCode = null;
            postCode(code);
        }
    }

    public static synchronized void postCode(String code) {
        if (queue == null) {
            pendingCode = code;
            return;
        }
        // USER_ID and MYTOKEN are read when the request is built, so the post carries whatever
        // session is stored at that moment.
        SharedPreferences preferences = context.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("idAppUser", preferences.getString("USER_ID", null));
            body.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
            // The code is then dropped, not parked again.
            return;
        }
        queue.add(new ObjectRequest(Request.Method.POST, URL_PUSH_CODE, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Push code sent");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; nothing retries the post.
                Log.e(TAG, "Push code not sent: " + error);
            }
        }, preferences.getString("MYTOKEN", null)));
    }
}
