/*
 * Stand-in for the app's own backend (the host behind ApiConfig.baseUrl) and for the Netease SMS
 * "sendcode" service that LoginCodeActivity calls. Loopback only; data lives in memory for the
 * life of the process. Paths and response shapes follow the app's callers and models (see
 * README.md). It also starts the object-storage stand-in (OssServer) and hands out the
 * temporary credentials that OssServer checks, and starts the speech recogniser stand-in (AsrServer).
 * WeChat's sign-in (sns/...) is a plain stand-in.
 *
 * No payment ever completes here: VIP time, cloud storage, a newer app version and switches are
 * set only by a test's own call on this object.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long FOREVER = Long.MAX_VALUE;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final OssServer oss;
    private final AsrServer asr;

    // All state below is guarded by "this".
    private final List<User> users = new ArrayList<>();
    private final Map<String, CloudFile> files = new LinkedHashMap<>();
    private final Map<String, Object> switches = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, String> wechatTokens = new HashMap<>();
    private long nextUserId = 10001;
    /** The signing salt the backend shares with the app: SignUtil's three key parts, built from the
     *  app's sign_key_* settings (src/main/res/values/strings.xml) as SignUtil builds them. */
    private final String[] signKeys = {"rcd-sign-firstYOUR_SIGN_SALT", "rcd-sign-secondYOUR_SIGN_SALT",
            "rcd-sign-thirdYOUR_SIGN_SALT"};
    private JsonObject newerVersion;
    private int newerVersionCode;

    static class User {
        long id;
        String username, pwd, nickName, loginType;
        long vipUntil;
        String vipType = "";
        long storageBytes, storageUntil;
    }

    static class CloudFile {
        long owner, size, updateTime;
        String fileId, fileName = "", type = "", coverFileId = "";
        int cloudFileType, cloudFileTypeBefore;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int ossPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        BackendServer server = start(port, ossPort);
        System.out.println("backend " + server.baseUrl() + "  oss " + server.ossEndpoint() + "  asr " + server.asrEndpoint()
                + "  objects in " + server.oss.root());
    }

    /** Starts the backend on the port, the storage stand-in on port + 1 and the recogniser on
     *  port + 2 (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return start(port, port == 0 ? 0 : port + 1);
    }

    public static BackendServer start(int port, int ossPort) throws IOException {
        return new BackendServer(port, ossPort);
    }

    private BackendServer(int port, int ossPort) throws IOException {
        switches.put("if_need_vip", false);
        switches.put("payReferer", "");
        switches.put("payMethod", 1);
        switches.put("wxPayMethod", 1);
        oss = new OssServer(ossPort);
        try {
            asr = new AsrServer(port == 0 ? 0 : port + 2);
        } catch (IOException e) {
            oss.stop();
            throw e;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            oss.stop();
            asr.stop();
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        http.stop(0);
        oss.stop();
        asr.stop();
        executor.shutdownNow();
    }

    /** Base URL for ApiConfig.baseUrl, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Endpoint for OssManager. */
    public String ossEndpoint() {
        return "http://127.0.0.1:" + oss.port();
    }

    /** Endpoint of the speech recogniser, for the asr_endpoint string resource. */
    public String asrEndpoint() {
        return "http://127.0.0.1:" + asr.port();
    }

    // ---- test-facing calls -------------------------------------------------------------------

    /** Makes the user (user name or user id) VIP for the given days; days <= 0 means permanent. */
    public synchronized void grantVip(String user, int days) {
        User u = findUser(user);
        if (days <= 0 || u.vipUntil == FOREVER) {
            u.vipUntil = FOREVER;
            u.vipType = "0";
        } else {
            u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + days * DAY;
            u.vipType = days <= 1 ? "8" : days <= 31 ? "1" : days <= 92 ? "2" : days <= 183 ? "3"
                    : days <= 366 ? "4" : days <= 731 ? "5" : "6";
        }
    }

    /** Gives the user cloud storage of the given size; days <= 0 means permanent. */
    public synchronized void grantStorage(String user, long bytes, int days) {
        User u = findUser(user);
        u.storageBytes = bytes;
        u.storageUntil = days <= 0 ? FOREVER : System.currentTimeMillis() + days * DAY;
    }

    /** Makes appIsRenew offer this version to clients whose versionCode is lower. */
    public synchronized void setNewerVersion(int versionCode, String versionName, String apkUrl,
                                             String renewContent, boolean force) {
        JsonObject v = new JsonObject();
        v.addProperty("apkUrl", apkUrl);
        v.addProperty("renewContent", renewContent);
        v.addProperty("versionName", versionName);
        v.addProperty("isRenew", force ? 1 : 0);
        v.addProperty("appName", "录音转文字");
        newerVersion = v;
        newerVersionCode = versionCode;
    }

    /** Sets a switch of api/switch/getSwitchValueByParam (if_need_vip, payReferer, payMethod, wxPayMethod). */
    public synchronized void setSwitch(String name, Object value) {
        switches.put(name, value);
    }

    /** The last SMS code sent to the mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> p = params(ex);
            Object body;
            synchronized (this) {
                body = route(path, p, ex);
            }
            if (body == null) {
                send(ex, 404, "application/json;charset=utf-8", "{\"code\":404,\"msg\":\"no such path\"}");
            } else if (body instanceof String) {
                send(ex, 200, "text/html;charset=utf-8", (String) body);
            } else {
                send(ex, 200, "application/json;charset=utf-8", gson.toJson((JsonElement) body));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json;charset=utf-8", "{\"code\":500,\"msg\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "api/doRegisterOnNew": return register(p, true);
            case "api/doRegister": return register(p, false);
            case "api/doLoginOnNew": return login(p, true);
            case "api/dologin": return login(p, false);
            case "api/updatePswOnNew": return updatePassword(p);
            case "api/delAccount": return deleteAccount(p);
            case "api/userIsVip": return userIsVip(p);
            case "api/appIsRenew": return appIsRenew(p);
            case "api/switch/getSwitchValueByParam": {
                JsonObject r = result(200, "成功");
                r.add("data", gson.toJsonTree(switches));
                return r;
            }
            case "api/featureUseConfig/getConfigNum": {
                JsonObject r = result(200, "成功");
                JsonObject data = new JsonObject();
                data.addProperty("configNum", 1);
                r.add("data", data);
                return r;
            }
            case "api/bsCloudFile/getUserFileList": return fileList(p);
            case "api/bsCloudFile/addCloudFile": return addFile(p);
            case "api/bsCloudFile/delCloudFile": return deleteFile(p);
            case "featureUse/getUserUseConfig": return useConfig(p);
            case "api/androidSdk/get/temporaryVoucher": return oss.issueCredentials();
            case "api/queryAdIdByPackage": {
                // No ad service here: status 0 and closeAd 1 leave every ad switched off.
                JsonObject r = result(200, "无广告");
                r.addProperty("status", 0);
                r.addProperty("closeAd", 1);
                r.addProperty("isShowSplashAd", 1);
                return r;
            }
            case "api/vip/queryActivityConfig": {
                // No running activity and no coupons.
                JsonObject r = result(200, "成功");
                r.add("couponList", new JsonArray());
                return r;
            }
            case "api/getPolicyInfo":
                // No policy pages are served here; the app then shows its bundled policy.
                return result(0, "无在线隐私政策");
            case "api/vip/getGoodsList": return goods();
            case "api/vip/createOrder": return createOrder(p, "vip", p.get("productKey"));
            case "api/cloudDrive/getPlanList": return plans();
            case "api/cloudDrive/createOrder": return createOrder(p, "cloudDrive", p.get("planId"));
            case "pay/order": return payPage(p);
            case "sms/sendcode.action": return sendSmsCode(p, ex);
            case "sns/oauth2/access_token": return wechatToken(p);
            case "sns/userinfo": return wechatUserInfo(p);
            default: return null;
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    /** A signed answer as LoginResponseInterceptor checks it: data as a string, objKey its signature. */
    private JsonObject signed(JsonObject data) {
        String s = gson.toJson(data);
        JsonObject r = result(200, "成功");
        r.addProperty("data", s);
        r.addProperty("objKey", md5(md5(md5(s + signKeys[0]) + signKeys[1]) + signKeys[2]));
        return r;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    // ---- users -------------------------------------------------------------------------------

    private User findUser(String nameOrId) {
        User u = userById(nameOrId);
        if (u != null) return u;
        for (User x : users) {
            if (x.username.equals(nameOrId)) return x;
        }
        throw new IllegalArgumentException("no user " + nameOrId);
    }

    private User userById(String id) {
        for (User x : users) {
            if (String.valueOf(x.id).equals(id)) return x;
        }
        return null;
    }

    private User user(String loginType, String username) {
        for (User x : users) {
            if (x.loginType.equals(loginType) && x.username.equals(username)) return x;
        }
        return null;
    }

    private JsonObject userJson(User u) {
        long now = System.currentTimeMillis();
        boolean vip = u.vipUntil > now;
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("userId", String.valueOf(u.id));
        o.addProperty("username", u.username);
        o.addProperty("nickName", u.nickName);
        o.addProperty("loginType", u.loginType);
        o.addProperty("isVip", vip ? 1 : 0);
        o.addProperty("vipType", vip ? u.vipType : "");
        o.addProperty("vipDay", !vip ? "" : u.vipUntil == FOREVER ? "永久"
                : String.valueOf((u.vipUntil - now + DAY - 1) / DAY));
        return o;
    }

    private JsonObject userResult(User u, boolean signedAnswer) {
        if (signedAnswer) return signed(userJson(u));
        JsonObject r = result(200, "成功");
        r.add("obj", userJson(u));
        return r;
    }

    private JsonObject register(Map<String, String> p, boolean signedAnswer) {
        String username = str(p, "username"), pwd = str(p, "pwd");
        String loginType = p.containsKey("loginType") ? str(p, "loginType") : "1";
        if (username.isEmpty() || pwd.isEmpty()) return result(0, "账号或密码不能为空");
        if (user(loginType, username) != null) return result(1, "账号已存在");
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.pwd = pwd;
        u.loginType = loginType;
        u.nickName = p.containsKey("nickName") && !str(p, "nickName").isEmpty() ? str(p, "nickName") : username;
        users.add(u);
        return userResult(u, signedAnswer);
    }

    private JsonObject login(Map<String, String> p, boolean signedAnswer) {
        String loginType = p.containsKey("loginType") ? str(p, "loginType") : "1";
        User u = user(loginType, str(p, "username"));
        if (u == null) return result(0, "账号不存在");
        if (!u.pwd.equals(str(p, "pwd"))) return result(0, "密码错误");
        return userResult(u, signedAnswer);
    }

    private JsonObject updatePassword(Map<String, String> p) {
        String loginType = p.containsKey("loginType") ? str(p, "loginType") : "1";
        User u = user(loginType, str(p, "username"));
        if (u == null) return result(0, "账号不存在");
        if (!u.pwd.equals(str(p, "pwd"))) return result(0, "原密码错误");
        if (str(p, "newPwd").isEmpty()) return result(0, "新密码不能为空");
        u.pwd = str(p, "newPwd");
        return signed(userJson(u));
    }

    private JsonObject deleteAccount(Map<String, String> p) {
        String username = str(p, "username"), pwd = str(p, "password");
        for (Iterator<User> it = users.iterator(); it.hasNext(); ) {
            User u = it.next();
            if (u.username.equals(username) && u.pwd.equals(pwd)) {
                it.remove();
                files.values().removeIf(f -> f.owner == u.id);
                return result(200, "注销成功");
            }
        }
        return result(0, "账号或密码错误");
    }

    private JsonObject userIsVip(Map<String, String> p) {
        if (str(p, "userId").isEmpty()) return result(0, "未登录");
        User u = userById(str(p, "userId"));
        if (u == null) return result(-1, "用户不存在");
        return signed(userJson(u));
    }

    private JsonObject appIsRenew(Map<String, String> p) {
        int current;
        try {
            current = Integer.parseInt(str(p, "versionCode"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        if (newerVersion == null || newerVersionCode <= current) return result(0, "已是最新版本");
        return signed(newerVersion);
    }

    // ---- cloud files -------------------------------------------------------------------------

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY_FILTER = DateTimeFormatter.ofPattern("yyyy-M-d");

    private JsonObject fileList(Map<String, String> p) {
        User u = userById(str(p, "userId"));
        if (u == null) return result(0, "用户不存在");
        int type = intParam(p, "cloudFileType", 0);
        String time = str(p, "time"), suffix = str(p, "fileSuffix").toLowerCase(Locale.ROOT);
        LocalDate day = time.isEmpty() ? null : LocalDate.parse(time, DAY_FILTER);
        List<CloudFile> found = new ArrayList<>();
        for (CloudFile f : files.values()) {
            if (f.owner != u.id) continue;
            if (type != 0 && f.cloudFileType != type && f.cloudFileTypeBefore != type) continue;
            if (day != null && !localDate(f.updateTime).equals(day)) continue;
            if (!suffix.isEmpty() && !f.fileId.toLowerCase(Locale.ROOT).endsWith("." + suffix)
                    && !f.fileName.toLowerCase(Locale.ROOT).endsWith("." + suffix)) continue;
            found.add(f);
        }
        found.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
        int pageSize = Math.max(1, intParam(p, "pageSize", 10)), page = Math.max(1, intParam(p, "page", 1));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            CloudFile f = found.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("size", f.size);
            o.addProperty("type", f.type);
            o.addProperty("fileId", f.fileId);
            o.addProperty("fileName", f.fileName);
            o.addProperty("coverFileId", f.coverFileId);
            o.addProperty("updateTime", TIME.format(Instant.ofEpochMilli(f.updateTime).atZone(ZoneId.systemDefault())));
            o.addProperty("cloudFileType", f.cloudFileType);
            o.addProperty("cloudFileTypeBefore", f.cloudFileTypeBefore);
            records.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pages", (found.size() + pageSize - 1) / pageSize);
        data.add("records", records);
        JsonObject r = result(200, "成功");
        r.add("data", data);
        return r;
    }

    private static LocalDate localDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return str(p, key).isEmpty() ? def : Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private long used(long owner) {
        long sum = 0;
        for (CloudFile f : files.values()) {
            if (f.owner == owner) sum += f.size;
        }
        return sum;
    }

    private static long quota(User u) {
        return u.storageUntil > System.currentTimeMillis() ? u.storageBytes : 0;
    }

    private JsonObject addFile(Map<String, String> p) {
        String fileId = str(p, "fileId");
        if (fileId.isEmpty()) return result(0, "fileId不能为空");
        // The owner is the userId sent; when that names no user, the first segment of the key
        // (every key the app builds starts with "<userId>/").
        User u = userById(str(p, "userId"));
        if (u == null && fileId.contains("/")) u = userById(fileId.substring(0, fileId.indexOf('/')));
        if (u == null) return result(0, "用户不存在");
        CloudFile f = files.get(fileId);
        if (f != null && f.owner != u.id) return result(0, "无权操作该文件");
        long size = p.containsKey("size") ? Long.parseLong(str(p, "size")) : f == null ? 0 : f.size;
        long after = used(u.id) - (f == null ? 0 : f.size) + size;
        if (size > (f == null ? 0 : f.size) && after > quota(u)) return result(0, "云空间不足，请购买云空间");
        if (f == null) {
            f = new CloudFile();
            f.owner = u.id;
            f.fileId = fileId;
            f.fileName = fileId.substring(fileId.lastIndexOf('/') + 1);
            files.put(fileId, f);
        }
        f.size = size;
        if (p.containsKey("fileName")) f.fileName = str(p, "fileName");
        if (p.containsKey("type")) f.type = str(p, "type");
        if (p.containsKey("coverFileId")) f.coverFileId = str(p, "coverFileId");
        if (p.containsKey("cloudFileType")) f.cloudFileType = intParam(p, "cloudFileType", 0);
        if (p.containsKey("cloudFileTypeBefore")) f.cloudFileTypeBefore = intParam(p, "cloudFileTypeBefore", 0);
        f.updateTime = System.currentTimeMillis();
        return result(200, "成功");
    }

    private JsonObject deleteFile(Map<String, String> p) {
        User u = userById(str(p, "userId"));
        CloudFile f = files.get(str(p, "fileId"));
        if (u == null || f == null || f.owner != u.id) return result(0, "文件不存在");
        files.remove(f.fileId);
        return result(200, "删除成功");
    }

    private JsonObject useConfig(Map<String, String> p) {
        User u = userById(str(p, "userId"));
        if (u == null) return result(0, "用户不存在");
        long now = System.currentTimeMillis(), have = quota(u), use = used(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("haveNumber", have);
        o.addProperty("useNumber", use);
        o.addProperty("remainCount", Math.max(0, have - use));
        o.addProperty("effectiveDays", u.storageUntil <= now ? -1 : u.storageUntil == FOREVER ? 0
                : (int) ((u.storageUntil - now + DAY - 1) / DAY));
        JsonObject r = result(200, "成功");
        r.add("object", o);
        return r;
    }

    // ---- goods, plans and orders: listed and recorded, never paid ----------------------------

    private JsonObject goods() {
        JsonArray list = new JsonArray();
        list.add(product("1", "月度会员", "18", "30", 0));
        list.add(product("4", "年度会员", "98", "198", 1));
        list.add(product("0", "永久会员", "168", "398", 0));
        JsonObject r = result(200, "成功");
        r.addProperty("isOpen", 1);
        r.add("obj", list);
        return r;
    }

    private static JsonObject product(String key, String name, String price, String original, int select) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", key);
        o.addProperty("productKey", key);
        o.addProperty("productName", name);
        o.addProperty("productPrice", price);
        o.addProperty("productOriginalPrice", original);
        o.addProperty("accName", name);
        o.addProperty("paperWork", "");
        o.addProperty("remark", "");
        o.addProperty("isSelect", select);
        o.addProperty("subPrice", 0);
        return o;
    }

    private JsonObject plans() {
        JsonArray plans = new JsonArray();
        plans.add(plan(1, "10GB/年", 10, 365, 30f, 60f));
        plans.add(plan(2, "50GB/年", 50, 365, 68f, 128f));
        JsonObject group = new JsonObject();
        group.addProperty("selIndex", 0);
        group.addProperty("type", 1);
        group.add("plans", plans);
        JsonArray data = new JsonArray();
        data.add(group);
        JsonObject r = result(200, "成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject plan(long id, String name, int gb, int days, float price, float original) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("planName", name);
        o.addProperty("storageSizeGb", gb);
        o.addProperty("durationDays", days);
        o.addProperty("currentPrice", price);
        o.addProperty("originalPrice", original);
        return o;
    }

    private JsonObject createOrder(Map<String, String> p, String kind, String item) {
        if (userById(str(p, "userId")) == null) return result(0, "用户不存在");
        if (item == null || item.isEmpty()) return result(0, "缺少商品");
        String orderNo = String.valueOf(System.currentTimeMillis()) + (100 + random.nextInt(900));
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("kind", kind);
        order.addProperty("item", item);
        order.addProperty("userId", str(p, "userId"));
        order.addProperty("payType", str(p, "payType"));
        order.addProperty("paid", false);
        orders.put(orderNo, order);
        JsonObject obj = new JsonObject();
        obj.addProperty("orderNo", orderNo);
        obj.addProperty("orderUrl", baseUrl() + "pay/order?orderNo=" + orderNo);
        JsonObject r = result(200, "成功");
        r.add("obj", obj);
        return r;
    }

    private String payPage(Map<String, String> p) {
        JsonObject order = orders.get(str(p, "orderNo"));
        return "<html><head><meta charset=\"utf-8\"></head><body><p>"
                + (order == null ? "订单不存在" : "订单 " + order.get("orderNo").getAsString() + "：本机不提供在线支付，订单未支付。")
                + "</p></body></html>";
    }

    // ---- WeChat sign-in (not rebuilt): a code stands for a WeChat user ----------------------

    private JsonObject wechatToken(Map<String, String> p) {
        String code = str(p, "code");
        if (code.isEmpty()) return wechatError(40029, "invalid code");
        // Unlike WeChat's real sns/oauth2/access_token, which also demands appid, secret and
        // grant_type and accepts each code only once, this stub ignores those parameters and takes
        // any non-empty code, any number of times. A code always maps to the same openid, but each
        // call issues a new token. The answer carries only access_token and openid, without the
        // expires_in, refresh_token and scope of the real response.
        String openid = "o" + md5("wechat " + code).substring(0, 27), token = md5(openid + random.nextLong());
        wechatTokens.put(token, openid);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", token);
        r.addProperty("openid", openid);
        return r;
    }

    private JsonObject wechatUserInfo(Map<String, String> p) {
        // WeChat's real sns/userinfo also takes an openid parameter and rejects expired tokens;
        // here the openid parameter is ignored and tokens never expire. The answer holds only
        // openid and a nickname, without the headimgurl, sex, unionid and other fields the real
        // service returns.
        String openid = wechatTokens.get(str(p, "access_token"));
        if (openid == null) return wechatError(40001, "invalid credential, access_token is invalid");
        JsonObject r = new JsonObject();
        r.addProperty("openid", openid);
        r.addProperty("nickname", "微信用户" + openid.substring(1, 5));
        return r;
    }

    private static JsonObject wechatError(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", msg);
        return r;
    }

    // ---- SMS code ----------------------------------------------------------------------------

    private JsonObject sendSmsCode(Map<String, String> p, HttpExchange ex) {
        // Only the presence of the four headers is checked. The Netease service also verifies
        // CheckSum as a SHA1 over the app secret, Nonce and CurTime, and rejects a CurTime that is
        // too old. No SMS is sent: the code is only stored for lastSmsCode and echoed in obj.
        for (String h : new String[]{"AppKey", "Nonce", "CurTime", "CheckSum"}) {
            if (ex.getRequestHeaders().getFirst(h) == null) return result(414, "缺少请求头 " + h);
        }
        String mobile = str(p, "mobile");
        if (mobile.isEmpty()) return result(414, "mobile为空");
        int len = intParam(p, "codeLen", 4);
        if (len < 4 || len > 10) len = 4;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < len; i++) code.append(random.nextInt(10));
        smsCodes.put(mobile, code.toString());
        JsonObject r = result(200, String.valueOf(random.nextInt(1000000)));
        r.addProperty("obj", code.toString());
        return r;
    }
}
