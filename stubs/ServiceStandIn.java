/*
 * Stand-in for the four web services that PicUp's clients call, for runs where they can't be had:
 *   FriendFeed  https://www.friendfeed.com/account/login (GET the sign-in form; POST it, a good
 *               sign-in, by nickname or e-mail, answers 303 to "next" with a session cookie),
 *               http(s)://friendfeed.com/account/api (the remote key page),
 *               https://friendfeed.com/api/validate and /api/share (Basic auth nickname:remotekey).
 *   Facebook    https://api.facebook.com/restserver.php (auth.createToken, auth.getSession,
 *               photos.upload) and https://www.facebook.com/login.php (the form that authorises a
 *               token; with return_session=true it redirects to "next" with ?session=<JSON>).
 *   Twitpic     https://twitter.com/account/verify_credentials.xml and https://twitpic.com/api/upload.
 *   Flickr      https://api.flickr.com/services/rest/ (flickr.auth.getFullToken) and /services/upload/.
 * Accounts, app keys, secrets and Flickr codes come from the data file; signatures are recomputed;
 * tokens, sessions and remote keys live in memory; each upload is saved under the upload dir; one
 * line is printed per request. HTTPS on 127.0.0.1:443 with the keystore's certificate, HTTP on :80.
 *
 * Start: java stubs/ServiceStandIn.java <keystore.p12> <storepass> <data file> <upload dir>
 * Clients reach it with -Djdk.net.hosts.file=stubs/hosts and trust it with
 * -Djavax.net.ssl.trustStore=<the same keystore>.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

import javax.net.ssl.*;

public class ServiceStandIn {

    private static final String HTML = "text/html; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String XML = "text/xml; charset=utf-8";
    private static final long FACEBOOK_SESSION_SECONDS = 24 * 60 * 60;

    record Part(String name, String filename, byte[] data) {}

    /** A request; params holds the query's, the form's and the multipart text parameters. */
    record Request(String method, String query, Headers headers, Map<String, String> params,
            Map<String, Part> files) {
        String param(String name) {
            return params.getOrDefault(name, "");
        }
    }

    /** An answer; note goes to the printed line, headers are name, value pairs. */
    record Reply(int status, String type, String body, String note, String... headers) {}

    /** Thrown by require: the request gets this reply instead. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Refusal(Reply reply) {
            super(reply.note(), null, false, false);
            this.reply = reply;
        }
    }

    record FacebookSession(String key, String secret, long uid, long expires) {}

    record Saved(int number, String note) {}

    private final Properties data;
    private final Path uploadDir;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger uploads = new AtomicInteger();
    private final Set<String> friendFeedAts = ConcurrentHashMap.newKeySet();
    private final Map<String, String> friendFeedCookies = new ConcurrentHashMap<>();
    private final Map<String, String> friendFeedRemoteKeys = new ConcurrentHashMap<>();
    /** Facebook auth token to the user who authorised it, "" until then. */
    private final Map<String, String> facebookTokens = new ConcurrentHashMap<>();
    private final Map<String, FacebookSession> facebookSessions = new ConcurrentHashMap<>();
    private final Map<String, String> flickrTokens = new ConcurrentHashMap<>();

    ServiceStandIn(Properties data, Path uploadDir) {
        this.data = data;
        this.uploadDir = uploadDir;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: java stubs/ServiceStandIn.java <keystore.p12> <storepass>"
                    + " <data file> <upload dir>");
            System.exit(2);
        }
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(args[2]), UTF_8)) {
            data.load(in);
        }
        for (String key : List.of("facebook.api_key", "facebook.secret", "flickr.api_key", "flickr.secret")) {
            if (data.getProperty(key) == null) {
                System.err.println("stand-in: " + args[2] + " lacks " + key);
                System.exit(2);
            }
        }
        char[] password = args[1].toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(args[0]), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        ServiceStandIn standIn = new ServiceStandIn(data, Files.createDirectories(Path.of(args[3])));
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stand-in: listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
        System.out.flush();
    }

    // ---- requests and answers ----------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"))
                .replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String method = "";
        Reply reply;
        try {
            Request request = read(exchange);
            method = request.param("method");
            reply = dispatch(host + path, request);
        } catch (Refusal e) {
            reply = e.reply;
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, HTML, page("Bad request", e.toString(), ""), "bad request: " + e);
        } catch (IOException | RuntimeException e) {
            reply = new Reply(500, HTML, page("Server error", e.toString(), ""), "server error: " + e);
        }
        byte[] body = reply.body().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        for (int i = 0; i < reply.headers().length; i += 2) {
            exchange.getResponseHeaders().add(reply.headers()[i], reply.headers()[i + 1]);
        }
        exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        System.out.println("stand-in: " + exchange.getRequestMethod() + " " + host + " " + path
                + (method.isEmpty() ? "" : " " + method) + " -> " + reply.status() + " " + reply.note());
        System.out.flush();
    }

    private Reply dispatch(String hostAndPath, Request request) throws IOException {
        return switch (hostAndPath) {
            case "friendfeed.com/account/login", "www.friendfeed.com/account/login" ->
                    friendFeedLogin(request);
            case "friendfeed.com/account/api", "www.friendfeed.com/account/api" ->
                    friendFeedRemoteKey(request);
            case "friendfeed.com/api/validate" -> friendFeedValidate(request);
            case "friendfeed.com/api/share" -> friendFeedShare(request);
            case "api.facebook.com/restserver.php" -> facebookRest(request);
            case "www.facebook.com/login.php" -> facebookLogin(request);
            case "twitter.com/account/verify_credentials.xml" -> twitterVerifyCredentials(request);
            case "twitpic.com/api/upload" -> twitpicUpload(request);
            case "api.flickr.com/services/rest/" -> flickrGetFullToken(request);
            case "api.flickr.com/services/upload/" -> flickrUpload(request);
            default -> new Reply(404, HTML, page("Not found", "No such page.", ""), "not found");
        };
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        Map<String, Part> files = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        parseForm(query, params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.startsWith("multipart/form-data")) {
            for (Part part : parseMultipart(body, type)) {
                if (part.filename() == null) {
                    params.put(part.name(), new String(part.data(), UTF_8));
                } else {
                    files.put(part.name(), part);
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, UTF_8), params);
        }
        return new Request(exchange.getRequestMethod(), query, exchange.getRequestHeaders(), params, files);
    }

    /** A form body or query: split, then decode; a part that doesn't decode is kept as it is. */
    private static void parseForm(String text, Map<String, String> params) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(decode(nameValue[0]), nameValue.length < 2 ? "" : decode(nameValue[1]));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Each part: --boundary CRLF, headers, blank line, content, then CRLF --boundary; "--" ends. */
    private static List<Part> parseMultipart(byte[] body, String contentType) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        require(boundary.find(), badRequest("multipart without boundary"));
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0 && start + delimiter.length <= body.length
                && !(body[start + delimiter.length - 2] == '-'
                && body[start + delimiter.length - 1] == '-')) {
            int headersStart = start + delimiter.length;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), headersStart);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            require(end >= 0, badRequest("truncated multipart body"));
            String headers = new String(body, headersStart, headersEnd - headersStart, UTF_8);
            String name = disposition(headers, "name");
            require(name != null, badRequest("multipart part without a name"));
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            parts.add(new Part(name, disposition(headers, "filename"), content));
            start = end + 2;
        }
        return parts;
    }

    private static String disposition(String headers, String attribute) {
        Matcher value = Pattern.compile("(?i)Content-Disposition:.*?; *" + attribute + "=\"([^\"]*)\"")
                .matcher(headers);
        return value.find() ? value.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }

    // ---- FriendFeed --------------------------------------------------------------------------

    private Reply friendFeedLogin(Request request) {
        String user = request.param("email");
        user = data.getProperty("friendfeed.email." + user, user);
        if (!request.method().equals("POST")) {
            return friendFeedLoginPage("", "form");
        } else if (!friendFeedAts.remove(request.param("at"))) {
            return friendFeedLoginPage("Your sign-in form has expired. Please try again.", "unknown at");
        } else if (!passwordOk("friendfeed", user, request.param("password"))) {
            return friendFeedLoginPage("Incorrect username or password.", "wrong password for " + user);
        }
        String cookie = newId();
        friendFeedCookies.put(cookie, user);
        String next = request.params().getOrDefault("next", "http://friendfeed.com/account/api");
        return new Reply(303, HTML, "", "signed in " + user, "Location", next,
                "Set-Cookie", "session=" + cookie + "; Domain=.friendfeed.com; Path=/");
    }

    private Reply friendFeedLoginPage(String message, String note) {
        String at = newId() + "_" + System.currentTimeMillis() / 1000;
        friendFeedAts.add(at);
        return new Reply(200, HTML, page("Sign in - FriendFeed", message,
                "<form action=\"/account/login\" method=\"post\">\n"
                + "<input name=\"email\" type=\"text\"/> <input name=\"password\" type=\"password\"/>\n"
                + "<input type=\"hidden\" name=\"next\" value=\"http://friendfeed.com/account/api\"/>\n"
                + "<input type=\"hidden\" name=\"at\" value=\"" + at + "\"/>\n"
                + "<input type=\"submit\" value=\"Sign in\"/>\n</form>\n"), note);
    }

    /** The remote key page of the session cookie's user; the key is the table's last cell. */
    private Reply friendFeedRemoteKey(Request request) {
        String cookies = String.join("; ", request.headers().getOrDefault("Cookie", List.of()));
        Matcher cookie = Pattern.compile("(?:^|;\\s*)session=([^;]*)").matcher(cookies);
        String user = cookie.find() ? friendFeedCookies.get(cookie.group(1)) : null;
        if (user == null) {
            return friendFeedLoginPage("Please sign in.", "not signed in");
        }
        String key = friendFeedRemoteKeys.computeIfAbsent(user, u -> newId().substring(0, 12));
        return new Reply(200, HTML, page("Remote key - FriendFeed", "", "<table class=\"remotekey\">\n"
                + "<tr><td class=\"label\">FriendFeed nickname:</td>\n<td class=\"value\">" + xml(user)
                + "</td></tr>\n<tr><td class=\"label\">FriendFeed remote key:</td>\n<td class=\"value\">" + key
                + "</td></tr>\n</table>\n"), "remote key of " + user);
    }

    /** The nickname of a request whose Basic auth carries a nickname and its remote key. */
    private String friendFeedUser(Request request) {
        String[] auth = basicAuth(request);
        require(auth != null && auth[1].equals(friendFeedRemoteKeys.get(auth[0])),
                new Reply(401, JSON, "{\"errorCode\": \"unauthorized\"}", "wrong remote key"));
        return auth[0];
    }

    private Reply friendFeedValidate(Request request) {
        return new Reply(200, JSON, "{\"success\": true}", "ok " + friendFeedUser(request));
    }

    private Reply friendFeedShare(Request request) throws IOException {
        String user = friendFeedUser(request);
        Saved saved = save("friendfeed", request, "file0",
                new Reply(400, JSON, "{\"errorCode\": \"bad-request\"}", "no file0"));
        return new Reply(200, JSON, "{\"entries\": [{\"id\": \"e/" + saved.number() + "\", \"title\": "
                + json(request.param("title")) + ", \"user\": {\"nickname\": " + json(user) + "}}]}",
                saved.note());
    }

    // ---- Facebook ----------------------------------------------------------------------------

    /** Checks api_key, the session of photos.upload, and sig (with the session's or the app's secret). */
    private Reply facebookRest(Request request) throws IOException {
        require(request.param("api_key").equals(data.getProperty("facebook.api_key")),
                facebookError(101, "Invalid API key"));
        FacebookSession session = facebookSessions.get(request.param("session_key"));
        boolean upload = request.param("method").equals("photos.upload");
        require(!upload || session != null && session.expires() > System.currentTimeMillis() / 1000,
                facebookError(102, "Session key invalid or no longer valid"));
        StringBuilder signed = new StringBuilder();
        request.params().forEach((name, value) -> signed.append(name.equals("sig") ? "" : name + "=" + value));
        signed.append(upload ? session.secret() : data.getProperty("facebook.secret"));
        require(md5Hex(signed.toString()).equals(request.param("sig")),
                facebookError(104, "Incorrect signature"));
        return switch (request.param("method")) {
            case "auth.createToken" -> facebookCreateToken();
            case "auth.getSession" -> facebookGetSession(request.param("auth_token"));
            case "photos.upload" -> facebookUpload(request, session);
            default -> facebookError(3, "Unknown method");
        };
    }

    private Reply facebookCreateToken() {
        String token = newId();
        facebookTokens.put(token, "");
        return new Reply(200, JSON, json(token), "ok token " + token);
    }

    private Reply facebookGetSession(String token) {
        String user = facebookTokens.getOrDefault(token, "");
        require(!user.isEmpty() && facebookTokens.remove(token, user),
                facebookError(100, "Invalid parameter: auth_token is not authorised"));
        return new Reply(200, JSON, sessionJson(newFacebookSession(user)), "ok session for " + user);
    }

    private Reply facebookUpload(Request request, FacebookSession session) throws IOException {
        Saved saved = save("facebook", request, "photo", facebookError(324, "Requires upload file"));
        return new Reply(200, JSON, "{\"pid\":\"" + session.uid() + "_" + saved.number() + "\",\"owner\":"
                + session.uid() + "}", saved.note());
    }

    private static Reply facebookError(int code, String message) {
        return new Reply(200, JSON, "{\"error_code\":" + code + ",\"error_msg\":" + json(message) + "}",
                "error " + code + " " + message);
    }

    private FacebookSession newFacebookSession(String user) {
        // The uid is the unsigned hashCode of the e-mail, so the same e-mail always gets the same
        // uid here, whereas Facebook assigns its own user ids.
        long uid = Integer.toUnsignedLong(user.hashCode());
        FacebookSession session = new FacebookSession(newId() + "-" + uid, newId(), uid,
                System.currentTimeMillis() / 1000 + FACEBOOK_SESSION_SECONDS);
        facebookSessions.put(session.key(), session);
        return session;
    }

    private static String sessionJson(FacebookSession session) {
        return "{\"session_key\":" + json(session.key()) + ",\"uid\":" + session.uid() + ",\"expires\":"
                + session.expires() + ",\"secret\":" + json(session.secret()) + "}";
    }

    /**
     * The sign-in form, which keeps the query's parameters in its action. A POST with the right
     * password authorises its auth_token, and with return_session=true redirects to next with a
     * new session. A wrong password shows the form again.
     */
    private Reply facebookLogin(Request request) {
        require(request.param("api_key").equals(data.getProperty("facebook.api_key")),
                new Reply(400, HTML, page("Facebook", "Invalid API key.", ""), "invalid api_key"));
        String user = request.param("email");
        String token = request.param("auth_token");
        boolean post = request.method().equals("POST");
        if (!post || !passwordOk("facebook", user, request.param("pass"))) {
            String action = "/login.php" + (request.query() == null ? "" : "?" + request.query());
            return new Reply(200, HTML, page("Log in | Facebook", post ? "Incorrect email or password." : "",
                    "<form action=\"" + xml(action) + "\" method=\"post\">\n"
                    + "Email: <input name=\"email\" type=\"text\"/>\n"
                    + "Password: <input name=\"pass\" type=\"password\"/>\n"
                    + "<input type=\"submit\" value=\"Log in\"/>\n</form>\n"),
                    post ? "wrong password for " + user : "form");
        }
        require(token.isEmpty() || facebookTokens.replace(token, "", user),
                new Reply(200, HTML, page("Facebook", "Unknown token.", ""), "unknown token " + token));
        String next = request.param("next");
        if (request.param("return_session").equals("true") && !next.isEmpty()) {
            String session = URLEncoder.encode(sessionJson(newFacebookSession(user)), UTF_8);
            return new Reply(302, HTML, "", "session for " + user,
                    "Location", next + (next.contains("?") ? "&" : "?") + "session=" + session);
        }
        return new Reply(200, HTML, page("Facebook", "You are signed in.", ""),
                token.isEmpty() ? "signed in " + user : "token authorised for " + user);
    }

    // ---- Twitter and Twitpic -----------------------------------------------------------------

    private Reply twitterVerifyCredentials(Request request) {
        String[] auth = basicAuth(request);
        require(auth != null && passwordOk("twitter", auth[0], auth[1]), new Reply(401, XML,
                xmlDocument("<hash>\n <request>/account/verify_credentials.xml</request>\n"
                        + " <error>Could not authenticate you.</error>\n</hash>"), "wrong password",
                "WWW-Authenticate", "Basic realm=\"Twitter API\""));
        return new Reply(200, XML, xmlDocument("<user>\n <id>" + Integer.toUnsignedLong(auth[0].hashCode())
                + "</id>\n <screen_name>" + xml(auth[0]) + "</screen_name>\n</user>"), "ok " + auth[0]);
    }

    private Reply twitpicUpload(Request request) throws IOException {
        require(passwordOk("twitter", request.param("username"), request.param("password")),
                rspFail(1001, "Invalid twitter username or password"));
        Saved saved = save("twitpic", request, "media", rspFail(1002, "Image not found"));
        String id = Integer.toString(saved.number(), 36);
        return new Reply(200, XML, xmlDocument("<rsp stat=\"ok\">\n <mediaid>" + id
                + "</mediaid>\n <mediaurl>http://twitpic.com/" + id + "</mediaurl>\n</rsp>"), saved.note());
    }

    // ---- Flickr ------------------------------------------------------------------------------

    private Reply flickrGetFullToken(Request request) {
        requireFlickrSignature(request);
        require(request.param("method").equals("flickr.auth.getFullToken"),
                rspFail(112, "Method \"" + request.param("method") + "\" not found"));
        String user = data.getProperty("flickr.code." + request.param("mini_token"));
        require(user != null, rspFail(1, "Invalid mini-token"));
        String token = newId();
        flickrTokens.put(token, user);
        // The token's perms are always write here, whatever the user granted, while Flickr reports
        // the permission actually granted for the mini-token.
        return new Reply(200, XML, xmlDocument("<rsp stat=\"ok\">\n<auth>\n <token>" + token
                + "</token>\n <perms>write</perms>\n <user nsid=\"" + Integer.toUnsignedLong(user.hashCode())
                + "@N00\" username=\"" + xml(user) + "\"/>\n</auth>\n</rsp>"), "ok token for " + user);
    }

    private Reply flickrUpload(Request request) throws IOException {
        requireFlickrSignature(request);
        require(flickrTokens.containsKey(request.param("auth_token")), rspFail(98, "Invalid auth token"));
        Saved saved = save("flickr", request, "photo", rspFail(2, "No photo specified"));
        return new Reply(200, XML, xmlDocument("<rsp stat=\"ok\">\n <photoid>" + saved.number()
                + "</photoid>\n</rsp>"), saved.note());
    }

    /** Checks api_key and api_sig, the MD5 of the secret and the sorted names and values. */
    private void requireFlickrSignature(Request request) {
        require(request.param("api_key").equals(data.getProperty("flickr.api_key")),
                rspFail(100, "Invalid API Key (Key not found)"));
        StringBuilder signed = new StringBuilder(data.getProperty("flickr.secret"));
        request.params().forEach((name, value) -> signed.append(name.equals("api_sig") ? "" : name + value));
        require(md5Hex(signed.toString()).equals(request.param("api_sig")), rspFail(96, "Invalid signature"));
    }

    private static Reply rspFail(int code, String message) {
        return new Reply(200, XML, xmlDocument("<rsp stat=\"fail\">\n <err code=\"" + code + "\" msg=\""
                + xml(message) + "\"/>\n</rsp>"), "fail " + code + " " + message);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static void require(boolean condition, Reply otherwise) {
        if (!condition) {
            throw new Refusal(otherwise);
        }
    }

    private static Reply badRequest(String message) {
        return new Reply(400, HTML, page("Bad request", message, ""), "bad request: " + message);
    }

    private boolean passwordOk(String service, String user, String password) {
        return !password.isEmpty() && password.equals(data.getProperty(service + ".user." + user));
    }

    /** The user name and password of the Basic Authorization header, or null. */
    private static String[] basicAuth(Request request) {
        String header = request.headers().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8);
        return pair.contains(":") ? pair.split(":", 2) : null;
    }

    /** Saves the request's file part as <service>-<number>-<its file name>. */
    private Saved save(String service, Request request, String partName, Reply missing) throws IOException {
        Part file = request.files().get(partName);
        require(file != null, missing);
        int number = uploads.incrementAndGet();
        String name = service + "-" + number + "-" + file.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploadDir.resolve(name), file.data());
        return new Saved(number, "ok saved " + name + " (" + file.data().length + " bytes)");
    }

    private String newId() {
        byte[] bytes = new byte[10];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String md5Hex(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An HTML page: the title, the message as a paragraph, then the given HTML. */
    private static String page(String title, String message, String html) {
        return "<!DOCTYPE html>\n<html><head><title>" + xml(title) + "</title></head>\n<body>\n<p>"
                + xml(message) + "</p>\n" + html + "</body></html>\n";
    }

    private static String xmlDocument(String element) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + element + "\n";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else {
                quoted.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return quoted.append('"').toString();
    }
}
