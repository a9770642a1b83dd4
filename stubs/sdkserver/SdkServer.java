/*
 * Stand-in for the SDK server (the auth URL of the settings), on the JDK's HttpServer at 127.0.0.1 and
 * the auth URL's port. Each request carries its JSON in the "data" parameter; its sign is checked the
 * way the client makes it, with the app key of the same settings file, and what each path accepted is
 * kept in order. It also serves the web pay page that /begin_pay's trade_data points at.
 */
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {

    public static final String SETTINGS = "src/main/assets/sdk_config.properties";

    private static final String PAY_PAGE = "<html><body><script>function setParams(token) { document.title = token; }</script>"
            + "<button onclick=\"lytapptojs.LYTCallPaySuccess()\">Pay</button>"
            + "<button onclick=\"lytapptojs.LYTCallPayFailed()\">Cancel</button></body></html>";

    /** The key that signs are checked with; another one makes the server refuse the client. */
    public String appKey;
    /** false leaves sup_type out of /begin_pay's answer, so that the client pays through its plugin. */
    public boolean webPay = true;

    private final HttpServer server;
    private final String biPath;
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    private final AtomicInteger lastPayId = new AtomicInteger();

    public SdkServer() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(SETTINGS)) {
            settings.load(in);
        }
        appKey = settings.getProperty("app_key");
        biPath = URI.create(settings.getProperty("bi_url")).getPath();
        int port = URI.create(settings.getProperty("auth_url")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data of each request that the path accepted, in order of arrival. */
    public List<JSONObject> received(String path) {
        return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String answer = uri.getPath().equals("/pay_page") ? PAY_PAGE : answer(uri.getPath(), JSON.parseObject(dataOf(uri.getRawQuery())));
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String dataOf(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("data=")) {
                return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        return "{}";
    }

    private String answer(String path, JSONObject data) {
        JSONObject answer = new JSONObject();
        if (!path.equals(biPath) && !sign(path, data).equals(data.getString("sign"))) {
            answer.put("code", 1);
            answer.put("msg", "bad sign");
            return answer.toJSONString();
        }
        String account = data.getString("account");
        if (path.equals("/login") && (account == null || account.isEmpty())) {
            answer.put("code", 2);
            answer.put("msg", "no account");
            return answer.toJSONString();
        }
        received(path).add(data);
        if (path.equals("/login")) {
            String userID = String.valueOf(account.hashCode() & 0x7fffffff);
            answer.put("code", 100);
            answer.put("userID", userID);
            answer.put("sdkUserID", account);
            answer.put("username", "guest" + userID);
            answer.put("sdkUserName", account);
            answer.put("token", UUID.randomUUID().toString());
            answer.put("extension", "");
            answer.put("sdk_extension", "{\"account\":\"" + account + "\"}");
        } else if (path.equals("/begin_pay")) {
            String payid = String.valueOf(lastPayId.incrementAndGet());
            JSONObject extension = new JSONObject();
            extension.put("trade_data", "http://127.0.0.1:" + server.getAddress().getPort() + "/pay_page?payid=" + payid);
            extension.put("purchase_token", UUID.randomUUID().toString());
            answer.put("code", 0);
            answer.put("cp_order", data.getString("cp_order"));
            answer.put("notify_url", data.getString("cp_url"));
            answer.put("payid", payid);
            answer.put("productId", data.getString("commodity_id"));
            answer.put("extension", extension.toJSONString());
            if (webPay) {
                answer.put("sup_type", "1");
            }
        } else {
            answer.put("code", 0);
        }
        return answer.toJSONString();
    }

    /** /device and /login sign fixed fields; the others the values of all their keys, sorted by key. */
    private String sign(String path, JSONObject data) {
        List<String> keys;
        if (path.equals("/device")) {
            keys = List.of("appId", "appVersion", "client_info");
        } else if (path.equals("/login")) {
            keys = List.of("account", "appId", "client_info", "partner_id", "partner_name");
        } else {
            keys = new ArrayList<>(new TreeSet<>(data.keySet()));
            keys.remove("sign");
        }
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(data.getString(key)).append('#');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(appKey).toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
