package pt.aldalor.bioderma.services;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the token endpoint for an access token. The body is the form grant_type=client_credentials
 * and the reply is the JSON text that holds access_token.
 */
public class TokenRequest extends StringRequest {

    public TokenRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "client_credentials");
        return params;
    }
}
