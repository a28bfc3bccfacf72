/*
 * Abstract client for the back-office HTTP API of a quiz-and-prize app. Most public methods build
 * one Volley request against URL_SERVICE and add it to a single shared RequestQueue. On success
 * they store data in SharedPreferences or the DBHelper database and then call an abstract
 * onRequestResponse variant, or pass the result to a listener the caller supplies. Requests carry
 * the token field, which getToken and getTokenFromService fill from the token endpoint and cache
 * for thirty minutes, so a token is needed before other calls. Failures go through errorListener,
 * which reports to getError, refetches the token on HTTP 401 and posts diagnostic logs; log posts
 * that fail are kept in preferences and resent by postSavedLogs.
 */
package pt.aldalor.bioderma.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.database.DBHelper;

public abstract class BackOffice {

    private static final String LOG = "BACKOFFICE";
    /**
     * Base address for every endpoint below, read from the system property when it is set. The
     * constants are built by plain concatenation, so a value given through the property must end
     * with a slash.
     */
    private static final String URL_SERVICE = System.getProperty("backoffice.url", "https://backoffice.example/");
    private static final String URL_USER_LOGIN = URL_SERVICE + "api/Utilizador/LoginUser";
    private static final String URL_USER_REGISTRY = URL_SERVICE + "api/Utilizador/PostUser";
    private static final String URL_RESET_PASSWORD = URL_SERVICE + "api/Utilizador/ResetPassword?username=";
    private static final String URL_VERIFY_CODE = URL_SERVICE + "api/Utilizador/verifyCode?code=";
    private static final String URL_VALID_EMAIL = URL_SERVICE + "api/Utilizador/validEmail?email=";
    private static final String URL_DISTRICTS = URL_SERVICE + "api/Distritos/getDistritos";
    private static final String URL_EDIT_USER = URL_SERVICE + "api/Utilizador/editUser";
    private static final String URL_ZONES_BY_DISTRICT = URL_SERVICE + "api/Localidades/getLocalityByDistrict?idDistrict=";
    private static final String URL_PHARMACIES_BY_ZONE = URL_SERVICE + "api/Farmacias/getPharmacies?idLocality=";
    private static final String URL_FUNCTIONS = URL_SERVICE + "api/Funcao/getFunctions";
    private static final String URL_QUESTIONS_RANDOM = URL_SERVICE + "api/Perguntas/GetPerguntasRandom?num=";
    private static final String URL_QUESTION_RANDOM_BY_DIFFICULTY = URL_SERVICE + "api/Perguntas/getRandomQuestion?dificuldade=";
    private static final String URL_RULES = URL_SERVICE + "api/Regras/GetRegras";
    private static final String URL_RANKING = URL_SERVICE + "api/Ranking/GetRankingUsers";
    private static final String URL_USER_PRIZES = URL_SERVICE + "api/Products/GetUserPrizes/";
    private static final String URL_PATENTES = URL_SERVICE + "api/Patentes/GetPatentesByUser/";
    private static final String URL_GAMA = URL_SERVICE + "api/Products/GetGamas";
    private static final String URL_RANKINGPHARMACIES = URL_SERVICE + "api/Ranking/GetRankingPharmacies";
    private static final String PRODUCTCHOICE = URL_SERVICE + "api/Products/PostPrize";
    private static final String URL_PROFILE_BY_ID = URL_SERVICE + "api/Perfil/GetProfileById/";
    private static final String URL_PRODUCTBYGAMA = URL_SERVICE + "api/Products/GetProductByGama/";
    private static final String URL_PRODUCTDETAIL = URL_SERVICE + "api/Products/GetProductDetail/";
    private static final String END_GAME = URL_SERVICE + "api/Game/EndGame";
    /**
     * Unlike the other endpoint constants, this one is an instance field, so each BackOffice
     * object builds its own copy from the same base URL.
     */
    private final String URL_GETMONTHLY_WINNING_USERS = URL_SERVICE + "api/Products/GetParamMonthlyPrizedusers";
    private static final String URL_GET_PARAM = URL_SERVICE + "api/Param/GetParamByThemeName?tName=";

    /**
     * Shared by every instance; convertDate sets its zone to UTC before formatting, so output
     * looks like a timestamp with milliseconds and a "+0000" offset.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

    /**
     * One queue per BackOffice object; every request and every tag that cancelRequestWithTag
     * cancels lives here.
     */
    private RequestQueue mRequestQueue;
    private DBHelper db;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Bearer token that each request constructor receives at build time. A request built before
     * the field is set, or before a refresh, carries the older value.
     */
    private String token;
    /**
     * Also sent as the TIMEOUT value of logs for failures that got no HTTP response.
     */
    int socketTimeout = 6000; // milliseconds
    /**
     * Volley's DefaultRetryPolicy adds timeout times the backoff multiplier (1 by default) per
     * retry, so the single retry waits 6000 + 6000 = 12000 ms.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Creates the database helper, the request queue and the private "BIODERMA" preferences that
     * hold the token, user data, prize flags and unsent logs.
     */
    public BackOffice(Context context) {
        db = new DBHelper(context);
        this.context = context;
        mRequestQueue = Volley.newRequestQueue(context);
        preferences = context.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
    }

    /**
     * Ensures a token and then calls onTokenResponse. A cached token is reused while its stored
     * expiry lies in the future; otherwise a new one is requested and onTokenResponse runs from
     * that request's callback.
     */
    public void getToken() {
        // The default of 0 means a first run with no stored expiry always takes the network
        // branch.
        long tokenDate = preferences.getLong("MYTOKENDATE", 0);
        Log.w("BackOfficeRequest", "DIFERENÇA - " + (tokenDate - System.currentTimeMillis()));
        // The stored value is an absolute expiry time in milliseconds, so the token is refetched
        // once the current time reaches it.
        if (System.currentTimeMillis() >= tokenDate) {
            getTokenFromService();
        } else {
            // Sets the token field, so requests built after this carry the cached token.
            token = preferences.getString("MYTOKEN", null);
            Log.w("BackOfficeRequest" ," OLD TOKEN");
            if (token == null) {
                getToken();
            } else {
                onTokenResponse();
            }
        }
    }

