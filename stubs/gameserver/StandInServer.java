// Stand-in for the app's game server (https://api.example, not served) and its ad click host
// (https://ads.example): a small local HTTP server on 127.0.0.1 that answers each act from the
// request and its own in-memory state (users, orders, coins, VIP end time), no canned replies.
// - FakerHttp: GET /?<payload>, the payload AES/ECB encrypted and Base64'd with a flag char at
//   index 7 (AESUtil.EncryptAndAddFlag); replies are Base64 AES/ECB (AESUtil.Decrypt). A payload
//   without "act" but with "to_appid" is FakerHttp's add_navigate_click.
// - MainHttp, GoToOtherGameManager, adexternal: JSON POST to /api.php, /erge_api.php,
//   /googlepay.php with ?act=...; plain JSON replies.
// - Static files under <base>/cdn/ from staticDir (game zips erge/<game>/<ver>/<ver>.zip, icons,
//   images); a missing file is a 404. A Range of bytes=a-b or bytes=a- gets that slice as a 206
//   with Content-Range (FileDownloader takes the total size from it). Login and game list replies
//   hand out cdn_domain <base>/cdn/.
// Config and shop data come from stubs/gameserver/data.json, read relative to the working
// directory (the project root); "{cdn}" in it becomes the cdn_domain. Server-only keys there:
// new_user_coin, vip_days (VIP days a paid order of that product adds), unlock_days (days a paid
// order unlocks extra_data.unlock_sub_game.<sub_game_id>, the order's own or else its product's).
// A new user has no VIP time; only checking (ggpr / get_result) an order with a purchase token
// marks it paid and grants what its product gives. Every request is kept (getReceived).
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    public static final File DATA_FILE = new File("stubs/gameserver/data.json");
    // AESUtil.AES_ENCRYPT_KEY
    private static final String KEY = "YOUR_ECB_KEY_16B";

    private final HttpServer server;
    private final File staticDir;
    private final String cdn;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> userByMac = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, String> orderByToken = new HashMap<>();
    private final List<JSONObject> received = new ArrayList<>();

    private StandInServer(int port, File staticDir) throws IOException {
        this.staticDir = staticDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        cdn = getBaseUrl() + "/cdn/";
        String text = new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(text.replace("{cdn}", cdn));
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port, File staticDir) throws IOException {
        return new StandInServer(port, staticDir);
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received, in order, as {"path", "act", "params"}. */
    public synchronized List<JSONObject> getReceived() {
        return new ArrayList<>(received);
    }

    public synchronized List<JSONObject> getReceived(String act) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : received) {
            if (act.equals(r.getString("act"))) list.add(r);
        }
        return list;
    }

    /** The server's record of a user (userid, showid, coin, vip_endtime, extra_data), or null. */
    public synchronized JSONObject getUser(String userid) {
        return users.get(userid);
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Decrypts a FakerHttp query: percent escapes and line breaks removed, then the flag at 7. */
    public static String decryptQuery(String rawQuery) throws Exception {
        String s = URLDecoder.decode(rawQuery.replace("+", "%2B"), "UTF-8").replaceAll("\\s", "");
        s = s.substring(0, 7) + s.substring(8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        try {
            if (path.startsWith("/cdn/")) {
                File f = new File(staticDir, path.substring(5));
                if (staticDir == null || !f.isFile()) {
                    send(ex, 404, "not found");
                } else {
                    byte[] bytes = Files.readAllBytes(f.toPath());
                    String range = ex.getRequestHeaders().getFirst("Range");
                    java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
                    if (m != null && m.matches()) {
                        int from = Integer.parseInt(m.group(1));
                        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
                        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                        send(ex, 206, java.util.Arrays.copyOfRange(bytes, from, to + 1));
                    } else {
                        send(ex, 200, bytes);
                    }
                }
            } else if (ex.getRequestMethod().equals("GET") && path.equals("/") && query != null) {
                JSONObject p = JSON.parseObject(decryptQuery(query));
                String act = p.containsKey("act") ? p.getString("act") : p.containsKey("to_appid") ? "add_navigate_click" : "";
                send(ex, 200, encrypt(answer(path, act, p).toJSONString()));
            } else if (ex.getRequestMethod().equals("POST") && path.matches("/(api|erge_api|googlepay)\\.php")) {
                String act = "";
                for (String kv : String.valueOf(query).split("&")) {
                    if (kv.startsWith("act=")) act = kv.substring(4);
                }
                byte[] body = readAll(ex);
                JSONObject p = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, answer(path, act, p == null ? new JSONObject() : p).toJSONString());
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            send(ex, 400, e.toString());
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized JSONObject answer(String path, String act, JSONObject p) {
        received.add(new JSONObject().fluentPut("path", path).fluentPut("act", act).fluentPut("params", p));
        switch (act) {
            case "login":
                return login(p, false);
            case "yykj_login_android":
                return login(p, true);
            case "ergsi":
            case "get_shop_info":
                return ok().fluentPut("data", new JSONObject().fluentPut("recharge", data.get("recharge")).fluentPut("symbol", data.get("symbol")));
            case "aao":
            case "addOrder":
                return addOrder(p);
            case "ggpr":
            case "get_result":
                return checkOrder(p);
            case "uco":
            case "use_coin":
                return useCoin(p);
            case "find_user_back":
                return findUserBack(p);
            case "get_all_yy_game_data":
                return ok().fluentPut("data", new JSONObject().fluentPut("cdn_domain", cdn).fluentPut("game_list", data.get("games")));
            case "get_yy_game":
                return getGame(p.getString("game_name"));
            case "uui":
            case "update_user_info":
                user(p).put("device_token", p.containsKey("device_token") ? p.get("device_token") : p.get("registration_token"));
                return ok();
            case "onhide":
            case "add_userkey_log":
            case "add_log":
            case "add_navigate_click":
            case "verify_sms":
                return ok();
            default:
                return fail("unknown act: " + act);
        }
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("errcode", 0);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("errcode", 1).fluentPut("errmsg", msg);
    }

    /** The user named by "userid" (a new one when unknown or absent); the first user seen with a mac keeps it. */
    private JSONObject user(JSONObject p) {
        String id = p.getString("userid");
        if (id == null || id.isEmpty()) id = "u" + (users.size() + 1);
        JSONObject u = users.get(id);
        if (u == null) {
            u = new JSONObject().fluentPut("userid", id).fluentPut("showid", String.valueOf(100001 + users.size()))
                    .fluentPut("coin", data.getIntValue("new_user_coin")).fluentPut("vip_endtime", 0L)
                    .fluentPut("extra_data", new JSONObject().fluentPut("unlock_sub_game", new JSONObject()));
            users.put(id, u);
        }
        if (p.getString("mac") != null) userByMac.putIfAbsent(p.getString("mac"), id);
        return u;
    }

    /** FakerHttp gets the older flat shape (it builds "data" itself); MainHttp gets "data" with cfg.dynamic_cfg. */
    private JSONObject login(JSONObject p, boolean main) {
        JSONObject reply = ok();
        reply.putAll(user(p));
        reply.put("cdn_domain", cdn);
        JSONObject conf = new JSONObject();
        for (String k : new String[]{"is_show", "is_ad_show", "is_show_types", "adcfg", "navigate_list", "inter_navigate_list"}) {
            conf.put(k, data.get(k));
        }
        if (!main) {
            reply.putAll(conf);
            return reply.fluentPut("cfg", data.get("cfg"));
        }
        conf.put("cfg", new JSONObject().fluentPut("dynamic_cfg", data.get("cfg")));
        return reply.fluentPut("data", conf);
    }

    private JSONObject addOrder(JSONObject p) {
        String product = p.getString("product_id");
        if (recharge(product) == null) return fail("unknown product: " + product);
        String id = "ord" + (orders.size() + 1);
        String extra = p.getString("extra_data");
        orders.put(id, new JSONObject().fluentPut("order_id", id).fluentPut("userid", user(p).getString("userid"))
                .fluentPut("product_id", product).fluentPut("extra_data", extra == null ? new JSONObject() : JSON.parseObject(extra))
                .fluentPut("paid", false));
        return ok().fluentPut("order_id", id);
    }

    /** The recharge item of a product id (its part before ";;;"), null when the shop has none. */
    private JSONObject recharge(String product) {
        for (Object r : data.getJSONArray("recharge")) {
            if (((JSONObject) r).getString("product_id").split(";;;")[0].equals(product)) return (JSONObject) r;
        }
        return null;
    }

    private JSONObject checkOrder(JSONObject p) {
        JSONObject o = orders.get(p.getString("order_id"));
        if (o == null) return fail("no such order");
        JSONObject u = users.get(o.getString("userid"));
        String token = p.getString("token");
        if (token == null || token.isEmpty()) {
            return fail("order not paid").fluentPut("status", 0).fluentPut("vip_endtime", u.getLongValue("vip_endtime"));
        }
        if (o.getBooleanValue("paid") ? !token.equals(o.getString("token")) : orderByToken.containsKey(token)) {
            return fail("purchase token does not match the order");
        }
        if (!o.getBooleanValue("paid")) {
            o.put("paid", true);
            o.put("token", token);
            orderByToken.put(token, o.getString("order_id"));
            long now = System.currentTimeMillis() / 1000;
            int vipDays = data.getJSONObject("vip_days").getIntValue(o.getString("product_id"));
            if (vipDays > 0) u.put("vip_endtime", Math.max(now, u.getLongValue("vip_endtime")) + vipDays * 86400L);
            String sub = o.getJSONObject("extra_data").getString("sub_game_id");
            if (sub == null || sub.isEmpty()) sub = recharge(o.getString("product_id")).getString("sub_game_id");
            if (sub != null && !sub.isEmpty()) {
                JSONObject unlock = u.getJSONObject("extra_data").getJSONObject("unlock_sub_game");
                unlock.put(sub, Math.max(now, unlock.getLongValue(sub)) + data.getIntValue("unlock_days") * 86400L);
            }
        }
        return ok().fluentPut("status", 1).fluentPut("vip_endtime", u.getLongValue("vip_endtime")).fluentPut("extra_data", u.get("extra_data"));
    }

    private JSONObject useCoin(JSONObject p) {
        JSONObject u = user(p);
        int use = p.getIntValue("use_coin");
        int coin = u.getIntValue("coin");
        if (use > coin) return fail("not enough coin").fluentPut("coin", coin);
        u.put("coin", coin - use);
        return ok().fluentPut("coin", coin - use);
    }

    private JSONObject findUserBack(JSONObject p) {
        String id = userByMac.get(p.getString("mac"));
        if (id == null) return fail("no user for this device");
        return ok().fluentPut("userid", id).fluentPut("vip_endtime", users.get(id).getLongValue("vip_endtime"));
    }

    private JSONObject getGame(String name) {
        for (Object g : data.getJSONArray("games")) {
            JSONObject game = (JSONObject) ((JSONObject) g).clone();
            if (game.getString("game_name").equals(name)) {
                String v = game.getString("version");
                return ok().fluentPut("data", game.fluentPut("down_url", String.format("%serge/%s/%s/%s.zip", cdn, name, v, v)));
            }
        }
        return fail("no such game: " + name);
    }
}
