/*
 * Volley request for a JSON array that adds a bearer Authorization header built from the token
 * given to the constructor.
 */
package pt.aldalor.bioderma.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ArrayRequest extends JsonArrayRequest {

    private String token;

    /**
     * This superclass constructor takes no method, so the request is a GET.
     */
    public ArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, String token) {
        super(url, listener, errorListener);
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // A null token produces the header "Bearer null".
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(
            NetworkResponse response) {
        // Delegates unchanged to JsonArrayRequest's parsing.
        return super.parseNetworkResponse(response);
    }
}
