package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's account server (a sign-in service, not rebuilt), in memory. It answers the
 * requests of SdkApiClient with {"code": 0 or an error code, "data": {...}}.
 * Alone: AccountServer PORT APPID:APPKEY NOTICE STATE RESET_URL POLICY_ID POLICY_URL
 */
public class AccountServer implements HttpHandler {
    public final List<String> errors = new ArrayList<String>();
    private final HttpServer http;
    private final String[] app;
    private final String notice;
    private final String[] config;
    private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // name -> {uid, password}
    private final Map<String, String> tourists = new HashMap<String, String>(); // token -> uid
    private int lastUid = 0;

    public AccountServer(int port, String app, String notice, String... config) throws IOException {
        this.app = app.split(":");
        this.notice = notice;
        this.config = config;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4], args[5], args[6]);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String[] account = accounts.get(p.get("username"));
        String tourist = tourists.get(p.get("token"));
        Map<String, Object> data = new HashMap<String, Object>();
        int code = 0;
        if (path.equals("init")) {
            code = !app[0].equals(p.get("appId")) ? 1001 : app[1].equals(p.get("appKey")) ? 0 : 1002;
        } else if (path.equals("notice")) {
            data.put("notice", notice);
        } else if (path.equals("config")) {
            data.putAll(Map.of("state", config[0], "url", config[1], "policyId", config[2], "policyUrl", config[3]));
        } else if (path.equals("login")) {
            code = account == null || !account[1].equals(p.get("password")) ? 2001 : 0;
        } else if (path.equals("register") || path.equals("tourist_bind")) {
            code = account != null ? 2002 : path.equals("tourist_bind") && tourist == null ? 2003 : 0;
            if (code == 0) {
                tourists.remove(p.get("token"));
                account = new String[] {path.equals("register") ? "" + ++lastUid : tourist, p.get("password")};
                accounts.put(p.get("username"), account);
            }
        } else if (path.equals("tourist")) {
            // the stored tourist's token logs in the same guest again
            String token = UUID.randomUUID().toString();
            String uid = tourist != null ? tourist : "" + ++lastUid;
            tourists.remove(p.get("token"));
            tourists.put(token, uid);
            data.putAll(Map.of("uid", uid, "nickname", "Guest" + uid, "access_token", token));
        } else if (path.equals("error")) {
            errors.add(p.get("type") + " " + p.get("stage") + " " + p.get("code") + " " + p.get("msg"));
            System.out.println("error report: " + errors.get(errors.size() - 1));
        } else {
            code = 404;
        }
        if (code == 0 && account != null) {
            data.putAll(Map.of("uid", account[0], "username", p.get("username"), "access_token", "" + UUID.randomUUID()));
        }
        byte[] answer = new JSONObject(Map.of("code", code, "data", new JSONObject(data))).toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(code == 404 ? 404 : 200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
