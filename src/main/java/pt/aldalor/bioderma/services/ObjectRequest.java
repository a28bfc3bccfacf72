/*
 * Volley JSON-object request with a chosen method and optional body that adds a bearer
 * Authorization header from the given token.
 */
package pt.aldalor.bioderma.services;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObjectRequest extends JsonObjectRequest {

    private String token;

    public ObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String token) {
        super(method, url, jsonRequest, listener, errorListener);
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The returned map replaces the default headers, so each request carries only this header.
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
