package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.welsalio.config.WelsalioUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in routes of the account server (http://localhost:18080/account/) and of the API server's
 * token and social-connection calls, for login, logout and the social-services settings.
 *
 * Data file: {"accounts": [account, ...]}, an account being
 * {"mid", "nickname", "email", "deviceEmail",
 *  "logins": {"welsalio"|"livedoor"|"yahoo"|"twitter": {"id", "password"}},
 *  "oauth": {"<oauthType>": {"accessToken", "accessTokenSecret"?}},
 *  "social": [{"providerId", "connectOauth", "linkService", "displayName"}],
 *  "session"?: a NEO_SES value the server already knows (a login made before the run)}.
 *
 * A login (oauthLogin with a known provider token, or a web login form) opens a session: the answer
 * sets NEO_SES and NEO_CHK. myinfo needs both; apiToken needs NEO_SES and hands out an API token;
 * token (a one-time token), social/connections, v1/{provider}/clear and v1/{provider}/crawl/Y|N
 * need that token in Api-Token. v1/{provider}/connect is the page where the provider's
 * authorisation would run; the stand-in links the provider at once for the session's account.
 * An unknown provider token answers loginResult 204 with a registration page as nextUrl.
 *
 * Twitter's OAuth 1.0a provider (http://localhost:18080/oauth/), a plain stand-in for the sign-in
 * service: request_token hands a request token to the app's consumer key; authorize is the sign-in
 * page, whose form (the account's "logins": {"twitter": {"id", "password"}}) redirects to the
 * app's callback URL with oauth_token and oauth_verifier; access_token trades them for that
 * account's "oauth": {"twitter": {"accessToken", "accessTokenSecret"}}. Signatures are not checked.
 */
public final class AccountRoutes {

    /** The providers of social/connections, in the order the server lists them. */
    static final String[] PROVIDERS = {"twitter", "facebook", "google", "hatena"};

    final StandInServer server;
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, String> checks = new HashMap<>();
    /** The API tokens handed out, with the session each went to; kept over a restart of the server. */
    static final Map<String, String> apiTokens = new ConcurrentHashMap<>();
    final Map<String, JsonObject> oneTimeTokens = new HashMap<>();
    final Map<String, JsonObject> registrations = new HashMap<>();
    /** Twitter's request tokens: their secret, callback and, once signed in, verifier. */
    final Map<String, String[]> requestTokens = new HashMap<>();
    /** The account that signed in for each request token. */
    final Map<String, JsonObject> authorized = new HashMap<>();
    final List<JsonObject> accounts = new ArrayList<>();
    int serial;

    private AccountRoutes(StandInServer server) {
        this.server = server;
        JsonArray list = server.data.has("accounts") ? server.data.getAsJsonArray("accounts") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject account = e.getAsJsonObject().deepCopy();
            accounts.add(account);
            if (account.has("session")) {
                sessions.put(account.get("session").getAsString(), account);
            }
        }
    }

    public static void register(StandInServer server) {
        AccountRoutes a = new AccountRoutes(server);
        server.accounts = a;
        server.route("POST /account/service/api/oauthLogin", (r, s) -> a.oauthLogin(r));
        server.route("GET /account/service/api/myinfo", (r, s) -> a.myInfo(r));
        server.route("GET /account/login", (r, s) -> a.loginPage(r, "welsalio"));
        server.route("POST /account/login", (r, s) -> a.login(r, "welsalio"));
        server.route("GET /account/login/livedoor", (r, s) -> a.loginPage(r, "livedoor"));
        server.route("POST /account/login/livedoor", (r, s) -> a.login(r, "livedoor"));
        server.route("GET /account/login/yahoo", (r, s) -> a.loginPage(r, "yahoo"));
        server.route("POST /account/login/yahoo", (r, s) -> a.login(r, "yahoo"));
        server.route("GET /account/register", (r, s) -> a.registerPage(r));
        server.route("POST /account/register", (r, s) -> a.register(r));
        server.route("GET /api/apiToken", (r, s) -> a.apiToken(r));
        server.route("GET /api/token", (r, s) -> a.oneTimeToken(r));
        server.route("GET /api/social/connections", (r, s) -> a.connections(r));
        server.route("POST /api/social/connections", (r, s) -> a.connections(r));
        server.route("GET /api/v1/*", (r, s) -> a.provider(r));
        server.route("POST /oauth/request_token", (r, s) -> a.requestToken(r));
        server.route("GET /oauth/authorize", (r, s) -> a.authorizePage(r, ""));
        server.route("POST /oauth/authorize", (r, s) -> a.authorize(r));
        server.route("POST /oauth/access_token", (r, s) -> a.accessToken(r));
    }

    /** oauthType, accessToken and, where the account's provider data has one, accessTokenSecret. */
    JsonElement oauthLogin(StandInServer.Received r) {
        String type = r.query.get("oauthType");
        String token = r.query.get("accessToken");
        if (type == null || type.isEmpty() || token == null || token.isEmpty()) {
            r.status = 400;
            return StandInServer.result(400, 4000, "oauthType and accessToken are required");
        }
        JsonObject answer = new JsonObject();
        for (JsonObject account : accounts) {
            JsonObject oauth = child(account, "oauth").has(type) ? child(account, "oauth").getAsJsonObject(type) : null;
            if (oauth != null && matches(oauth, r.query)) {
                openSession(r, account);
                answer.addProperty("loginResult", 1);
                return answer;
            }
        }
        // not linked to an account yet: the user registers on the web first
        String key = "reg" + (++serial);
        JsonObject pending = new JsonObject();
        pending.addProperty("oauthType", type);
        JsonObject fields = new JsonObject();
        for (String name : new String[] {"accessToken", "accessTokenSecret", "refreshToken"}) {
            if (r.query.containsKey(name)) {
                fields.addProperty(name, r.query.get(name));
            }
        }
        pending.add("oauth", fields);
        registrations.put(key, pending);
        answer.addProperty("loginResult", 204);
        answer.addProperty("nextUrl", WelsalioUrls.ACCOUNT_BASE_URL + "register?key=" + key);
        return answer;
    }

    JsonElement myInfo(StandInServer.Received r) {
        Map<String, String> cookies = cookies(r);
        JsonObject account = sessions.get(cookies.get("NEO_SES"));
        if (account == null || !String.valueOf(checks.get(cookies.get("NEO_SES"))).equals(cookies.get("NEO_CHK"))) {
            r.status = 401;
            return StandInServer.result(401, 4010, "not logged in");
        }
        JsonObject result = new JsonObject();
        for (String name : new String[] {"mid", "nickname", "email", "deviceEmail"}) {
            if (account.has(name)) {
                result.add(name, account.get(name));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    JsonElement loginPage(StandInServer.Received r, String service) {
        r.page = "<html><body><form method=\"post\" action=\"" + r.path + "\">"
                + "<input name=\"id\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">ログイン</button></form></body></html>";
        return null;
    }

    /** The form of loginPage: id and password of the account's login for the service. */
    JsonElement login(StandInServer.Received r, String service) {
        for (JsonObject account : accounts) {
            JsonObject login = child(child(account, "logins"), service);
            if (login.has("id") && login.get("id").getAsString().equals(r.query.get("id"))
                    && login.get("password").getAsString().equals(r.query.get("password"))) {
                openSession(r, account);
                return redirectToSite(r);
            }
        }
        loginPage(r, service);
        r.page = r.page.replace("<form", "<p>IDまたはパスワードが違います</p><form");
        return null;
    }

    JsonElement registerPage(StandInServer.Received r) {
        if (!registrations.containsKey(r.query.get("key"))) {
            r.status = 404;
            return StandInServer.result(404, 4040, "no such registration");
        }
        r.page = "<html><body><form method=\"post\" action=\"" + r.path + "\">"
                + "<input type=\"hidden\" name=\"key\" value=\"" + r.query.get("key") + "\">"
                + "<input name=\"nickname\"><input name=\"email\">"
                + "<button type=\"submit\">登録</button></form></body></html>";
        return null;
    }

    /** Makes the account that the pending provider token belongs to, and logs it in. */
    JsonElement register(StandInServer.Received r) {
        JsonObject pending = registrations.remove(r.query.get("key"));
        String nickname = r.query.get("nickname");
        if (pending == null || nickname == null || nickname.isEmpty()) {
            return registerPage(r);
        }
        JsonObject account = new JsonObject();
        account.addProperty("mid", "m" + (++serial));
        account.addProperty("nickname", nickname);
        account.addProperty("email", r.query.getOrDefault("email", ""));
        JsonObject oauth = new JsonObject();
        oauth.add(pending.get("oauthType").getAsString(), pending.get("oauth"));
        account.add("oauth", oauth);
        accounts.add(account);
        openSession(r, account);
        return redirectToSite(r);
    }

    JsonElement apiToken(StandInServer.Received r) {
        JsonObject account = sessions.get(cookies(r).get("NEO_SES"));
        if (account == null) {
            return error(401, "session expired");
        }
        String token = "api" + (++serial) + "-" + Long.toHexString(System.nanoTime());
        apiTokens.put(token, cookies(r).get("NEO_SES"));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", serial);
        answer.addProperty("lastId", serial);
        answer.addProperty("apiToken", token);
        return answer;
    }

    /** The account of the request's Api-Token, or null for a token that apiToken did not hand out. */
    JsonObject byToken(StandInServer.Received r) {
        String session = apiTokens.get(String.valueOf(header(r, "Api-Token")));
        return session != null ? sessions.get(session) : null;
    }

    JsonElement oneTimeToken(StandInServer.Received r) {
        JsonObject account = byToken(r);
        if (account == null) {
            return error(401, "invalid api token");
        }
        String token = "once" + (++serial);
        oneTimeTokens.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("apiToken", token);
        return answer;
    }

    /** The account of the Api-Token, or, for a request that sends none, of the session. */
    JsonElement connections(StandInServer.Received r) {
        String token = header(r, "Api-Token");
        JsonObject account = token != null ? byToken(r) : sessions.get(cookies(r).get("NEO_SES"));
        if (account == null) {
            return error(401, "invalid api token");
        }
        JsonArray result = new JsonArray();
        for (String provider : PROVIDERS) {
            result.add(social(account, provider));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** v1/{provider}/clear, v1/{provider}/crawl/Y|N (a one-time token each) and v1/{provider}/connect. */
    JsonElement provider(StandInServer.Received r) {
        String[] parts = r.path.substring("/api/v1/".length()).split("/");
        String provider = parts[0];
        if (java.util.Arrays.asList(PROVIDERS).indexOf(provider) < 0 || parts.length < 2) {
            return error(404, "unknown provider");
        }
        if (parts[1].equals("connect")) {
            JsonObject account = sessions.get(cookies(r).get("NEO_SES"));
            if (account == null) {
                r.status = 401;
                r.page = "<html><body><p>ログインしてください</p></body></html>";
                return null;
            }
            JsonObject info = social(account, provider);
            info.addProperty("connectOauth", true);
            if (!info.has("displayName") || info.get("displayName").isJsonNull()) {
                info.add("displayName", account.get("nickname"));
            }
            r.page = "<html><body><p>連携しました</p></body></html>";
            return null;
        }
        JsonObject account = oneTimeTokens.remove(header(r, "Api-Token"));
        if (account == null) {
            return error(401, "invalid one-time token");
        }
        JsonObject info = social(account, provider);
        if (parts[1].equals("clear") && parts.length == 2) {
            info.addProperty("connectOauth", false);
            info.addProperty("linkService", false);
        } else if (parts[1].equals("crawl") && parts.length == 3 && parts[2].matches("[YN]")) {
            if (!info.get("connectOauth").getAsBoolean()) {
                return error(400, "not connected");
            }
            info.addProperty("linkService", parts[2].equals("Y"));
        } else {
            return error(404, "not found");
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", true);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** oauth_callback, signed with the app's consumer key: a request token and its secret. */
    JsonElement requestToken(StandInServer.Received r) throws java.io.IOException {
        Map<String, String> oauth = oauthParams(r);
        if (!WelsalioUrls.TWITTER_CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || !oauth.containsKey("oauth_callback")) {
            return oauthError(r, "invalid consumer key or callback");
        }
        String token = "rt" + (++serial) + Long.toHexString(System.nanoTime());
        String secret = "rts" + serial;
        requestTokens.put(token, new String[] {secret, oauth.get("oauth_callback"), null});
        r.page = "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
        return null;
    }

    JsonElement authorizePage(StandInServer.Received r, String error) {
        if (!requestTokens.containsKey(r.query.get("oauth_token"))) {
            return oauthError(r, "unknown request token");
        }
        // Twitter's own sign-in page also offers a cancel, which sends the browser to the callback
        // with a denied parameter instead of a verifier. This form has no cancel, so the app never
        // receives a denial from it.
        r.page = "<html><body>" + error + "<form method=\"post\" action=\"" + r.path + "\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + r.query.get("oauth_token") + "\">"
                + "<input name=\"id\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">連携アプリを認証</button></form></body></html>";
        return null;
    }

    /** The sign-in form: a twitter login of an account sends the browser back to the app's callback. */
    JsonElement authorize(StandInServer.Received r) {
        String[] request = requestTokens.get(r.query.get("oauth_token"));
        for (JsonObject account : accounts) {
            JsonObject login = child(child(account, "logins"), "twitter");
            if (request != null && login.has("id") && login.get("id").getAsString().equals(r.query.get("id"))
                    && login.get("password").getAsString().equals(r.query.get("password"))) {
                request[2] = "v" + (++serial);
                authorized.put(r.query.get("oauth_token"), account);
                r.status = 302;
                r.answerHeaders.put("Location", java.util.Collections.singletonList(request[1] + "?oauth_token="
                        + r.query.get("oauth_token") + "&oauth_verifier=" + request[2]));
                r.page = "";
                return null;
            }
        }
        return authorizePage(r, "<p>IDまたはパスワードが違います</p>");
    }

    /** The authorized request token and its verifier: the account's twitter token and secret. */
    JsonElement accessToken(StandInServer.Received r) throws java.io.IOException {
        Map<String, String> oauth = oauthParams(r);
        String[] request = requestTokens.get(oauth.get("oauth_token"));
        JsonObject account = authorized.get(oauth.get("oauth_token"));
        if (request == null || account == null || !request[2].equals(oauth.get("oauth_verifier"))) {
            return oauthError(r, "invalid request token or verifier");
        }
        requestTokens.remove(oauth.get("oauth_token"));
        JsonObject twitter = child(child(account, "oauth"), "twitter");
        // Twitter's own access_token answer also carries user_id and screen_name after the token
        // and secret. This one gives only the token and the secret, so a reader of those two
        // fields finds neither.
        r.page = "oauth_token=" + twitter.get("accessToken").getAsString()
                + "&oauth_token_secret=" + twitter.get("accessTokenSecret").getAsString();
        return null;
    }

    /** The parameters of the request's "Authorization: OAuth k=\"v\", ..." header. */
    static Map<String, String> oauthParams(StandInServer.Received r) throws java.io.IOException {
        String header = String.valueOf(header(r, "Authorization"));
        return StandInServer.parseQuery(header.startsWith("OAuth ")
                ? header.substring(6).replace("\"", "").replaceAll(",\\s*", "&") : "");
    }

    static JsonElement oauthError(StandInServer.Received r, String message) {
        r.status = 401;
        r.page = message;
        return null;
    }

    /** The account's entry for a provider, made (not connected) on first use. */
    JsonObject social(JsonObject account, String provider) {
        if (!account.has("social")) {
            account.add("social", new JsonArray());
        }
        for (JsonElement e : account.getAsJsonArray("social")) {
            if (provider.equals(e.getAsJsonObject().get("providerId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("providerId", provider);
        info.addProperty("connectOauth", false);
        info.addProperty("linkService", false);
        account.getAsJsonArray("social").add(info);
        return info;
    }

    void openSession(StandInServer.Received r, JsonObject account) {
        String session = "ses" + (++serial) + Long.toHexString(System.nanoTime());
        String check = "chk" + serial;
        sessions.put(session, account);
        checks.put(session, check);
        List<String> setCookies = r.answerHeaders.computeIfAbsent("Set-Cookie", k -> new ArrayList<>());
        setCookies.add("NEO_SES=" + session + "; Path=/; HttpOnly");
        setCookies.add("NEO_CHK=" + check + "; Path=/");
    }

    JsonElement redirectToSite(StandInServer.Received r) {
        r.status = 302;
        r.answerHeaders.put("Location", java.util.Collections.singletonList(WelsalioUrls.WELSALIO_BASE_URL));
        r.page = "";
        return null;
    }

    /** Every field the data gives must be sent with the same value. */
    static boolean matches(JsonObject expected, Map<String, String> sent) {
        for (Map.Entry<String, JsonElement> e : expected.entrySet()) {
            if (!e.getValue().getAsString().equals(sent.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    static JsonObject child(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : new JsonObject();
    }

    static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        answer.addProperty("statusCode", code);
        return answer;
    }

    static String header(StandInServer.Received r, String name) {
        List<String> values = r.headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The request's cookies; a name sent twice keeps its first value. */
    static Map<String, String> cookies(StandInServer.Received r) {
        Map<String, String> cookies = new HashMap<>();
        List<String> headers = r.headers.get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.putIfAbsent(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        return cookies;
    }
}
