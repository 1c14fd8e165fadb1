package com.priletra.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 代替应用的接口服务器（/DrpApp/...）：JDK 自带的 HttpServer，只监听 127.0.0.1 的空闲端口。
 * 状态在内存中，启动时从同目录的 seed.json 载入，每个回答都由状态计算得出（见 ../shared/API.md）。
 */
public class ApiServer {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** 登录会话：token 对应的用户手机号与当前供应商 id（客户为 "0"） */
    private static final class Session {
        final String mobile, supid;
        Session(String mobile, String supid) { this.mobile = mobile; this.supid = supid; }
    }

    /** 一次请求：参数与会话 */
    private static final class Req {
        final Map<String, String> p;
        Session session;
        Req(Map<String, String> p) { this.p = p; }
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    }

    /** 业务失败：回答 {"rsp":"0","data":{"msg":...}} */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }

    private interface Api { JsonObject call(Req r); }

    private final JsonObject state;
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer() throws IOException {
        state = loadSeed();
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** 在 127.0.0.1 的空闲端口启动，状态取自 seed.json */
    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:端口"，应用请求 url() + "/DrpApp" + 路径 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** /Login/sendCode 最近一次给该手机号生成的 6 位验证码，没有则为 null */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    /** 提高版本信息：/Advert/update 随后回答这个 versionCode 与强制升级标志（"0"/"1"） */
    public synchronized void setUpdate(int versionCode, String forceUpgrade) {
        JsonObject u = state.getAsJsonObject("update");
        u.addProperty("versionCode", versionCode);
        u.addProperty("version", versionCode + ".0");
        u.addProperty("forceUpgrade", forceUpgrade);
    }

    /** 活的状态树（seed.json 的结构），测试可读可改 */
    public JsonObject state() {
        return state;
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        apk(state.getAsJsonObject("update").get("versionCode").getAsInt()));
                return;
            }
            if (path.startsWith("/img/")) { // 图片取自同目录的 img/（纯色占位图）
                try (InputStream in = ApiServer.class.getResourceAsStream(path.substring(1))) {
                    if (in != null) {
                        send(ex, 200, "image/png", in.readAllBytes());
                        return;
                    }
                }
            }
            Api api = path.startsWith("/DrpApp/") ? routes.get(path.substring("/DrpApp".length())) : null;
            if (api == null) {
                send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            JsonObject answer = answer(path.substring("/DrpApp".length()), api, new Req(params));
            String json = GSON.toJson(answer);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, Api api, Req r) {
        if (!signOk(r.p)) {
            return fail("签名错误");
        }
        boolean open = (path.startsWith("/Login/") && !path.equals("/Login/getNewToken")) || path.equals("/Advert/update");
        if (!open) {
            r.session = tokens.get(r.get("token"));
            if (r.session == null || user(r.session.mobile) == null) {
                JsonObject o = new JsonObject();
                o.addProperty("rsp", "2");
                return o;
            }
        }
        try {
            JsonObject data = api.call(r);
            JsonObject o = new JsonObject();
            o.addProperty("rsp", "1");
            o.add("data", data == null ? new JsonObject() : data);
            return o;
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("rsp", "0");
        o.add("data", obj("msg", msg));
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * 签名 = md5 大写(除 sign、token 外的参数按名升序 k=v&k=v + "&key=YOUR_SIGN_KEY")，值为原文（HttpUtil/CryptoUtil）。
     * getOutNewToken 先放 token 再签名，所以也接受把（收到的）token 算在内的签名。
     */
    private static boolean signOk(Map<String, String> p) {
        String sign = p.get("sign");
        if (sign == null) return false;
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        String withToken = join(sorted);
        sorted.remove("token");
        String plain = join(sorted);
        for (String base : new String[]{plain, withToken}) {
            String s = base + "&key=" + SIGN_KEY;
            if (sign.equals(md5(s, StandardCharsets.UTF_8)) || sign.equals(md5(s, Charset.defaultCharset()))) return true;
        }
        return false;
    }

    private static String join(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String md5(String s, Charset cs) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(cs))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ 状态

    private static JsonObject loadSeed() {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the classpath");
            JsonObject s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            long now = System.currentTimeMillis() / 1000;
            // 消息：ago（秒前）换成 ctime（秒，文本）；gen 按模板生成多页明细，前 ncnt 条未读
            for (JsonElement e : s.getAsJsonArray("msgs")) {
                JsonObject m = e.getAsJsonObject();
                long ctime = now - m.remove("ago").getAsLong();
                m.addProperty("ctime", String.valueOf(ctime));
                JsonArray details = m.has("details") ? m.getAsJsonArray("details") : new JsonArray();
                for (JsonElement d : details) {
                    JsonObject o = d.getAsJsonObject();
                    o.addProperty("ctime", String.valueOf(now - o.remove("ago").getAsLong()));
                    o.addProperty("rtime", "1".equals(str(o, "flag")) ? o.get("ctime").getAsString() : "");
                }
                JsonObject gen = (JsonObject) m.remove("gen");
                if (gen != null) {
                    int unread = Integer.parseInt(str(m, "ncnt"));
                    for (int i = 1; i <= gen.get("count").getAsInt(); i++) {
                        int no = gen.get("count").getAsInt() - i + 1;
                        long t = ctime - (long) (i - 1) * gen.get("every").getAsLong();
                        details.add(obj("ctime", String.valueOf(t),
                                "subject", String.format(str(gen, "subject"), no),
                                "content", String.format(str(gen, "content"), no),
                                "url", i % 3 == 0 ? "" : String.format(str(gen, "url"), no),
                                "rtime", i <= unread ? "" : String.valueOf(t + 60),
                                "flag", i <= unread ? "0" : "1"));
                    }
                }
                m.add("details", details);
            }
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String k) {
        String s = str(o, k);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** 由键值对建 JsonObject：值为 String、Number 或 JsonElement */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    private static String need(Req r, String k, String msg) {
        String v = r.get(k);
        check(!v.isEmpty(), msg);
        return v;
    }

    private static JsonArray parseArr(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("参数格式错误");
        }
    }

    private static JsonObject find(JsonArray arr, String key, String value) {
        for (JsonElement e : arr) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** 按 sortKey 降序（应用存排序时第一项的值最大），同值按 idKey 数值升序 */
    private static List<JsonObject> sorted(JsonArray arr, String sortKey, String idKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingInt((JsonObject o) -> -num(o, sortKey)).thenComparingLong(o -> id(o, idKey)));
        return list;
    }

    private static long id(JsonObject o, String idKey) {
        String s = str(o, idKey);
        return s.matches("\\d{1,18}") ? Long.parseLong(s) : 0;
    }

    private static String nextId(JsonArray arr, String idKey) {
        long max = 0;
        for (JsonElement e : arr) max = Math.max(max, id(e.getAsJsonObject(), idKey));
        return String.valueOf(max + 1);
    }

    /** 排序参数 [[id, ..., sort], ...]：先全部校验，再写入 sortKey */
    private static void applySort(JsonArray items, String idKey, String sortKey, String json, String missing) {
        List<Object[]> todo = new ArrayList<>();
        for (JsonElement e : parseArr(json)) {
            check(e.isJsonArray() && e.getAsJsonArray().size() >= 2, "参数格式错误");
            JsonArray t = e.getAsJsonArray();
            JsonObject item = find(items, idKey, t.get(0).getAsString());
            check(item != null, missing);
            todo.add(new Object[]{item, t.get(t.size() - 1).getAsInt()});
        }
        for (Object[] t : todo) {
            JsonObject item = (JsonObject) t[0];
            if (item.get(sortKey).getAsJsonPrimitive().isString()) item.addProperty(sortKey, String.valueOf(t[1]));
            else item.addProperty(sortKey, (Integer) t[1]);
        }
    }

    private JsonObject user(String mobile) {
        return find(state.getAsJsonArray("users"), "mobile", mobile);
    }

    private JsonObject user(Req r) {
        return user(r.session.mobile);
    }

    private static List<String> supids(JsonObject user) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("supids")) l.add(e.getAsString());
        return l;
    }

    private JsonObject corp(String supid) {
        JsonObject c = state.getAsJsonObject("corps").getAsJsonObject(supid);
        check(c != null, "供应商不存在");
        return c;
    }

    /** 供应商账号才能用的接口：返回当前 supid */
    private String sup(Req r) {
        check(!"0".equals(r.session.supid), "当前账号不是供应商账号");
        return r.session.supid;
    }

    private String abs(String pic) {
        return pic.startsWith("/") ? url() + pic : pic;
    }

    private JsonObject issue(JsonObject user, String supid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), new Session(str(user, "mobile"), supid));
        return obj("token", token.toString(), "supid", supid);
    }

    /**
     * The download is a zip holding just a plain-text AndroidManifest.xml with the version
     * numbers, unlike a real APK, whose manifest is compiled binary XML and which also carries
     * code and resources, so it is only good for size and version checks and cannot be installed.
     */
    private static byte[] apk(int versionCode) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("AndroidManifest.xml");
                entry.setTime(0); // 时间固定：同一版本的包总是同样的字节
                zip.putNextEntry(entry);
                zip.write(("<manifest package=\"com.priletra.priletra_android\" android:versionCode=\"" + versionCode
                        + "\" android:versionName=\"" + versionCode + ".0\"/>\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ 接口

    private void routes() {
        // 登录
        routes.put("/Login/login", r -> {
            String mobile = need(r, "mobile", "请输入手机号"), pwd = need(r, "pwd", "请输入密码");
            JsonObject u = user(mobile);
            check(u != null, "该手机号未注册");
            check(pwd.equals(str(u, "pwd")), "密码错误");
            return issue(u, supids(u).isEmpty() ? "0" : supids(u).get(0));
        });
        routes.put("/Login/sendCode", r -> {
            String mobile = need(r, "mobile", "请输入手机号");
            check(mobile.matches("1[3-9]\\d{9}"), "手机号格式有误");
            codes.put(mobile, String.format("%06d", random.nextInt(1_000_000)));
            return obj("mobile", mobile);
        });
        routes.put("/Login/checkCode", r -> {
            String mobile = need(r, "mobile", "请输入手机号"), code = need(r, "code", "请输入验证码");
            check(codes.containsKey(mobile), "请先获取验证码");
            check(codes.get(mobile).equals(code), "验证码错误");
            JsonObject u = user(mobile);
            check(u != null, "该手机号未注册");
            codes.remove(mobile);
            return issue(u, supids(u).isEmpty() ? "0" : supids(u).get(0));
        });
        routes.put("/Login/getNewToken", r -> {
            // 网页的 newToken 只带 token 请求：没有 defaultId 时为当前供应商换发 token
            String id = r.get("defaultId").isEmpty() ? r.session.supid : r.get("defaultId");
            JsonObject u = user(r);
            check(supids(u).contains(id), "无权切换到该供应商账号");
            return issue(u, id);
        });
        routes.put("/Advert/update", r -> {
            JsonObject u = state.getAsJsonObject("update");
            int vc = u.get("versionCode").getAsInt();
            return obj("versionCode", String.valueOf(vc), "version", str(u, "version"),
                    "link", url() + "/download/app.apk", "size", String.format("%.2fKB", apk(vc).length / 1024.0),
                    "utime", str(u, "utime"), "content", GSON.toJson(u.get("content")),
                    "forceUpgrade", str(u, "forceUpgrade"));
        });

        // 首页
        routes.put("/Corp/getDesk", r -> {
            String supid = sup(r);
            JsonObject desk = state.getAsJsonObject("desk");
            JsonArray banner = new JsonArray(), headIcon = new JsonArray(), sups = new JsonArray(), mlist = new JsonArray();
            for (JsonElement e : desk.getAsJsonArray("banner")) banner.add(obj("pic", abs(str(e.getAsJsonObject(), "pic"))));
            for (JsonElement e : desk.getAsJsonArray("headIcon")) {
                JsonObject h = e.getAsJsonObject();
                headIcon.add(obj("pic", abs(str(h, "pic")), "title", str(h, "title"), "uri", str(h, "uri"),
                        "cnt", str(h, "cnt"), "menuid", num(h, "menuid"), "show", num(h, "show")));
            }
            for (String id : supids(user(r))) {
                JsonObject c = corp(id);
                sups.add(obj("supid", id, "pic", abs(str(c, "pic")), "corp", str(c, "corp")));
            }
            for (JsonObject m : sorted(desk.getAsJsonArray("mlist"), "sort", "menuid")) {
                JsonArray child = new JsonArray();
                int cnt = 0;
                for (JsonObject c : sorted(m.getAsJsonArray("child"), "sort", "menuid")) {
                    child.add(obj("title", str(c, "title"), "pic", abs(str(c, "pic")), "uri", str(c, "uri"),
                            "cnt", num(c, "cnt"), "menuid", str(c, "menuid"), "show", num(c, "show")));
                    cnt += num(c, "cnt");
                }
                JsonObject head = m.getAsJsonObject("head");
                mlist.add(obj("head", obj("title", str(head, "title"), "menuid", str(head, "menuid"), "cnt", cnt), "child", child));
            }
            // 没有企业名时不给 corp（应用显示默认名）
            String corp = str(corp(supid), "corp");
            return obj("corp", corp.isEmpty() ? JsonNull.INSTANCE : corp, "banner", banner, "headIcon", headIcon, "sups", sups, "mlist", mlist);
        });
        routes.put("/Corp/medit", r -> {
            sup(r);
            JsonArray mods = state.getAsJsonObject("desk").getAsJsonArray("mlist");
            List<Object[]> todo = new ArrayList<>();
            for (JsonElement e : parseArr(need(r, "mlist", "参数格式错误"))) {
                check(e.isJsonArray() && e.getAsJsonArray().size() == 3, "参数格式错误");
                JsonArray t = e.getAsJsonArray();
                String id = t.get(0).getAsString();
                JsonObject target = null;
                for (JsonElement me : mods) {
                    JsonObject m = me.getAsJsonObject();
                    if (str(m.getAsJsonObject("head"), "menuid").equals(id)) target = m;
                    JsonObject c = find(m.getAsJsonArray("child"), "menuid", id);
                    if (c != null) target = c;
                }
                check(target != null, "菜单不存在");
                check(t.get(1).getAsInt() == 0 || t.get(1).getAsInt() == 1, "参数格式错误");
                todo.add(new Object[]{target, t.get(1).getAsInt(), t.get(2).getAsInt()});
            }
            for (Object[] t : todo) {
                ((JsonObject) t[0]).addProperty("show", (Integer) t[1]);
                ((JsonObject) t[0]).addProperty("sort", (Integer) t[2]);
            }
            return null;
        });
        routes.put("/Corp/headCnt", r -> {
            sup(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonObject("desk").getAsJsonArray("headIcon")) {
                JsonObject h = e.getAsJsonObject();
                list.add(obj("menuid", num(h, "menuid"), "cnt", str(h, "cnt")));
            }
            return obj("headIcon", list, "mcnt", String.valueOf(unread()));
        });

        // 消息
        routes.put("/Msg/msgList", r -> {
            JsonArray mlist = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("msgs")) {
                JsonObject m = e.getAsJsonObject();
                mlist.add(obj("cate", str(m, "cate"), "name", str(m, "name"), "content", str(m, "content"),
                        "ctime", str(m, "ctime"), "ncnt", str(m, "ncnt")));
            }
            return obj("mcnt", String.valueOf(unread()), "mlist", mlist);
        });
        routes.put("/Msg/getMsgCnt", r -> obj("cnt", String.valueOf(unread())));
        routes.put("/Msg/readMsgCate", r -> {
            JsonObject m = msgCate(need(r, "cate", "缺少消息分类"));
            m.addProperty("ncnt", "0");
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            for (JsonElement e : m.getAsJsonArray("details")) {
                JsonObject d = e.getAsJsonObject();
                if (!"1".equals(str(d, "flag"))) {
                    d.addProperty("flag", "1");
                    d.addProperty("rtime", now);
                }
            }
            return null;
        });
        routes.put("/Msg/delMsgCate", r -> {
            state.getAsJsonArray("msgs").remove(msgCate(need(r, "cate", "缺少消息分类")));
            return null;
        });
        routes.put("/Msg/msgDetail", r -> {
            JsonArray details = msgCate(need(r, "cateid", "缺少消息分类")).getAsJsonArray("details");
            int limit = r.get("limit").matches("\\d+") ? Integer.parseInt(r.get("limit")) : 20;
            int pagi = r.get("pagi").matches("\\d+") ? Integer.parseInt(r.get("pagi")) : 1;
            if (limit <= 0) limit = 20;
            if (pagi < 1) pagi = 1;
            JsonArray mlist = new JsonArray();
            for (int i = (pagi - 1) * limit; i < Math.min(details.size(), (long) pagi * limit); i++) {
                JsonObject d = details.get(i).getAsJsonObject();
                mlist.add(obj("ctime", str(d, "ctime"), "subject", str(d, "subject"), "content", str(d, "content"),
                        "url", str(d, "url"), "rtime", str(d, "rtime"), "flag", str(d, "flag")));
            }
            return obj("mlist", mlist);
        });

        // 用户与分享
        routes.put("/User/userInfo", r -> {
            JsonObject u = user(r);
            return obj("mobile", str(u, "mobile"), "name", str(u, "name"), "headimgurl", abs(str(u, "headimgurl")),
                    "cnt", String.valueOf(supids(u).size()));
        });
        routes.put("/User/getCustomer", r -> {
            List<String> mobiles = new ArrayList<>();
            for (JsonElement e : corp(sup(r)).getAsJsonArray("customers")) mobiles.add(e.getAsString());
            return obj("mobiles", String.join(",", mobiles));
        });
        routes.put("/Share/shareSup", r -> {
            String supid = sup(r);
            JsonObject c = corp(supid);
            return obj("title", str(c, "corp"), "des", str(c, "corp") + "邀请您在线订货，随时查看商品与价格",
                    "url", url() + "/DrpApp/Share/sup?supid=" + supid, "pic", abs(str(c, "pic")));
        });
        routes.put("/Share/shareWx", r -> {
            String supid = sup(r), ctype = need(r, "ctype", "缺少分享类型"), ext = r.get("extparam");
            JsonObject c = corp(supid);
            return obj("title", str(c, "corp") + ("goods".equals(ctype) ? "的商品" : "向您推荐"),
                    "des", "来自" + str(c, "corp") + "的分享",
                    "url", url() + "/DrpApp/Share/wx?supid=" + supid + "&ctype=" + URLEncoder.encode(ctype, StandardCharsets.UTF_8)
                            + "&extparam=" + URLEncoder.encode(ext, StandardCharsets.UTF_8),
                    "pic", abs(str(c, "pic")));
        });
        routes.put("/Share/inviteSup", r -> {
            JsonObject u = user(r);
            return obj("title", "邀请您成为示例订货的供应商", "des", str(u, "name") + "邀请您入驻示例订货，免费开店",
                    "url", url() + "/DrpApp/Register/regi?inviter=" + str(u, "mobile"), "pic", url() + "/img/invite.png");
        });

        // 品类
        routes.put("/Cate/cateList", r -> {
            sup(r);
            String level = need(r, "level", "缺少品类级别"), pid = r.get("pid");
            JsonArray cates = state.getAsJsonArray("cates"), list = new JsonArray();
            for (JsonObject c : sorted(cates, "sort", "cateid")) {
                if (!str(c, "level").equals(level) || (!pid.isEmpty() && !str(c, "pid").equals(pid))) continue;
                int cnt = 0;
                for (JsonElement e : cates) if (str(e.getAsJsonObject(), "pid").equals(str(c, "cateid"))) cnt++;
                list.add(obj("cateid", str(c, "cateid"), "name", str(c, "name"), "cnt", String.valueOf(cnt),
                        "pic", "", "level", str(c, "level"), "pid", str(c, "pid")));
            }
            return obj("cateList", list);
        });
        routes.put("/Cate/addCate", r -> {
            sup(r);
            String level = need(r, "level", "缺少品类级别"), pid = r.get("pid").isEmpty() ? "0" : r.get("pid");
            String name = need(r, "name", "请输入品类名称");
            JsonArray cates = state.getAsJsonArray("cates");
            check(level.matches("[1-4]"), "品类级别有误");
            if (level.equals("1")) {
                check(pid.equals("0"), "上级品类不存在");
            } else {
                JsonObject parent = find(cates, "cateid", pid);
                check(parent != null && num(parent, "level") == Integer.parseInt(level) - 1, "上级品类不存在");
            }
            for (JsonElement e : cates) {
                JsonObject c = e.getAsJsonObject();
                check(!(str(c, "pid").equals(pid) && str(c, "name").equals(name)), "品类名称已存在");
            }
            String id = nextId(cates, "cateid");
            cates.add(obj("cateid", id, "name", name, "level", level, "pid", pid, "sort", 0));
            return obj("cateid", id);
        });
        routes.put("/Cate/editCate", r -> {
            sup(r);
            String name = need(r, "name", "请输入品类名称");
            JsonObject c = find(state.getAsJsonArray("cates"), "cateid", need(r, "id", "品类不存在"));
            check(c != null, "品类不存在");
            c.addProperty("name", name);
            return null;
        });
        routes.put("/Cate/delCate", r -> {
            sup(r);
            JsonArray cates = state.getAsJsonArray("cates");
            JsonObject c = find(cates, "cateid", need(r, "id", "品类不存在"));
            check(c != null, "品类不存在");
            check(find(cates, "pid", str(c, "cateid")) == null, "该品类下还有子品类，不能删除");
            cates.remove(c);
            return null;
        });
        routes.put("/Cate/sortCate", r -> {
            sup(r);
            applySort(state.getAsJsonArray("cates"), "cateid", "sort", need(r, "id", "参数格式错误"), "品类不存在");
            return null;
        });

        // 银行卡（线下收款）
        routes.put("/BankCard/bankList", r -> {
            sup(r);
            JsonArray list = new JsonArray();
            for (JsonObject b : sorted(state.getAsJsonArray("banks"), "sort_num", "id")) list.add(b.deepCopy());
            return obj("bankList", list);
        });
        routes.put("/BankCard/addBank", r -> {
            String supid = sup(r);
            String owner = need(r, "name", "请填写持卡人"), bank = need(r, "bank", "请填写开户银行");
            String cardno = need(r, "cardno", "请填写银行卡号").replace(" ", "");
            check(cardno.matches("\\d{12,19}"), "银行卡号格式有误");
            JsonArray banks = state.getAsJsonArray("banks");
            check(find(banks, "cardno", cardno) == null, "该银行卡已添加");
            int top = 0;
            for (JsonElement e : banks) top = Math.max(top, num(e.getAsJsonObject(), "sort_num"));
            String id = nextId(banks, "id");
            // 应用在列表顶部以 state "0"（作废）显示新卡，这里保持一致
            banks.add(obj("id", id, "bank", bank, "owner", owner, "cardno", cardno, "state", "0",
                    "ctime", String.valueOf(System.currentTimeMillis() / 1000), "supid", supid, "staffid", "1",
                    "sort_num", String.valueOf(top + 1)));
            return obj("id", id);
        });
        routes.put("/BankCard/switchAj", r -> {
            sup(r);
            JsonObject b = find(state.getAsJsonArray("banks"), "id", need(r, "id", "银行卡不存在"));
            check(b != null, "银行卡不存在");
            String st = need(r, "state", "参数格式错误");
            check(st.equals("0") || st.equals("1"), "参数格式错误");
            b.addProperty("state", st);
            return null;
        });
        routes.put("/BankCard/sortBank", r -> {
            sup(r);
            applySort(state.getAsJsonArray("banks"), "id", "sort_num", need(r, "bankArr", "参数格式错误"), "银行卡不存在");
            return null;
        });
        routes.put("/BankCard/wxBrief", r -> {
            sup(r);
            return state.getAsJsonObject("wxBrief").deepCopy();
        });

        // 计量单位与品牌
        named("/Bunit/bunitList", "/Bunit/addBunit", null, "/Bunit/delBunit", "/Bunit/sortBunit",
                "bunits", "bunits", "bunitArr", "单位");
        named("/Brand/brandList", "/Brand/addBrand", "/Brand/editBrand", "/Brand/delBrand", "/Brand/sortBrand",
                "brands", "blist", "brandArr", "品牌");
    }

    /** 单位、品牌这类 [{id,name,sort}] 列表的增删改排 */
    private void named(String list, String add, String edit, String del, String sort,
                       String key, String outKey, String arrParam, String label) {
        routes.put(list, r -> {
            sup(r);
            JsonArray out = new JsonArray();
            for (JsonObject o : sorted(state.getAsJsonArray(key), "sort", "id")) out.add(obj("id", str(o, "id"), "name", str(o, "name")));
            return obj(outKey, out);
        });
        routes.put(add, r -> {
            sup(r);
            String name = need(r, "name", "请输入" + label + "名称");
            JsonArray arr = state.getAsJsonArray(key);
            check(find(arr, "name", name) == null, label + "名称已存在");
            String id = nextId(arr, "id");
            arr.add(obj("id", id, "name", name, "sort", 0));
            return obj("id", id);
        });
        if (edit != null) routes.put(edit, r -> {
            sup(r);
            String name = need(r, "name", "请输入" + label + "名称");
            JsonObject o = find(state.getAsJsonArray(key), "id", need(r, "id", label + "不存在"));
            check(o != null, label + "不存在");
            JsonObject same = find(state.getAsJsonArray(key), "name", name);
            check(same == null || same == o, label + "名称已存在");
            o.addProperty("name", name);
            return null;
        });
        routes.put(del, r -> {
            sup(r);
            JsonObject o = find(state.getAsJsonArray(key), "id", need(r, "id", label + "不存在"));
            check(o != null, label + "不存在");
            state.getAsJsonArray(key).remove(o);
            return null;
        });
        routes.put(sort, r -> {
            sup(r);
            applySort(state.getAsJsonArray(key), "id", "sort", need(r, arrParam, "参数格式错误"), label + "不存在");
            return null;
        });
    }

    private JsonObject msgCate(String cate) {
        JsonObject m = find(state.getAsJsonArray("msgs"), "cate", cate);
        check(m != null, "消息分类不存在");
        return m;
    }

    private int unread() {
        int n = 0;
        for (JsonElement e : state.getAsJsonArray("msgs")) n += num(e.getAsJsonObject(), "ncnt");
        return n;
    }
}
