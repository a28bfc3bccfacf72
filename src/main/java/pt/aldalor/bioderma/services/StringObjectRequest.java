/*
 * Volley string request with a chosen method that sends a bearer Authorization header built from
 * the given token.
 */
package pt.aldalor.bioderma.services;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class StringObjectRequest extends StringRequest {

    private String token;

    public StringObjectRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // This is the only header sent, and a null token yields "Bearer null".
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