    /**
     * POSTs to the token endpoint, keeps access_token in the field and in preferences, and then
     * calls onTokenResponse. If the body lacks access_token, the JSONException is only printed and
     * onTokenResponse is not called.
     */
    private void getTokenFromService() {
        Log.w(LOG, " NEW TOKEN ");

        // Failures are tagged "TOKEN", which errorListener excludes from its 401 refetch and maps
        // to the "token" path in logs.
        TokenRequest objectRequest = new TokenRequest(Request.Method.POST, URL_SERVICE + "token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("BO", "TIME onResponse ");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    token = jsonObject.getString("access_token");
                    // Expiry is now plus 1000 × 60 × 30 = 1,800,000 ms, which is thirty minutes.
                    long myTokenDate = System.currentTimeMillis() + ((1000 * 60) * 30);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("MYTOKEN", token);
                    editor.putLong("MYTOKENDATE", myTokenDate);
                    // commit writes synchronously, so the new token and expiry are on disk before
                    // onTokenResponse runs.
                    editor.commit();
                    onTokenResponse();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener("TOKEN"));

        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);
    }

    /**
     * Listener form of getToken: the stored token is reused only when it is both unexpired and
     * present; otherwise a new one is fetched and passed to the listener. A null listener is
     * allowed on both paths.
     */
    public void getToken(final Response.Listener listener) {
        long tokenDate = preferences.getLong("MYTOKENDATE", 0);
        String token = preferences.getString("MYTOKEN", null);
        if (System.currentTimeMillis() >= tokenDate || token == null) {
            getTokenFromService(listener);
        } else {
            // This branch reads the token into a local variable, so the token field keeps whatever
            // value it had before.
            if (listener != null)
                listener.onResponse(token);
        }
    }

    /**
     * Same token fetch as the no-argument version, but the new token goes to the given listener
     * instead of onTokenResponse. getUserGamesList and getCurrentUserPrize build their requests
     * inside that listener.
     */
    private void getTokenFromService(final Response.Listener listener) {
        TokenRequest objectRequest = new TokenRequest(Request.Method.POST, URL_SERVICE + "token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Updates the shared token field, which the requests built in the listener's
                    // callback then read.
                    token = jsonObject.getString("access_token");
                    long myTokenDate = System.currentTimeMillis() + ((1000 * 60) * 30);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("MYTOKEN", token);
                    editor.putLong("MYTOKENDATE", myTokenDate);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a later getToken in the same process already sees the new
                    // expiry.
                    editor.apply();
                    if (listener != null)
                        listener.onResponse(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener("getToken"));

        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);
    }

    /**
     * Cancels queued or running requests whose tag equals the given string. Methods that call
     * setTag use their own name as the tag, for example "getRanking".
     */
    public void cancelRequestWithTag(String tag) {
        mRequestQueue.cancelAll(tag);
    }


    /**
     * Logs in with email and password. On success it stores the user id, collaborator value,
     * pharmacy id and name, records the prize flag, and calls onRequestResponse().
     */
    public void postLoginUser(String email, String password) {
        JSONObject jsonObject = new JSONObject();
        Log.d("Teste", "postloginUser");
        try {
            jsonObject.put("USERNAME", email);
            jsonObject.put("PASSWORD", password);
            jsonObject.put("APPVERSION", "23/2.0.3");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.e("LOGIN", URL_USER_LOGIN);

        // Errors are tagged "postLoginUser", so errorListener passes the server's status and body
        // text to getError instead of the method name.
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, URL_USER_LOGIN, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w(LOG, response.toString());
                    String idAppUser = response.getString("idAppUser");
                    String colaborador = response.getString("colaborador");
                    boolean premio = response.getBoolean("premio");
                    String idPharmacy = response.getString("idPharmacy");
                    String name = response.getString("name");

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("USER_ID", idAppUser);
                    editor.putString("colaborador", colaborador);
                    // The key joins "PrizeSelected" with MainActivity's current month name and
                    // year-and-user string, so the flag is kept per user and per period.
                    editor.putBoolean("PrizeSelected" + MainActivity.getCurrentMonthName() + MainActivity.getCurrentYearAndUserId(idAppUser), premio);
                    // The same prize flag is also stored as the string "true" or "false" under
                    // "premio", which postPrize and getCurrentUserPrize later set to "true".
                    editor.putString("premio", premio + "");
                    editor.putString("idPharmacy", idPharmacy);
                    editor.putString("Nome", name);
                    editor.commit();
                    // Reached only when all five fields parse; a missing field prints the
                    // exception and no callback runs.
                    onRequestResponse();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener("postLoginUser"), token);
        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);

    }


    /**
     * Fetches the current month's game list for a user after a fresh token. The JSONObject reply
     * goes straight to the listener; failures go only to errorListener, so the listener is not
     * called on error.
     */
    public void getUserGamesList(final String idAppUser, final Response.Listener listener) {
        final String url = URL_SERVICE + "api/Utilizador/getUserGamesListCurrentMonth?idAppUser=" + idAppUser;

        // always fetches a fresh token before the request
        getTokenFromService(new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // Built inside the token callback, so the request carries the token that was just
                // set, not an older one.
                ObjectRequest objectRequest = new ObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("BO", "RESPONSE getUserGamesList");
                        listener.onResponse(response);
                    }
                }, errorListener("getUserGamesList"), token);
                objectRequest.setRetryPolicy(policy);
                objectRequest.setTag("getUserGamesList");
                mRequestQueue.add(objectRequest);
            }
        });

    }


    /**
     * Registers a new user. On success it stores the returned idAppUser and the given name, then
     * calls onRequestResponse with the string "teste".
     */
    public void postUserRegistry(final String NAME, String PASSWORD, String USERNAME, String MORADA, String CODPOSTAL, String LOCALIDADE, String TELEMOVEL, String IDPHARMACY, String FUNCAO, String IDCODIGO, String DataNascimento) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERNAME", USERNAME);
            jsonObject.put("PASSWORD", PASSWORD);
            // CONFIRMPASSWORD is filled from the same PASSWORD argument, so the two always match
            // in the request.
            jsonObject.put("CONFIRMPASSWORD", PASSWORD);
            jsonObject.put("NAME", NAME);
            jsonObject.put("MORADA", MORADA);
            jsonObject.put("CODPOSTAL", CODPOSTAL);
            jsonObject.put("LOCALIDADE", LOCALIDADE);
            jsonObject.put("TELEMOVEL", TELEMOVEL);
            jsonObject.put("IDPHARMACY", IDPHARMACY);
            jsonObject.put("FUNCAO", FUNCAO);
            jsonObject.put("IDCODIGO", IDCODIGO);
            jsonObject.put("DataNascimento", DataNascimento);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.e(LOG, "Json");

        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, URL_USER_REGISTRY, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w(LOG, response.toString());
                    String idAppUser = response.getString("idAppUser");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Nome", NAME);
                    editor.putString("USER_ID", idAppUser);
                    editor.commit();


                    // Subclasses receive the literal "teste" here, not any part of the server
                    // reply.
                    onRequestResponse("teste");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener("postUserRegistry"), token);
        objectRequest.setRetryPolicy(policy);
        objectRequest.setTag("postUserRegistry");
        mRequestQueue.add(objectRequest);
    }

    /**
     * Asks the server to reset the password for a username, passed URI-encoded in the query
     * string. The reply body is ignored and onRequestResponse() is called.
     */
    public void postResetPassword(final String username) {
        String url = URL_RESET_PASSWORD + Uri.encode(username);
        StringObjectRequest stringObjectRequest = new StringObjectRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onRequestResponse();
            }
        }, errorListener("postResetPassword"), token);
        stringObjectRequest.setRetryPolicy(policy);
        mRequestQueue.add(stringObjectRequest);
    }

    /**
     * Sends a code for checking and passes the raw reply string to onRequestResponse(String); the
     * code is appended to the URL as given.
     */
    public void getVerifyCode(String code) {
        String url = URL_VERIFY_CODE + code;
        StringObjectRequest stringObjectRequest = new StringObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onRequestResponse(response);
            }
        }, errorListener("getVerifyCode"), token);
        stringObjectRequest.setRetryPolicy(policy);
        mRequestQueue.add(stringObjectRequest);
    }

    /**
     * Asks whether an email is valid and stores the answer under "IS_VALID_EMAIL" before calling
     * onRequestResponse().
     */
    public void getValidEmail(final String email) {
        String url = URL_VALID_EMAIL + Uri.encode(email);
        StringObjectRequest stringObjectRequest = new StringObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w(LOG, response);
                SharedPreferences.Editor editor = preferences.edit();
                // Boolean.parseBoolean gives true only for "true" in any case, so any other body,
                // including an empty one, is stored as false.
                editor.putBoolean("IS_VALID_EMAIL", Boolean.parseBoolean(response));
                editor.commit();
                onRequestResponse();
            }
        }, errorListener("getValidEmail"), token);
        stringObjectRequest.setRetryPolicy(policy);
        mRequestQueue.add(stringObjectRequest);
    }

    /**
     * Requests the district list and passes the array on unchanged. Errors under this tag are not
     * posted as server logs.
     */
    public void getAllDistricts() {
        ArrayRequest arrayRequest = new ArrayRequest(URL_DISTRICTS, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                android.util.Log.d("Backoffice", URL_DISTRICTS + " response " + response);
                onRequestResponse(response);
            }
        }, errorListener("getAllDistricts"), token);
        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Requests the localities of a district id, appended to the URL as given, and passes the array
     * to onRequestResponse(JSONArray).
     */
    public void getZonesByDistrict(String district) {
        final String url = URL_ZONES_BY_DISTRICT + district;


        ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                android.util.Log.d("Backoffice", url + " response " + response);
                onRequestResponse(response);
            }
        }, errorListener("getZonesByDistrict"), token);

        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Requests the pharmacies of a locality id and passes the array on unchanged, like
     * getZonesByDistrict.
     */
    public void getPharmaciesByZone(String zone) {
        final String url = URL_PHARMACIES_BY_ZONE + zone;
        ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                android.util.Log.d("Backoffice", url + " response " + response);
                onRequestResponse(response);
            }
        }, errorListener("getPharmaciesByZone"), token);
        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Reads the count of monthly prized users into "NumberOfMonthlyWinners". Success, a missing
     * "result" field and network errors all end in onRequestResponse(), so callers continue
     * whatever happens; on failure the stored count keeps its previous value.
     */
    protected void getNumberOfMonthlyWinners() {
        ObjectRequest objectRequest = new ObjectRequest(
                Request.Method.GET, URL_GETMONTHLY_WINNING_USERS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int number = response.getInt("result");
                            preferences.edit().putInt("NumberOfMonthlyWinners", number).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onRequestResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getMonthlyWinners", error.toString());
                // This request uses its own error listener, so getError, log posting and the 401
                // token refetch do not happen here.
                onRequestResponse();
            }
        }, token);
        // No retry policy is set, so Volley's default policy applies instead of the class's policy
        // field.
        objectRequest.setTag("getNumberOfMonthlyWinners");
        mRequestQueue.add(objectRequest);
    }

    /**
     * Requests the list of job functions and passes the array on unchanged.
     */
    public void getAllFunctions() {

        ArrayRequest arrayRequest = new ArrayRequest(URL_FUNCTIONS, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                onRequestResponse(response);
            }
        }, errorListener("getAllFunctions"), token);
        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Fetches a random set of questions with their answers and writes them into the local
     * database, then calls onRequestResponse().
     */
    public void getQuestionsRandomly(int number) {
        // The count must be a multiple of three: 9 is sent, 10 is logged and dropped with no
        // request and no callback.
        if (number % 3 != 0) {
            Log.e(LOG, "Incorrect number.");
            return;
        }

        final String url = URL_QUESTIONS_RANDOM + number;

        ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A JSONException skips the rest of that question only; answers inserted before
                // the failure stay in the database and the loop goes on with the next question.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        String rowId = object.getString("ROW_ID");
                        String pergunta = object.getString("PERGUNTA");
                        int dificuldade = Integer.parseInt(object.getString("DIFICULDADE_ID"));

                        JSONArray respostas = object.getJSONArray("RESPOSTAS");
                        for (int j = 0; j < respostas.length(); j++) {
                            JSONObject objectRespostas = respostas.getJSONObject(j);
                            String rowIdResposta = objectRespostas.getString("ROW_ID");
                            String resposta = objectRespostas.getString("RESPOSTA");
                            boolean isCerta = Boolean.parseBoolean(objectRespostas.getString("CERTA"));
                            String idPergunta = objectRespostas.getString("PERGUNTA_ID");
                            // Answers are inserted before their question; each carries the id of
                            // its question in PERGUNTA_ID.
                            db.insertItemAnswer(rowIdResposta, resposta, isCerta, idPergunta);
                        }

                        db.insertItemQuestion(rowId, pergunta, dificuldade);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called once after the whole array has been processed, even if some questions
                // failed to parse.
                onRequestResponse();
            }
        }, errorListener("getQuestionsRandomly"), token);

        arrayRequest.setRetryPolicy(policy);
        arrayRequest.setTag("getQuestionsRandomly");
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Like getQuestionsRandomly, but also asks for a fixed split of easy, medium and hard
     * questions.
     */
    public void getQuestionsRandomlyWithSpecificNumbers(int total, int easy, int medium, int hard) {

        // The parts must add up to total and total must be a multiple of three: 9 split as 3, 3, 3
        // passes, while 9 split as 4, 3, 3 sums to 10 and is dropped.
        if ((easy + medium + hard) != total || (total % 3 != 0)) {
            Log.e(LOG, "Incorrect numbers.");
            return;
        }

        // For the 3, 3, 3 example the query becomes "num=9&easy=3&medium=3&hard=3"; total fills
        // the num parameter already open in URL_QUESTIONS_RANDOM.
        final String url = URL_QUESTIONS_RANDOM + total + "&easy=" + easy + "&medium=" + medium + "&hard=" + hard;
        ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        String rowId = object.getString("ROW_ID");
                        String pergunta = object.getString("PERGUNTA");
                        int dificuldade = Integer.parseInt(object.getString("DIFICULDADE_ID"));

                        JSONArray respostas = object.getJSONArray("RESPOSTAS");
                        for (int j = 0; j < respostas.length(); j++) {
                            JSONObject objectRespostas = respostas.getJSONObject(j);
                            String rowIdResposta = objectRespostas.getString("ROW_ID");
                            String resposta = objectRespostas.getString("RESPOSTA");
                            boolean isCerta = Boolean.parseBoolean(objectRespostas.getString("CERTA"));
                            String idPergunta = objectRespostas.getString("PERGUNTA_ID");
                            db.insertItemAnswer(rowIdResposta, resposta, isCerta, idPergunta);
                        }

                        db.insertItemQuestion(rowId, pergunta, dificuldade);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                onRequestResponse();
            }
        }, errorListener("getQuestionsRandomlyWithSpecificNumbers"), token);
        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Fetches the rules as a raw string and passes it to onRequestResponse(String).
     */
    public void getRules() {
        StringObjectRequest stringObjectRequest = new StringObjectRequest(Request.Method.GET, URL_RULES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onRequestResponse(response);
            }
        }, errorListener("getRules"), token);
        stringObjectRequest.setRetryPolicy(policy);
        stringObjectRequest.setTag("getRules");
        mRequestQueue.add(stringObjectRequest);
    }

    /**
     * Fetches the user ranking and passes the array on unchanged; it is tagged so it can be
     * cancelled.
     */
    public void getRanking() {
        ArrayRequest arrayRequest = new ArrayRequest(URL_RANKING, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.w("GetRanking", "" + response);
                onRequestResponse(response);
            }
        }, errorListener("getRanking"), token);
        // Ten seconds and three retries with a multiplier of 1 give attempt timeouts of 10, 20, 40
        // and 80 seconds before the error listener runs.
        arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        arrayRequest.setTag("getRanking");
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Fetches the prizes of a user, whose id is appended as a path segment, and passes the array
     * on unchanged.
     */
    public void getUserPrizes(final String userId) {
        final String url = URL_USER_PRIZES + userId;

        final ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                android.util.Log.d("Backoffice", "URL " + url + " response: " + response);
                onRequestResponse(response);
            }
        }, errorListener("getUserPrizes"), token);
        arrayRequest.setRetryPolicy(policy);
        arrayRequest.setTag("getUserPrizes");
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Fetches the ranks for a user id appended as a path segment and passes the array on.
     */
    public void getPatentes(String userId) {
        final String url = URL_PATENTES + userId;
        ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                onRequestResponse(response);
            }
        }, errorListener("getPatentes"), token);
        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);

    }


    /**
     * Fetches the product ranges and passes the array on unchanged.
     */
    public void getGamas() {

        ArrayRequest arrayRequest = new ArrayRequest(URL_GAMA, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.w("GetGamas", "  *************************************** " + response);
                onRequestResponse(response);
            }
        }, errorListener("getGamas"), token);
        arrayRequest.setRetryPolicy(policy);
        arrayRequest.setTag("getGamas");
        mRequestQueue.add(arrayRequest);
    }


    /**
     * Fetches the pharmacy ranking. It is the only caller of onRequestResponsePharmacy, which
     * keeps it apart from the user ranking's onRequestResponse(JSONArray).
     */
    public void getRankingPharmacies() {

        ArrayRequest arrayRequest = new ArrayRequest(URL_RANKINGPHARMACIES, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.w("GetRanking", "" + response);
                onRequestResponsePharmacy(response);
            }
        }, errorListener("getRankingPharmacies"), token);
        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }


    /**
     * Fetches a profile by user id and passes the JSONObject to onRequestResponse(JSONObject).
     */
    public void getProfile(String userId) {
        final String url = URL_PROFILE_BY_ID + userId;
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onRequestResponse(response);
            }
        }, errorListener("getProfile"), token);
        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);

    }

    /**
     * Fetches the products of a numeric range id and passes the array on unchanged.
     */
    public void getProductByGama(int gama) {
        final String url = URL_PRODUCTBYGAMA + gama;
        ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.w("GetPRODUCTBYGAMA", "" + response);
                onRequestResponse(response);
            }
        }, errorListener("getProductByGama"), token);
        arrayRequest.setRetryPolicy(policy);
        arrayRequest.setTag("getProductByGama");
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Fetches one product's details by numeric id and passes the object on unchanged.
     */
    public void getProductDetail(int prodId) {
        final String url = URL_PRODUCTDETAIL + prodId;
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onRequestResponse(response);
            }
        }, errorListener("getProductDetail"), token);

        objectRequest.setRetryPolicy(policy);
        objectRequest.setTag("getProductDetail");
        mRequestQueue.add(objectRequest);
    }


    /**
     * Sends edited profile fields to the server. The reply is only logged and onRequestResponse()
     * is called.
     */
    public void postUserProfileChanges(String username, String oldPassword, String name, String address, String cod_postal, String phone, String localidade, String idFuncao) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NAME", name);
            jsonObject.put("USERNAME", username);
            // The password given here is the one sent in the PASSWORD field of the edit.
            jsonObject.put("PASSWORD", oldPassword);
            jsonObject.put("MORADA", address);
            jsonObject.put("CODPOSTAL", cod_postal);
            jsonObject.put("LOCALIDADE", localidade);
            jsonObject.put("TELEMOVEL", phone);
            jsonObject.put("FUNCAO", idFuncao);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, URL_EDIT_USER, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(LOG, response.toString());
                onRequestResponse();
            }
        }, errorListener("postUserProfileChanges"), token);
        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);
    }

    /**
     * Reports a finished game: score, right answers, an optional wrong answer and chosen options,
     * tied to a user and an employee id. The reply is only logged before onRequestResponse().
     */
    public void endGame(String userId, int score, List<String> rightAnswers, String wrongAnswers, String empId, List<String> options) {

        JSONObject jsonObject = new JSONObject();
        JSONArray jRightAnswers = new JSONArray();
        // Each entry must be an integer string once trimmed; Integer.parseInt throws on anything
        // else, before any request is built. For example " 12" becomes 12.
        for (String right : rightAnswers) {
            jRightAnswers.put(Integer.parseInt(right.trim()));
        }
        JSONArray jOptions = new JSONArray();
        for (String option : options) {
            jOptions.put(Integer.parseInt(option.trim()));
        }
        try {
            jsonObject.put("USER_ID", userId);
            jsonObject.put("Score", score);
            jsonObject.put("RIGHT_ANS", jRightAnswers);
            // WRONG_ANS is left out of the body when the argument is null or empty; otherwise its
            // trimmed text must parse as an integer.
            if (wrongAnswers != null && !wrongAnswers.equalsIgnoreCase(""))
                jsonObject.put("WRONG_ANS", Integer.parseInt(wrongAnswers.trim()));
            jsonObject.put("EMPLOYEE_ID", empId);
            jsonObject.put("OPTIONS", jOptions);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.w(LOG, jsonObject.toString());
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, END_GAME, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(LOG, response.toString());
                onRequestResponse();
            }
        }, errorListener("postEndGame"), token);

        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);
    }

    /**
     * Records a prize choice with a GET whose path and query carry the ids, then marks "premio" as
     * "true" and calls onRequestResponse().
     */
    public void postPrize(String userId, String empId, int prodId) {
        Log.w(LOG, "URL " + PRODUCTCHOICE + "/" + userId + "?prodId=" + prodId + "&empId=" + empId);
        // For user "7", product 12 and employee "3", the URL is URL_SERVICE +
        // "api/Products/PostPrize/7?prodId=12&empId=3".
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.GET, PRODUCTCHOICE + "/" + userId + "?prodId=" + prodId + "&empId=" + empId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(LOG, response.toString());
                // Only the string flag is set here; the per-month "PrizeSelected" boolean is set
                // by the listener overload and by getCurrentUserPrize.
                preferences.edit().putString("premio", "true").apply();
                onRequestResponse();
            }
        }, errorListener("postPrize"), token);
        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);
    }

    /**
     * Fetches the user's current prize after a fresh token and caches its id, name, description
     * and image. The listener receives "" on success, "no_prize_yet" when a field is missing, and
     * "error" on a network failure.
     */
    public void getCurrentUserPrize(final String userId, final Response.Listener listener) {
        final String url = URL_SERVICE + "api/Products/GetCurrentUserPrize/" + userId;

        android.util.Log.e("Backoffice", url);
        // A fresh token is requested first; the prize request is built only in its callback, so it
        // carries that token.
        getTokenFromService(new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                ObjectRequest objectRequest = new ObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        android.util.Log.e("Backoffice", url + " response " + response);
                        try {
                            int prize_id = response.getInt("idProd");
                            String prize_name = response.getString("name");
                            String prize_desc = response.getString("description");
                            String image = response.getString("image");

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("premio", "true");
                            editor.putInt("SelectedPrizeId", prize_id);
                            editor.putString("SelectedPrizeName", prize_name);
                            editor.putString("SelectedPrizeDesc", prize_desc);
                            // The image arrives as Base64 text; its decoded bytes are written to
                            // the app's files directory, and only the file name is kept in
                            // preferences.
                            byte[] imageAsBytes = Base64.decode(image, Base64.DEFAULT);
                            saveImageBytes(imageAsBytes, "premio.jpg");
                            editor.putString("SelectedPrizeImage", "premio.jpg");
                            // apply at the end of this chain saves every put made on this editor
                            // above, not only the boolean.
                            editor.putBoolean("PrizeSelected" + MainActivity.getCurrentMonthName() + MainActivity.getCurrentYearAndUserId(preferences.getString("USER_ID", "")), true).apply();
                            // An empty string signals success, while the other two outcomes send
                            // "no_prize_yet" or "error".
                            listener.onResponse("");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing or wrongly typed field lands here. Puts made before the
                            // failure are not applied, because apply comes only at the end of the
                            // success path.
                            listener.onResponse("no_prize_yet");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("getCurrentUserPrize", error.toString());
                        // Network failures bypass errorListener here, so there is no getError
                        // call, no server log and no 401 token refetch.
                        listener.onResponse("error");
                    }
                }, token);

                objectRequest.setRetryPolicy(policy);
                mRequestQueue.add(objectRequest);

            }
        });
    }

    /**
     * Listener form of postPrize: after the server accepts the choice it stores the given prize
     * details and the image reference locally and sends "" to the listener, or "error" on failure.
     */
    public void postPrize(String userId, String empId, final int prize_id, final String prize_name, final String prize_desc, final String imageLink, final Response.Listener listener) {
        Log.w(LOG, "URL " + PRODUCTCHOICE + "/" + userId + "?prodId=" + prize_id + "&empId=" + empId);
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.GET, PRODUCTCHOICE + "/" + userId + "?prodId=" + prize_id + "&empId=" + empId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(LOG, response.toString());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("premio", "true");
                editor.putInt("SelectedPrizeId", prize_id);
                editor.putString("SelectedPrizeName", prize_name);
                editor.putString("SelectedPrizeDesc", prize_desc);
                editor.putString("SelectedPrizeImage", imageLink);
                // Marks the prize as chosen for the current user and period, using the same key as
                // login and getCurrentUserPrize; the user id comes from "USER_ID" or "" when
                // unset.
                editor.putBoolean("PrizeSelected" + MainActivity.getCurrentMonthName() + MainActivity.getCurrentYearAndUserId(preferences.getString("USER_ID", "")), true).apply();
                listener.onResponse("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("postPrize", error.toString());
                // Like getCurrentUserPrize, failures reach only the listener and skip
                // errorListener's logging and token refetch.
                listener.onResponse("error");
            }
        }, token);
        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);
    }

    /**
     * Writes bytes to a file in the app's internal files directory, replacing any earlier file of
     * that name. An IOException is printed and not passed on.
     */
    public void saveImageBytes(byte[] imageBytes, String filename) {
        try {
            File file = new File(context.getFilesDir(), filename);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(imageBytes);
                out.flush();
            } finally {
                // Runs after write or flush fails too, so the stream is closed before the outer
                // catch logs the exception.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the months in which a user played and passes the array, or the string "error" on
     * failure, to the listener.
     */
    public void getMonthsUserPlayed(final String userId, final Response.Listener listener) {
        String url = URL_SERVICE + "api/Ranking/GetMonthYearUserPlayed/" + userId;
        Log.w(LOG, url);
        ArrayRequest arrayRequest = new ArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e(LOG, response.toString());
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getMonthsUserPlayed", error.toString());
                listener.onResponse("error");
            }
        }, token);

        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }

    /**
     * Fetches a user's ranking for a date, sent as the data query parameter, and passes the
     * JSONObject, or "error" on failure, to the listener. Like getRanking it uses a longer retry
     * schedule of 10, 20, 40 and 80 seconds.
     */
    public void getRankingUserDate(String userId, String date, final Response.Listener listener) {
        String url = URL_SERVICE + "api/Ranking/GetRankingUserDate/" + userId + "?data=" + date;
        Log.w(LOG, url);

        final ObjectRequest request = new ObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(LOG, response.toString());
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Error : " + error);
                // The status code and body text are read only for the error log; the listener
                // still receives just "error".
                String msg = "";
                if (error.networkResponse != null) {
                    long tempo = error.networkResponse.networkTimeMs;
                    int errorRespota = error.networkResponse.statusCode;
                    msg = "Código de erro: " + errorRespota + " Mensagem: ";
                    Log.e(LOG, "getRankingUserDate error: " + errorRespota);
                    Log.e(LOG, "TEMPO : " + tempo);
                    try {
                        msg += new String(error.networkResponse.data, "UTF-8");
                        Log.e(LOG, "error data: " + msg);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse("error");
            }

        }, token);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);

    }

    /**
     * Reads the parameter list of a theme name and stores each entry's "value" under "EMAIL", then
     * passes the whole array to onRequestResponse(JSONArray).
     */
    public void getParam(final String param) {

        ArrayRequest arrayRequest = new ArrayRequest(URL_GET_PARAM + param, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.w("GetEmail", "" + response);
                // Every element writes the same key, so the last one with a "value" field wins; an
                // empty array leaves "EMAIL" unchanged.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject c = response.getJSONObject(i);
                        String value = c.getString("value");

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("EMAIL", value + "");

                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                onRequestResponse(response);

            }
        }, errorListener("getParam"), token);
        arrayRequest.setRetryPolicy(policy);
        mRequestQueue.add(arrayRequest);
    }


    /**
     * Builds the shared failure handler for a named call. It logs the failure, may post a
     * diagnostic log, refetches the token on HTTP 401 and ends by calling getError. The name also
     * picks the endpoint path that parseMethodURL puts in the log.
     */
    private Response.ErrorListener errorListener(final String method) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Error : " + error);
                String msg;
                // A networkResponse exists only when the server answered; timeouts and connection
                // errors go to the else branch.
                if (error.networkResponse != null) {
                    long tempo = error.networkResponse.networkTimeMs;
                    int errorResponse = error.networkResponse.statusCode;
                    msg = "Código de erro: " + errorResponse + " Mensagem: ";
                    Log.e(LOG, method + " error: " + errorResponse);
                    Log.e(LOG, "TEMPO : " + tempo);
                    try {
                        msg += new String(error.networkResponse.data, "UTF-8");
                        Log.e(LOG, "error data: " + msg);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Map<String, String> headers = error.networkResponse.headers;
                    Collection<String> headersValues = headers.values();
                    // Login, registration, code and email checks and the district, locality,
                    // pharmacy and function lookups never post logs, whatever the failure.
                    if (!method.equalsIgnoreCase("postLoginUser") && !method.equalsIgnoreCase("postUserRegistry") && !method.equalsIgnoreCase("getVerifyCode") && !method.equalsIgnoreCase("getValidEmail") && !method.equalsIgnoreCase("getAllDistricts") && !method.equalsIgnoreCase("getZonesByDistrict") && !method.equalsIgnoreCase("getPharmaciesByZone") && !method.equalsIgnoreCase("getAllFunctions")) {
                        // Logs are posted only once a user id is stored; before login or
                        // registration such failures are only logged on the device.
                        if (!preferences.getString("USER_ID", "").equalsIgnoreCase("")) {
                            String date = headers.get("DATE");
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(getJsonLog(msg, method, date, tempo, false));
                            postLog(jsonArray);
                        }
                    }
                    for (String header : headersValues) {
                        Log.e(LOG, method + " error: " + header);
                    }
                    // A refused token request is not answered by asking for a token again
                    if (error.networkResponse.statusCode == 401 && !method.equals("TOKEN") && !method.equals("getToken")) {
                        getTokenFromService();
                    }
                    // Only the login failure gives getError the server text, as "Código de erro:
                    // <status> Mensagem: <body>"; every other failure gives just the method name.
                    if (method.equals("postLoginUser")) {
                        getError(msg);
                    } else {
                        getError(method);
                    }

                } else {
                    // Same exclusion list as the branch above, for failures that got no HTTP
                    // response.
                    if (!method.equalsIgnoreCase("postLoginUser") && !method.equalsIgnoreCase("postUserRegistry") && !method.equalsIgnoreCase("getVerifyCode") && !method.equalsIgnoreCase("getValidEmail") && !method.equalsIgnoreCase("getAllDistricts") && !method.equalsIgnoreCase("getZonesByDistrict") && !method.equalsIgnoreCase("getPharmaciesByZone") && !method.equalsIgnoreCase("getAllFunctions")) {
                        if (!preferences.getString("USER_ID", "").equalsIgnoreCase("")) {
                            // With no server Date header, the device's GMT time is formatted in
                            // the same pattern convertDate parses when its dateDevice flag is
                            // true.
                            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String date = sdf.format(new Date());
                            JSONArray jsonArray = new JSONArray();
                            // The TIMEOUT field then holds socketTimeout, 6000, instead of a
                            // measured network time.
                            jsonArray.put(getJsonLog(error.toString(), method, date, socketTimeout, true));
                            postLog(jsonArray);
                        }
                    }
                    getError(method);
                }
            }
        };
    }

    /**
     * Builds one log entry from the error text, device and app details, user id, endpoint path,
     * time of failure and network type. It returns null if a put throws, and that null is then
     * added to the log array as is.
     */
    private JSONObject getJsonLog(String erro, String method, String date, long tempo, boolean dateDevice) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ERROR", erro);
            jsonObject.put("DEVICE", LogUtils.getDevice());
            jsonObject.put("SO_VERSION", LogUtils.getAndroidVersion());
            jsonObject.put("APP_VERSION", LogUtils.getVersionCode(context));
            jsonObject.put("idAppUser", preferences.getString("USER_ID", ""));
            // The method name is replaced by its endpoint path, for example "getRules" becomes
            // "Regras/GetRegras".
            jsonObject.put("METHOD", parseMethodURL(method));
            jsonObject.put("METHOD_TIME", convertDate(date, dateDevice));
            jsonObject.put("TIMEOUT", tempo);
            jsonObject.put("NETWORK_TYPE", LogUtils.getNetworkType(context));

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put fails.
        return null;
    }


    /**
     * Wraps the entries as {"logs": [...]} and posts them. The success reply is only logged; on
     * failure the entries are saved for a later postSavedLogs.
     */
    public void postLog(final JSONArray jsonArray) {
        JSONObject json = new JSONObject();
        try {
            json.put("logs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(LOG, "JSON ENVIADO " + json.toString());
        Log.e(LOG, "JSON ENVIADO SIZE " + jsonArray.length());
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, URL_SERVICE + "api/Utilizador/postLog", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(LOG, "RECEBI RESPOSTA SUCESSO DO POSTO LOG");
            }
        }, errorListenerLog(jsonArray), token);
        objectRequest.setRetryPolicy(policy);
        mRequestQueue.add(objectRequest);

    }

    /**
     * Turns a failure time into dateFormat's UTC form. It parses the server's Date header by
     * default, or the device pattern from errorListener when dateDevice is true. An empty string
     * is returned if parsing fails, including on a null date.
     */
    private String convertDate(String date, boolean dateDevice) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
            // Must match the pattern errorListener uses for device times; with the header pattern,
            // those strings would fail to parse and the log would carry "".
            if (dateDevice) {
                simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
            }
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date parsed = simpleDateFormat.parse(date);
            // This sets the zone on the shared static formatter, so every later use of dateFormat
            // also formats in UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(parsed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Failure handler for log posts: it adds each entry's JSON text to the "LOGS" string set in
     * preferences so postSavedLogs can send them again.
     */
    private Response.ErrorListener errorListenerLog(final JSONArray jsonArray) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "DEU ERRO A ENVIAR OS LOGS, VOU GUARDA-LOS");
                // Android does not allow changing the set returned by getStringSet, so a copy is
                // edited and written back.
                Set<String> list = new HashSet<String>(preferences.getStringSet("LOGS", new HashSet<String>()));
                Log.e(LOG, "TAMANHO ANTES DE GUARDAR : " + list.size());
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject json = jsonArray.getJSONObject(i);
                        list.add(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(LOG, "TAMANHO DEPOIS DE GUARDAR : " + list.size());
                // Since a set holds each string once, an entry whose JSON text matches one already
                // stored is kept only once.
                preferences.edit().putStringSet("LOGS", list).apply();
            }
        };
    }


    /**
     * Resends every stored log entry in one post. Stored strings that do not parse are skipped;
     * with nothing valid, no request is sent and the stored set is kept.
     */
    public void postSavedLogs() {
        Set<String> list = preferences.getStringSet("LOGS", new HashSet<String>());
        JSONArray jsonArray = new JSONArray();
        for (String log : list) {
            try {
                Log.e(LOG, "-------------------------------------------- ");
                jsonArray.put(new JSONObject(log));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no valid entries, the stored set stays as it is, including any strings that failed
        // to parse.
        if (jsonArray.length() > 0) {
            // The stored set is cleared before posting, and a failed post saves the same entries
            // again through errorListenerLog, so they are neither lost nor stored twice.
            preferences.edit().remove("LOGS").commit();
            Log.e(LOG, "ENVIEI LOGS e limpei preferences");
            postLog(jsonArray);
        }
    }


    /**
     * Calls a server endpoint with a fixed time=40 parameter and only logs the reply. Failures go
     * through errorListener under "getThreadWait", so with a stored user id they are posted as
     * logs.
     */
    public void getThreadWait() {
        String url = URL_SERVICE + "api/Utilizador/threadWait?time=40";
        StringObjectRequest stringObjectRequest = new StringObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("TIMEOUT", "");
            }
        }, errorListener("getThreadWait"), token);
        stringObjectRequest.setRetryPolicy(policy);
        mRequestQueue.add(stringObjectRequest);
    }


    /**
     * Maps a method name to the endpoint path that goes into the METHOD field of logs. "TOKEN"
     * maps to "token", while "getToken" is not in the switch.
     */
    private String parseMethodURL(String method) {
        switch (method) {
            case "getRankingPharmacies":
                return "Ranking/GetRankingPharmacies";
            case "getProfile":
                return "Perfil/GetProfileById";
            case "getPatentes":
                return "Patentes/GetPatentesByUser";
            case "postEndGame":
                return "Game/EndGame";
            case "getQuestionsRandomly":
                return "Perguntas/GetPerguntasRandom";
            case "getRules":
                return "Regras/GetRegras";
            case "getRanking":
                return "Ranking/GetRankingUsers";
            case "getUserPrizes":
                return "Products/GetUserPrizes";
            case "getGamas":
                return "Products/GetGamas";
            case "getProductDetail":
                return "Products/GetProductDetail";
            case "getProductByGama":
                return "Products/GetProductByGama";
            case "postPrize":
                return "Products/PostPrize";
            case "postUserProfileChanges":
                return "Utilizador/editUser";
            case "TOKEN":
                return "token";
            // Names with no case are passed on unchanged, so "getParam" is logged as "getParam".
            default:
                return method;
        }
    }


    /**
     * Called after getToken finds a cached token or after a new token is stored, and again after
     * the 401 refetch in errorListener.
     */
    protected abstract void onTokenResponse();

    /**
     * Callback for calls whose reply is only stored or ignored, such as login, game end or
     * question loading.
     */
    protected abstract void onRequestResponse();

    /**
     * Receives only the pharmacy ranking, kept apart from the other array replies.
     */
    protected abstract void onRequestResponsePharmacy(JSONArray response);

    /**
     * Receives object replies such as a profile or product details.
     */
    protected abstract void onRequestResponse(JSONObject response);

    /**
     * Receives most array replies, such as districts, rankings or products.
     */
    protected abstract void onRequestResponse(JSONArray response);

    /**
     * Receives string replies: the verify-code answer, the rules text and the "teste" marker after
     * registration.
     */
    protected abstract void onRequestResponse(String response);

    /**
     * Called once at the end of each errorListener failure, with the method name, or with the
     * server's message for a login failure.
     */
    protected abstract void getError(String method);
}
