/*
 * Stands in for the maker's back office, which can't be had here: a small working replacement
 * computed from state kept in memory. Accounts, questions, products and the rest are seeded from
 * data.json beside this file; accounts, games, prize choices, logs and push codes that the app
 * sends are kept and every answer is computed from them. It listens on 127.0.0.1 only.
 *
 * Besides the app's requests it has a few inspection endpoints of its own, for tests only (the
 * app never calls them): GET stub/logs, GET stub/pushcodes, GET stub/games?idAppUser= and
 * GET stub/failLogs?on=true|false (makes postLog answer 500 while on).
 *
 * Requests for a user's own data (WITH_TOKEN) must carry "Authorization: Bearer <token>" with a
 * token that POST token issued, else they are answered 401. The others are open, as the app asks
 * for them before it has a token (the registration lists, the rules, the e-mail parameter).
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackOfficeServer implements HttpHandler {

    private static final DateTimeFormatter MONTH_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String DATA_FILE = "stubs/server/backoffice/data.json";
    /** Requests whose last path segment is an id, e.g. api/Perfil/GetProfileById/3. */
    private static final String[] WITH_ID = {"api/Perfil/GetProfileById", "api/Ranking/GetMonthYearUserPlayed",
            "api/Ranking/GetRankingUserDate", "api/Products/GetProductByGama", "api/Products/GetProductDetail",
            "api/Products/PostPrize", "api/Products/GetCurrentUserPrize", "api/Products/GetUserPrizes"};
    private static final List<String> WITH_TOKEN = List.of("api/Utilizador/editUser", "api/Perfil/GetProfileById",
            "api/Game/EndGame", "api/Ranking/GetRankingUsers", "api/Utilizador/getUserGamesListCurrentMonth",
            "api/Ranking/GetMonthYearUserPlayed", "api/Ranking/GetRankingUserDate", "api/Products/PostPrize",
            "api/Products/GetCurrentUserPrize", "api/Products/GetUserPrizes");

    private final ZoneId zone = ZoneId.systemDefault();
    private final Random random = new Random();
    private final JSONObject data;
    private final JSONArray accounts;
    private final List<JSONObject> games;
    private final List<JSONObject> prizes;
    private final JSONArray logs = new JSONArray();
    private final JSONArray pushCodes = new JSONArray();
    private final Set<String> tokens = new HashSet<>();
    private boolean failLogs;
    private HttpServer server;

    /** An error status with a short message, sent back as {"message": ...}. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackOfficeServer() throws IOException, JSONException {
        InputStream in = BackOfficeServer.class.getResourceAsStream("data.json");
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("user.dir"), DATA_FILE));
        }
        try {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        accounts = new JSONArray(seed("accounts"));
        games = seed("games");
        prizes = seed("prizes");
    }

    /** Copies a list of the data file, turning each entry's monthsAgo (default 0) into a time. */
    private List<JSONObject> seed(String key) throws JSONException {
        JSONArray seeded = data.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject entry = new JSONObject(seeded.getJSONObject(i).toString());
            list.add(entry.put("time", seedTime(entry.optInt("monthsAgo"), i - seeded.length())));
        }
        return list;
    }

    /** A time in the month that many months ago: now for this month, else the 10th at noon. */
    private long seedTime(int monthsAgo, int offset) {
        if (monthsAgo == 0) {
            return System.currentTimeMillis() + offset;
        }
        return YearMonth.now(zone).minusMonths(monthsAgo).atDay(10).atTime(12, 0).atZone(zone)
                .toInstant().toEpochMilli() + offset;
    }

    /** Starts a server on 127.0.0.1 at that port, 0 for any free one. */
    public static BackOfficeServer start(int port) throws IOException {
        BackOfficeServer backOffice;
        try {
            backOffice = new BackOfficeServer();
        } catch (JSONException e) {
            throw new IOException("Bad " + DATA_FILE, e);
        }
        backOffice.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "back-office");
            thread.setDaemon(true);
            return thread;
        });
        backOffice.server.setExecutor(executor);
        backOffice.server.createContext("/", backOffice);
        // Started from a daemon thread, so its dispatcher thread is a daemon too and the JVM can end.
        Thread starter = new Thread(backOffice.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return backOffice;
    }

    /**
     * Once per JVM: starts a server on a free port and sets the system property backoffice.url to
     * it. Test classes may be loaded by several class loaders (each with its own statics), so a
     * property already naming 127.0.0.1 means a server is running and is reused.
     */
    public static synchronized String ensureStarted() {
        synchronized (System.getProperties()) {
            String url = System.getProperty("backoffice.url");
            if (url != null && url.startsWith("http://127.0.0.1:")) {
                return url;
            }
            try {
                url = start(0).getUrl();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("backoffice.url", url);
            return url;
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        String text;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String id = null;
            for (String prefix : WITH_ID) {
                if (path.startsWith(prefix + "/")) {
                    id = path.substring(prefix.length() + 1);
                    path = prefix;
                }
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (WITH_TOKEN.contains(path) && (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", "")))) {
                    throw new Fail(401, "Authorization has been denied for this request.");
                }
                answer = answer(exchange.getRequestMethod() + " " + path, id, query, body);
                text = answer.toString();
            }
        } catch (Fail e) {
            status = e.status;
            text = (answer = message(e.getMessage())).toString();
        } catch (JSONException e) {
            status = 400;
            text = (answer = message("Bad JSON: " + e.getMessage())).toString();
        } catch (RuntimeException e) {
            status = 500;
            text = (answer = message(String.valueOf(e))).toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String type = answer instanceof String ? "text/plain" : "application/json";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object answer(String request, String id, Map<String, String> query, String body) throws JSONException {
        switch (request) {
            case "POST token":
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.add(token);
                return new JSONObject().put("access_token", token)
                        .put("token_type", "bearer").put("expires_in", 1800);
            case "POST api/Utilizador/LoginUser":
                return login(new JSONObject(body));
            case "GET api/Utilizador/validEmail":
                return String.valueOf(accountByEmail(required(query, "email")) == null);
            case "GET api/Utilizador/verifyCode":
                return find(data.getJSONArray("codes"), "code", required(query, "code")).getString("id");
            case "POST api/Utilizador/PostUser":
                return register(new JSONObject(body));
            case "POST api/Utilizador/ResetPassword":
                if (accountByEmail(required(query, "username")) == null) {
                    throw new Fail(404, "Unknown e-mail");
                }
                return "true";
            case "POST api/Utilizador/editUser":
                return editUser(new JSONObject(body));
            case "GET api/Perfil/GetProfileById":
                return copy(account(id), "name", "morada", "codPostal", "localidade", "telemovel", "funcao");
            case "GET api/Funcao/getFunctions":
                return data.getJSONArray("functions");
            case "GET api/Distritos/getDistritos":
                return pick(data.getJSONArray("districts"), "idDistrict", "name");
            case "GET api/Localidades/getLocalityByDistrict":
                return pick(find(data.getJSONArray("districts"), "idDistrict", required(query, "idDistrict"))
                        .getJSONArray("localities"), "idLocality", "name");
            case "GET api/Farmacias/getPharmacies":
                return pick(find(localities(), "idLocality", required(query, "idLocality"))
                        .getJSONArray("pharmacies"), "idPharmacy", "name");
            case "GET api/Perguntas/GetPerguntasRandom":
                return questions(number(query.containsKey("num") ? query.get("num") : "15"));
            case "POST api/Game/EndGame":
                return endGame(new JSONObject(body));
            case "GET api/Ranking/GetRankingUsers":
                JSONArray ranking = new JSONArray();
                for (int[] row : ranking(YearMonth.now(zone))) {
                    ranking.put(new JSONObject().put("id", row[0]).put("name", account(String.valueOf(row[0])).getString("name"))
                            .put("points", row[1]));
                }
                return ranking;
            case "GET api/Utilizador/getUserGamesListCurrentMonth":
                return gamesThisMonth(account(required(query, "idAppUser")).getInt("id"));
            case "GET api/Ranking/GetMonthYearUserPlayed":
                return monthsPlayed(account(id).getInt("id"));
            case "GET api/Ranking/GetRankingUserDate":
                return rankOfMonth(account(id).getInt("id"), required(query, "data"));
            case "GET api/Products/GetGamas":
                return pick(data.getJSONArray("gamas"), "idGama", "name", "description", "orderValue", "color");
            case "GET api/Products/GetProductByGama":
                return pick(find(data.getJSONArray("gamas"), "idGama", id).getJSONArray("products"), "idProd", "name", "image");
            case "GET api/Products/GetProductDetail":
                return copy(product(id), "idProd", "name", "description", "image");
            case "GET api/Products/PostPrize":
                return postPrize(account(id).getInt("id"), product(required(query, "prodId")), query.get("empId"));
            case "GET api/Products/GetCurrentUserPrize":
                JSONObject choice = prizeOf(account(id).getInt("id"), YearMonth.now(zone));
                return choice == null ? new JSONObject() : copy(product(choice.getString("idProd")), "idProd", "name", "description", "image");
            case "GET api/Products/GetUserPrizes":
                return userPrizes(account(id).getInt("id"));
            case "GET api/Regras/GetRegras":
                return new JSONObject().put("regras", data.getString("rules"));
            case "GET api/Param/GetParamByThemeName":
                String value = data.getJSONObject("params").optString(required(query, "tName"), null);
                if (value == null) {
                    throw new Fail(404, "Unknown theme");
                }
                return new JSONArray().put(new JSONObject().put("value", value));
            case "GET api/Products/GetParamMonthlyPrizedusers":
                return new JSONObject().put("result", data.getInt("monthlyWinners"));
            case "POST api/Utilizador/postLog":
                if (failLogs) {
                    throw new Fail(500, "Logs are failing (stub/failLogs)");
                }
                JSONArray posted = new JSONObject(body).getJSONArray("logs");
                for (int i = 0; i < posted.length(); i++) {
                    logs.put(posted.get(i));
                }
                return new JSONObject().put("result", "ok");
            case "POST api/Push/PostCode":
                JSONObject code = new JSONObject(body);
                if (code.optString("code").isEmpty()) {
                    throw new Fail(400, "No code");
                }
                if (!code.optString("idAppUser").isEmpty()) {
                    account(code.optString("idAppUser"));
                }
                pushCodes.put(code.put("time", System.currentTimeMillis()));
                return new JSONObject().put("result", "ok");
            // The stand-in's own inspection endpoints, for tests only.
            case "GET stub/logs":
                return logs;
            case "GET stub/pushcodes":
                return pushCodes;
            case "GET stub/games":
                JSONArray recorded = new JSONArray();
                for (JSONObject game : games) {
                    if (!query.containsKey("idAppUser") || game.getString("idAppUser").equals(query.get("idAppUser"))) {
                        recorded.put(game);
                    }
                }
                return recorded;
            case "GET stub/failLogs":
                failLogs = Boolean.parseBoolean(query.get("on"));
                return new JSONObject().put("failLogs", failLogs);
            default:
                throw new Fail(404, "No such request: " + request);
        }
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Fail(400, "Missing " + name);
        }
        return value.trim();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + text);
        }
    }

    private JSONObject account(String id) throws JSONException {
        return find(accounts, "id", id);
    }

    private JSONObject accountByEmail(String email) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim())) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject login(JSONObject json) throws JSONException {
        if (!data.getString("appVersion").equals(json.optString("APPVERSION"))) {
            throw new Fail(400, "Wrong App version");
        }
        JSONObject account = accountByEmail(json.optString("USERNAME"));
        if (account == null || !account.getString("password").equals(json.optString("PASSWORD"))) {
            throw new Fail(400, "Invalid username or password");
        }
        int id = account.getInt("id");
        return new JSONObject().put("idAppUser", id).put("colaborador", account.getString("colaborador"))
                .put("premio", prizeOf(id, YearMonth.now(zone)) != null)
                .put("idPharmacy", account.getInt("idPharmacy")).put("name", account.getString("name"));
    }

    private JSONObject register(JSONObject json) throws JSONException {
        String email = json.optString("USERNAME").trim();
        String password = json.optString("PASSWORD");
        if (!email.contains("@") || accountByEmail(email) != null) {
            throw new Fail(400, "E-mail missing or already in use");
        }
        if (password.isEmpty() || !password.equals(json.optString("CONFIRMPASSWORD"))) {
            throw new Fail(400, "Passwords missing or different");
        }
        if (json.optString("NAME").trim().isEmpty()) {
            throw new Fail(400, "Missing NAME");
        }
        find(data.getJSONArray("codes"), "id", json.optString("IDCODIGO"));
        int pharmacy = find(children(localities(), "pharmacies"), "idPharmacy", json.optString("IDPHARMACY")).getInt("idPharmacy");
        int id = 1;
        for (int i = 0; i < accounts.length(); i++) {
            id = Math.max(id, accounts.getJSONObject(i).getInt("id") + 1);
        }
        accounts.put(new JSONObject().put("id", id).put("email", email).put("password", password)
                .put("name", json.getString("NAME")).put("colaborador", "false").put("idPharmacy", pharmacy)
                .put("morada", json.opt("MORADA")).put("codPostal", json.opt("CODPOSTAL"))
                .put("localidade", json.opt("LOCALIDADE")).put("telemovel", json.opt("TELEMOVEL"))
                .put("funcao", json.opt("FUNCAO")).put("dataNascimento", json.opt("DataNascimento"))
                .put("time", System.currentTimeMillis()));
        return new JSONObject().put("idAppUser", id);
    }

    private JSONObject editUser(JSONObject json) throws JSONException {
        JSONObject account = accountByEmail(json.optString("USERNAME"));
        if (account == null) {
            throw new Fail(404, "Unknown user " + json.optString("USERNAME"));
        }
        String[][] fields = {{"NAME", "name"}, {"MORADA", "morada"}, {"CODPOSTAL", "codPostal"},
                {"LOCALIDADE", "localidade"}, {"TELEMOVEL", "telemovel"}, {"FUNCAO", "funcao"}, {"PASSWORD", "password"}};
        for (String[] field : fields) {
            if (!json.optString(field[0]).isEmpty()) {
                account.put(field[1], json.getString(field[0]));
            }
        }
        return new JSONObject().put("result", "ok");
    }

    /** The given fields of an object, e.g. a product's idProd, name and image; absent ones are left out. */
    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.opt(key));
        }
        return to;
    }

    private static JSONArray pick(JSONArray all, String... keys) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            list.put(copy(all.getJSONObject(i), keys));
        }
        return list;
    }

    /** The entry whose key has that value, e.g. the district whose idDistrict is 2; else 404. */
    private static JSONObject find(JSONArray all, String key, String value) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value == null ? null : value.trim())) {
                return all.getJSONObject(i);
            }
        }
        throw new Fail(404, "Unknown " + key + " " + value);
    }

    /** The lists under each entry's key joined, e.g. the localities of all districts. */
    private static JSONArray children(JSONArray parents, String key) throws JSONException {
        JSONArray all = new JSONArray();
        for (int i = 0; i < parents.length(); i++) {
            JSONArray list = parents.getJSONObject(i).getJSONArray(key);
            for (int j = 0; j < list.length(); j++) {
                all.put(list.get(j));
            }
        }
        return all;
    }

    private JSONArray localities() throws JSONException {
        return children(data.getJSONArray("districts"), "localities");
    }

    private JSONObject product(String id) throws JSONException {
        return find(children(data.getJSONArray("gamas"), "products"), "idProd", id);
    }

    /** num questions, a third of each difficulty where the data allows, answers shuffled. */
    private JSONArray questions(int num) throws JSONException {
        JSONArray all = data.getJSONArray("questions");
        List<JSONObject> chosen = new ArrayList<>();
        List<JSONObject> rest = new ArrayList<>();
        for (int level = 1; level <= 3; level++) {
            List<JSONObject> ofLevel = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("level") == level) {
                    ofLevel.add(all.getJSONObject(i));
                }
            }
            Collections.shuffle(ofLevel, random);
            for (int i = 0; i < ofLevel.size(); i++) {
                (i < num / 3 ? chosen : rest).add(ofLevel.get(i));
            }
        }
        Collections.shuffle(rest, random);
        while (chosen.size() < num && !rest.isEmpty()) {
            chosen.add(rest.remove(0));
        }
        JSONArray list = new JSONArray();
        for (JSONObject q : chosen) {
            int id = q.getInt("id");
            List<JSONObject> answers = new ArrayList<>();
            JSONArray texts = q.getJSONArray("answers");
            for (int i = 0; i < texts.length(); i++) {
                answers.add(new JSONObject().put("ROW_ID", id * 10 + i + 1).put("RESPOSTA", texts.getString(i))
                        .put("CERTA", String.valueOf(i == q.getInt("right"))).put("PERGUNTA_ID", id));
            }
            Collections.shuffle(answers, random);
            list.put(new JSONObject().put("ROW_ID", id).put("PERGUNTA", q.getString("text"))
                    .put("DIFICULDADE_ID", q.getInt("level")).put("RESPOSTAS", new JSONArray(answers)));
        }
        return list;
    }

    /** Keeps the game as posted (Score, RIGHT_ANS, WRONG_ANS, OPTIONS, EMPLOYEE_ID) with its time. */
    private JSONObject endGame(JSONObject json) throws JSONException {
        int user = account(json.optString("USER_ID")).getInt("id");
        games.add(new JSONObject(json.toString()).put("idAppUser", user).put("points", json.optInt("Score"))
                .put("time", System.currentTimeMillis()));
        return new JSONObject().put("result", "ok");
    }

    private YearMonth month(long time) {
        return YearMonth.from(Instant.ofEpochMilli(time).atZone(zone));
    }

    /** {user id, points, games} of each user who played in that month, most points first. */
    private List<int[]> ranking(YearMonth month) throws JSONException {
        Map<Integer, int[]> rows = new LinkedHashMap<>();
        for (JSONObject game : games) {
            if (month(game.getLong("time")).equals(month)) {
                int user = game.getInt("idAppUser");
                int[] row = rows.computeIfAbsent(user, u -> new int[]{u, 0, 0});
                row[1] += game.getInt("points");
                row[2]++;
            }
        }
        List<int[]> list = new ArrayList<>(rows.values());
        list.sort((one, two) -> one[1] != two[1] ? two[1] - one[1] : one[0] - two[0]);
        return list;
    }

    private JSONObject gamesThisMonth(int user) throws JSONException {
        int count = 0;
        int sum = 0;
        JSONObject last = null;
        for (JSONObject game : games) {
            if (game.getInt("idAppUser") == user && month(game.getLong("time")).equals(YearMonth.now(zone))) {
                count++;
                sum += game.getInt("points");
                if (last == null || game.getLong("time") >= last.getLong("time")) {
                    last = game;
                }
            }
        }
        if (last == null) {
            return new JSONObject().put("result", "No games this month");
        }
        return new JSONObject().put("games", count).put("sumPoints", sum).put("lastGamePoints", last.getInt("points"));
    }

    private JSONArray monthsPlayed(int user) throws JSONException {
        TreeSet<YearMonth> months = new TreeSet<>();
        for (JSONObject game : games) {
            if (game.getInt("idAppUser") == user) {
                months.add(month(game.getLong("time")));
            }
        }
        JSONArray list = new JSONArray();
        for (YearMonth month : months) {
            list.put(MONTH_FORMAT.format(month.atDay(1).atStartOfDay()));
        }
        return list;
    }

    private JSONObject rankOfMonth(int user, String date) throws JSONException {
        YearMonth month;
        try {
            month = YearMonth.parse(date.substring(0, Math.min(7, date.length())));
        } catch (RuntimeException e) {
            throw new Fail(400, "Bad data " + date);
        }
        List<int[]> ranking = ranking(month);
        JSONObject answer = new JSONObject().put("rank", 0).put("points", 0).put("games", 0);
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i)[0] == user) {
                answer.put("rank", i + 1).put("points", ranking.get(i)[1]).put("games", ranking.get(i)[2]);
            }
        }
        return answer.put("premio", prizeOf(user, month) != null);
    }

    private JSONObject prizeOf(int user, YearMonth month) throws JSONException {
        for (JSONObject prize : prizes) {
            if (prize.getInt("idAppUser") == user && month(prize.getLong("time")).equals(month)) {
                return prize;
            }
        }
        return null;
    }

    /** Keeps the choice as that user's prize of this month, in place of any earlier one. */
    private JSONObject postPrize(int user, JSONObject product, String empId) throws JSONException {
        prizes.remove(prizeOf(user, YearMonth.now(zone)));
        JSONObject prize = new JSONObject().put("idAppUser", user).put("idProd", product.getInt("idProd"))
                .put("empId", empId == null ? "" : empId).put("time", System.currentTimeMillis());
        prizes.add(prize);
        return prize;
    }

    /** Every prize the user chose, newest first, dated dd/MM/yyyy. */
    private JSONArray userPrizes(int user) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = prizes.size() - 1; i >= 0; i--) {
            JSONObject prize = prizes.get(i);
            if (prize.getInt("idAppUser") == user) {
                JSONObject p = product(prize.getString("idProd"));
                list.put(new JSONObject().put("idProduct", p.getInt("idProd")).put("name", p.getString("name"))
                        .put("image", p.getString("image"))
                        .put("dataTexto", DAY_FORMAT.format(Instant.ofEpochMilli(prize.getLong("time")).atZone(zone))));
            }
        }
        return list;
    }
}
