package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's REST server (EndPoints: user_login, user_update, user_groups,
 * group_user_add, group_products, group_product, group_product_details,
 * group_product_notes_update, group_product_price_update) and for the update-config server that
 * UpdateCheckTask reads (GET .../v002/<package name>.json); neither can be had here. One small HTTP server on 127.0.0.1
 * answers both: the REST side works on an in-memory store of users, groups, products, notes and
 * prices loaded from data.json at start, the update side serves update/<package name>.json (404
 * for a package without a file). Both files sit in stubs/server, or in the folder named by the
 * system property stubserver.dir.
 */
public class StubServer {

    private static final String UTF8 = "UTF-8";
    private static final List<String> ENDPOINTS = Arrays.asList("user_update", "user_groups", "group_products",
            "group_product", "group_product_details", "group_product_notes_update", "group_product_price_update");

    private static File dir;
    private static JSONArray users, groups, products, notes, prices;

    /**
     * Starts the server once per JVM on a free port and points the app's settings at it
     * (sharelist.baseUrl, frameworkapps.updateUrl); later calls only return the port. The port is
     * kept in the system property stubserver.port, so a copy of this class in another class loader
     * (a Robolectric sandbox) finds the running server too.
     */
    public static synchronized int start() {
        if (System.getProperty("stubserver.port") != null) {
            return Integer.parseInt(System.getProperty("stubserver.port"));
        }
        int port;
        try {
            dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF8));
            users = data.getJSONArray("users");
            groups = data.getJSONArray("groups");
            products = data.getJSONArray("products");
            notes = data.getJSONArray("notes");
            prices = data.getJSONArray("prices");

            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            // The server's thread takes the daemon flag of the thread that starts it, so a daemon
            // starter keeps it from holding a finished JVM open.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            port = server.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        System.setProperty("stubserver.port", String.valueOf(port));
        System.setProperty("sharelist.baseUrl", "http://127.0.0.1:" + port + "/sharelist/v1");
        // The update address ends in a folder: the client adds "/v002/...", and a path that starts
        // with "//" is refused by the JDK's server before any handler sees it.
        System.setProperty("frameworkapps.updateUrl", "http://127.0.0.1:" + port + "/update/");
        return port;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println(System.getProperty("sharelist.baseUrl"));
        // the server's thread is a daemon, so the main thread holds the JVM open
        Thread.currentThread().join();
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (name.endsWith(".json")) {
            File config = new File(dir, "update/" + name);
            if (config.isFile()) {
                body = Files.readAllBytes(config.toPath());
            }
        } else {
            JSONObject answer = answer(name, form(read(exchange.getRequestBody())));
            if (answer != null) {
                body = answer.toString().getBytes(UTF8);
            }
        }
        int status = body == null ? 404 : 200;
        if (body == null) {
            body = ("no such address: " + path).getBytes(UTF8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The answer of one REST endpoint, or null for an endpoint this server does not have.
     */
    static JSONObject answer(String endpoint, Map<String, String> p) {
        try {
            JSONObject answer = new JSONObject().put("error", false);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            if (endpoint.equals("user_login")) {
                JSONObject user = userByEmail(p.get("email"));
                user.put("name", p.get("name"));
                return answer.put("user", user(user));
            }

            JSONObject user = find(users, "user_id", p.get("user_id"));
            JSONObject group = find(groups, "group_id", p.get("group_id"));
            JSONObject product = find(products, "product_id", p.get("product_id"));
            // a product is only found through its own group
            if (product != null && !product.getString("group_id").equals(p.get("group_id"))) {
                product = null;
            }
            String userId = p.get("user_id"), productId = p.get("product_id");

            if (endpoint.equals("group_user_add")) {
                if (group == null) {
                    return error("Unknown group");
                }
                // an invited person may not have the app yet
                JSONObject member = userByEmail(p.get("email"));
                if (isMember(group, member.getString("user_id"))) {
                    return error(p.get("email") + " is already a member of " + group.getString("name"));
                }
                group.getJSONArray("members").put(member.getString("user_id"));
                return answer.put("message", p.get("email") + " was added to " + group.getString("name"));
            }

            if (!ENDPOINTS.contains(endpoint)) {
                return null;
            }
            if (user == null) {
                return error("Unknown user");
            }
            switch (endpoint) {
                case "user_update":
                    user.put("gcm_registration_id", p.get("gcm_registration_id"));
                    return answer;
                case "user_groups":
                    JSONArray userGroups = new JSONArray();
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject g = groups.getJSONObject(i);
                        if (isMember(g, userId)) {
                            userGroups.put(new JSONObject().put("group_id", g.getString("group_id")).put("name", g.getString("name")));
                        }
                    }
                    return answer.put("groups", userGroups);
            }
            if (group == null) {
                return error("Unknown group");
            }
            if (endpoint.equals("group_products")) {
                JSONArray groupProducts = new JSONArray();
                for (JSONObject row : rows(products, "group_id", group.getString("group_id"))) {
                    groupProducts.put(product(row));
                }
                return answer.put("products", groupProducts);
            }
            if (product == null) {
                return error("Unknown product");
            }
            switch (endpoint) {
                case "group_product":
                    if ("true".equals(p.get("delete"))) {
                        remove(products, productId, null, null);
                        remove(notes, productId, null, null);
                        remove(prices, productId, null, null);
                        return answer;
                    }
                    product.put("state", p.get("state")).put("user_id", userId).put("created_at", now);
                    return answer.put("product", product(product)).put("user", user(user));
                case "group_product_details":
                    List<JSONObject> productNotes = rows(notes, "product_id", productId);
                    // the requesting user's notes come first, as the screen keeps them in row 0
                    for (int i = 0; i < productNotes.size(); i++) {
                        if (productNotes.get(i).getString("user_id").equals(userId)) {
                            productNotes.add(0, productNotes.remove(i));
                        }
                    }
                    return answer.put("notes", details(productNotes, "text"))
                            .put("prices", details(rows(prices, "product_id", productId), "shop", "value"));
                case "group_product_notes_update":
                    remove(notes, productId, userId, null);
                    if (!p.get("notes").equals("(void)")) {
                        notes.put(new JSONObject().put("product_id", productId).put("user_id", userId)
                                .put("text", p.get("notes")).put("edited_at", now));
                    }
                    return answer.put("product", product(product).put("edited_at", now));
                default: // group_product_price_update
                    remove(prices, productId, userId, p.get("old_shop"));
                    String shop = p.get("shop");
                    if (!shop.equals("")) {
                        remove(prices, productId, userId, shop);
                        prices.put(new JSONObject().put("product_id", productId).put("user_id", userId).put("shop", shop)
                                .put("value", Double.parseDouble(p.get("price"))).put("edited_at", now));
                    }
                    return answer.put("product", product(product).put("edited_at", now));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("message", message);
    }

    private static JSONObject user(JSONObject user) throws JSONException {
        return new JSONObject().put("user_id", user.getString("user_id")).put("name", user.getString("name"))
                .put("email", user.getString("email"));
    }

    /**
     * A product as the client reads it: has_notes and has_prices "1" or "0", and the user who last
     * set its state.
     */
    private static JSONObject product(JSONObject product) throws JSONException {
        String id = product.getString("product_id");
        return new JSONObject().put("product_id", id).put("name", product.getString("name"))
                .put("state", product.getString("state")).put("created_at", product.getString("created_at"))
                .put("has_notes", rows(notes, "product_id", id).isEmpty() ? "0" : "1")
                .put("has_prices", rows(prices, "product_id", id).isEmpty() ? "0" : "1")
                .put("user", user(find(users, "user_id", product.getString("user_id"))));
    }

    /**
     * Notes or price rows with the given fields, each with its user's id and name and its time.
     */
    private static JSONArray details(List<JSONObject> rows, String... fields) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject detail = new JSONObject().put("user_id", row.getString("user_id"))
                    .put("user_name", find(users, "user_id", row.getString("user_id")).getString("name"));
            for (String field : fields) {
                detail.put(field, row.get(field));
            }
            array.put(detail.put("edited_at", row.getString("edited_at")));
        }
        return array;
    }

    /**
     * The user with that email, created with no name until the first login when unknown.
     */
    private static JSONObject userByEmail(String email) throws JSONException {
        JSONObject user = find(users, "email", email);
        if (user == null) {
            user = new JSONObject().put("user_id", nextId(users, "user_id")).put("email", email).put("name", "");
            users.put(user);
        }
        return user;
    }

    private static boolean isMember(JSONObject group, String userId) throws JSONException {
        return group.getJSONArray("members").toString().contains("\"" + userId + "\"");
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        List<JSONObject> found = rows(array, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The rows whose key holds value, newest first where rows carry an edit time.
     */
    private static List<JSONObject> rows(JSONArray array, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                rows.add(array.getJSONObject(i));
            }
        }
        Collections.sort(rows, (a, b) -> b.optString("edited_at").compareTo(a.optString("edited_at")));
        return rows;
    }

    /**
     * Removes the product's rows, only those of userId and shop where these are given.
     */
    private static void remove(JSONArray array, String productId, String userId, String shop) throws JSONException {
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject row = array.getJSONObject(i);
            if (row.getString("product_id").equals(productId) && (userId == null || row.getString("user_id").equals(userId))
                    && (shop == null || row.getString("shop").equals(shop))) {
                array.remove(i);
            }
        }
    }

    private static String nextId(JSONArray array, String key) throws JSONException {
        int max = 0;
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, Integer.parseInt(array.getJSONObject(i).getString(key)));
        }
        return String.valueOf(max + 1);
    }

    /**
     * Volley's form body, "a=1&b=2&".
     */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF8), URLDecoder.decode(pair.substring(eq + 1), UTF8));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(UTF8);
    }
}
