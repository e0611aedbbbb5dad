// 替身后端：代替 App 的 HTTP 后端（真实后端无法获得），供开发与测试使用。
// Stand-in for the app's HTTP backend, made for development and tests. JDK 17 only, no dependencies.
// 运行 / run:  java stubs/server/BiekeServer.java [port] [version] [apk file]
//   port 默认 8080；version 默认 "1.0"（App 的 versionName）；apk file 为 download/bieke.apk 的内容（缺省则 404）。
// 只监听 127.0.0.1；所有接口在 /bieke1/ 下（带或不带结尾斜杠），GET 或 UTF-8 表单 POST；状态只在内存中。
// 其他路径：/bieke1/img/<bid>.png（纯色 PNG）、/bieke1/blog/<bid>.html（文章）、/bieke1/download/bieke.apk。

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

public class BiekeServer {
    // ---------- 内存中的状态 ----------
    static class User { int uid, gold, luck; String name, password, rgdate; }
    static class SignRec { int uid, gold, info, nobreak; LocalDate date; }
    static class POrder { int poid, uid, price, pocount; String pname, date; }
    static class COrder { int coid, uid, coprice, cdays, valid; String cname; LocalDate bdate, edate; }
    record Prize(int pid, String pname, String pinfo, int pprice) {}
    record Challenge(int cid, String cname, int cdays, int cprice, String cinfo) {}

    static final List<User> users = new ArrayList<>();
    static final Map<String, User> sessions = new HashMap<>();
    static final List<SignRec> signs = new ArrayList<>();
    static final List<POrder> porders = new ArrayList<>();
    static final List<COrder> corders = new ArrayList<>();
    static final List<String> feedback = new ArrayList<>();
    static int nextPoid = 1, nextCoid = 1;

    static final List<Prize> PRIZES = List.of(
            new Prize(1, "自律贴纸", "一张提醒自己坚持的小贴纸", 5),
            new Prize(2, "早起闹钟", "每天准时叫你起床", 10),
            new Prize(3, "运动手环", "记录每天的步数与睡眠", 40),
            new Prize(4, "读书笔记本", "把分心的时间留给阅读", 8),
            new Prize(5, "绿植盆栽", "放在桌上，换个心情", 15),
            new Prize(6, "保温水杯", "多喝水，少喝含糖饮料", 20),
            new Prize(7, "跳绳", "每天十分钟，精神满满", 12),
            new Prize(8, "专注计时器", "番茄钟，帮你远离手机", 25));
    static final List<Challenge> CHALLENGES = List.of(
            new Challenge(1, "一日体验", 1, 5, "坚持一天不破戒，完成后返还双倍滑稽币"),
            new Challenge(2, "七日挑战", 7, 20, "连续七天不破戒，完成后返还双倍滑稽币"),
            new Challenge(3, "三十日挑战", 30, 60, "连续三十天不破戒，完成后返还双倍滑稽币"));
    static final String[] HABITS = {"熬夜", "刷手机", "拖延", "吸烟", "喝含糖饮料", "暴饮暴食",
            "久坐不动", "咬指甲", "冲动消费", "沉迷游戏", "说脏话", "赖床"};
    static final String[] TITLES = {"戒掉%s的第一步", "我是怎样告别%s的", "%s：一个值得放下的习惯",
            "三十天不%s的记录", "关于%s，你需要知道的事", "从今天起，不再%s"};

    static String version = "1.0";
    static Path apkFile;
    static int port = 8080;
    static final Map<Integer, byte[]> imageCache = new HashMap<>();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        if (args.length > 0) port = Integer.parseInt(args[0]);
        if (args.length > 1) version = args[1];
        if (args.length > 2) apkFile = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BiekeServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("BiekeServer listening on http://127.0.0.1:" + port + "/bieke1/ (version " + version + ")");
    }

    // ---------- 请求分发 ----------
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            System.out.println(ex.getRequestMethod() + " " + path + " " + p);
            if (!path.startsWith("/bieke1/")) { notFound(ex); return; }
            String name = path.substring("/bieke1/".length());
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
            if (name.startsWith("img/") && name.endsWith(".png")) { image(ex, name); return; }
            if (name.startsWith("blog/") && name.endsWith(".html")) { article(ex, name); return; }
            if (name.equals("download/bieke.apk")) { download(ex); return; }
            Map<String, Object> r;
            synchronized (BiekeServer.class) { r = api(name, p, ex); }
            if (r == null) { notFound(ex); return; }
            send(ex, 200, "application/json; charset=utf-8", bytes(json(r)));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes("server error"));
        } finally {
            ex.close();
        }
    }

    static final Set<String> NEED_SESSION = Set.of("getGold.php", "getLuck.php", "checkSign.php", "Sign.php",
            "getSignlist.php", "getPOrderlist.php", "getCOrderlist.php", "BuyPrize.php", "BuyCha.php", "finishCha.php");

    static Map<String, Object> api(String name, Map<String, String> p, HttpExchange ex) {
        User u = null;
        if (NEED_SESSION.contains(name)) {
            u = sessions.get(p.getOrDefault("session", ""));
            if (u == null) return fail("Invalid session");
        }
        LocalDate today = LocalDate.now();
        switch (name) {
            case "Register.php": {
                String n = p.getOrDefault("username", "").trim(), pw = p.getOrDefault("password", "");
                if (n.isEmpty() || pw.isEmpty()) return fail("用户名或密码不能为空");
                if (findUser(n) != null) return fail("用户名已存在");
                User nu = new User();
                nu.uid = users.size() + 1; nu.name = n; nu.password = pw; nu.rgdate = today.toString();
                users.add(nu);
                return ok(null);
            }
            case "Login.php": {
                User f = findUser(p.getOrDefault("username", "").trim());
                if (f == null || !f.password.equals(p.getOrDefault("password", ""))) return fail("用户名或密码错误");
                String token = UUID.randomUUID().toString();
                sessions.put(token, f);
                Map<String, Object> r = ok(null);
                r.put("data", map("uid", f.uid, "name", f.name, "gold", f.gold, "luck", f.luck, "rgdate", f.rgdate));
                r.put("session", token);
                return r;
            }
            case "getGold.php": return ok(String.valueOf(u.gold));
            case "getLuck.php": return ok(String.valueOf(u.luck));
            case "checkSign.php": {
                SignRec s = signOn(u.uid, today);
                return s == null ? ok(null) : fail(s.nobreak == 1 ? "1" : "0");
            }
            case "Sign.php": {
                Integer info = num(p.get("info")), score = num(p.get("score")), nobreak = num(p.get("nobreak"));
                if (info == null || score == null || score < 0 || nobreak == null || (nobreak != 0 && nobreak != 1))
                    return fail("参数错误");
                if (signOn(u.uid, today) != null) return fail("今天已经签到过了");
                SignRec s = new SignRec();
                s.uid = u.uid; s.date = today; s.gold = score; s.info = info; s.nobreak = nobreak;
                signs.add(s);
                u.gold += score;
                if (nobreak == 1) u.luck++;
                for (COrder c : corders) {
                    if (c.uid != u.uid || (c.valid != 0 && c.valid != 1)) continue;
                    if (nobreak == 0) c.valid = -1;
                    else progress(c);
                }
                return ok(null);
            }
            case "getSignlist.php": {
                List<Object> l = new ArrayList<>();
                for (int i = signs.size() - 1; i >= 0; i--) {
                    SignRec s = signs.get(i);
                    if (s.uid == u.uid) l.add(map("date", s.date.toString(), "gold", s.gold, "info", s.info, "nobreak", s.nobreak));
                }
                return list(l);
            }
            case "getPOrderlist.php": {
                List<Object> l = new ArrayList<>();
                for (int i = porders.size() - 1; i >= 0; i--) {
                    POrder o = porders.get(i);
                    if (o.uid == u.uid) l.add(map("poid", o.poid, "pname", o.pname, "price", o.price, "date", o.date, "pocount", o.pocount));
                }
                return list(l);
            }
            case "getCOrderlist.php": {
                List<Object> l = new ArrayList<>();
                for (int i = corders.size() - 1; i >= 0; i--) {
                    COrder o = corders.get(i);
                    if (o.uid == u.uid) l.add(map("coid", o.coid, "cname", o.cname, "coprice", o.coprice,
                            "bdate", o.bdate.toString(), "edate", o.edate.toString(), "valid", o.valid));
                }
                return list(l);
            }
            case "getAllBlogs.php": {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null || host.isBlank()) host = "127.0.0.1:" + port;
                List<Object> l = new ArrayList<>();
                for (int bid = 1; bid <= HABITS.length; bid++)
                    l.add(map("bid", bid, "title", blogTitle(bid), "image", "img/" + bid + ".png",
                            "address", "http://" + host + "/bieke1/blog/" + bid + ".html",
                            "time", today.minusDays(bid - 1).toString()));
                return list(l);
            }
            case "getAllPrize.php": {
                List<Object> l = new ArrayList<>();
                for (Prize z : PRIZES) l.add(map("pid", z.pid(), "pname", z.pname(), "pinfo", z.pinfo(), "pprice", z.pprice()));
                return list(l);
            }
            case "getAllChallenge.php": {
                List<Object> l = new ArrayList<>();
                for (Challenge c : CHALLENGES)
                    l.add(map("cid", c.cid(), "cname", c.cname(), "cdays", c.cdays(), "cprice", c.cprice(), "cinfo", c.cinfo()));
                return list(l);
            }
            case "BuyPrize.php": {
                Integer pid = num(p.get("pid")), count = num(p.get("count"));
                Prize z = pid == null ? null : PRIZES.stream().filter(x -> x.pid() == pid).findFirst().orElse(null);
                if (z == null) return fail("宝物不存在");
                if (count == null || count < 1) return fail("数量错误");
                long cost = (long) z.pprice() * count;
                if (u.gold < cost) return fail("lack gold");
                u.gold -= (int) cost;
                POrder o = new POrder();
                o.poid = nextPoid++; o.uid = u.uid; o.pname = z.pname(); o.price = (int) cost;
                o.date = today.toString(); o.pocount = count;
                porders.add(o);
                return ok(null);
            }
            case "BuyCha.php": {
                Integer cid = num(p.get("cid"));
                Challenge c = cid == null ? null : CHALLENGES.stream().filter(x -> x.cid() == cid).findFirst().orElse(null);
                if (c == null) return fail("挑战不存在");
                final User fu = u;
                if (corders.stream().anyMatch(o -> o.uid == fu.uid && (o.valid == 0 || o.valid == 1))) return fail("repeat purchase");
                if (u.gold < c.cprice()) return fail("lack gold");
                u.gold -= c.cprice();
                COrder o = new COrder();
                o.coid = nextCoid++; o.uid = u.uid; o.cname = c.cname(); o.coprice = c.cprice(); o.cdays = c.cdays();
                o.bdate = today; o.edate = today.plusDays(c.cdays() - 1); o.valid = 0;
                corders.add(o);
                // 今天已有的不破戒签到也算在挑战之内：一天的挑战当天即可完成
                progress(o);
                return ok(null);
            }
            case "finishCha.php": {
                Integer coid = num(p.get("coid"));
                final User fu = u;
                COrder o = corders.stream().filter(x -> coid != null && x.coid == coid && x.uid == fu.uid).findFirst().orElse(null);
                if (o == null) return fail("订单不存在");
                if (o.valid != 2) return fail(o.valid == -2 ? "奖励已领取" : "挑战尚未完成");
                u.gold += 2 * o.coprice;
                o.valid = -2;
                return ok(null);
            }
            case "getRank.php": {
                String kind = p.getOrDefault("kind", "");
                ToIntFunction<User> key;
                switch (kind) {
                    case "gold": key = x -> x.gold; break;
                    case "luck": key = x -> x.luck; break;
                    case "break": key = x -> breakDays(x.uid, today); break;
                    default: return fail("未知的排名类型");
                }
                if (users.isEmpty()) return fail("暂无记录");
                List<User> sorted = new ArrayList<>(users);
                sorted.sort(Comparator.comparingInt(key).reversed());   // 稳定排序：同分按注册先后
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < sorted.size(); i++) {
                    User x = sorted.get(i);
                    l.add(map("rank", i + 1, "name", x.name, "gold", x.gold, "luck", x.luck,
                            "rgdate", x.rgdate, "breakday", breakDays(x.uid, today)));
                }
                return list(l);
            }
            case "getNewVersion.php": {
                Map<String, Object> r = ok(null);
                r.put("data", map("version", version, "url", "download/bieke.apk"));
                return r;
            }
            case "Request.php": {
                String text = p.getOrDefault("request", "").trim();
                if (text.isEmpty()) return fail("反馈内容不能为空");
                feedback.add(text);
                System.out.println("  feedback #" + feedback.size() + ": " + text);
                return ok(null);
            }
            default: return null;
        }
    }

    // ---------- 业务辅助 ----------
    static User findUser(String name) {
        for (User x : users) if (x.name.equals(name)) return x;
        return null;
    }

    static SignRec signOn(int uid, LocalDate d) {
        for (SignRec s : signs) if (s.uid == uid && s.date.equals(d)) return s;
        return null;
    }

    // 挑战开始以来不破戒的签到天数：有则进行中（1），够天数则已完成（2）
    static void progress(COrder c) {
        long done = signs.stream().filter(x -> x.uid == c.uid && x.nobreak == 1 && !x.date.isBefore(c.bdate)).count();
        if (done > 0) c.valid = done >= c.cdays ? 2 : 1;
    }

    // 从最近一次签到（今天或昨天）往回数，连续且 nobreak 为 1 的天数
    static int breakDays(int uid, LocalDate today) {
        LocalDate d = signOn(uid, today) != null ? today : today.minusDays(1);
        int n = 0;
        for (SignRec s; (s = signOn(uid, d)) != null && s.nobreak == 1; d = d.minusDays(1)) n++;
        return n;
    }

    static Integer num(String s) {
        try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    // ---------- 文章与图片 ----------
    static int blogId(String name, String prefix, String suffix) {
        Integer bid = num(name.substring(prefix.length(), name.length() - suffix.length()));
        return bid != null && bid >= 1 && bid <= HABITS.length ? bid : -1;
    }

    static String blogTitle(int bid) {
        return String.format(TITLES[(bid - 1) % TITLES.length], HABITS[bid - 1]);
    }

    static void article(HttpExchange ex, String name) throws IOException {
        int bid = blogId(name, "blog/", ".html");
        if (bid < 0) { notFound(ex); return; }
        String h = HABITS[bid - 1], next = HABITS[bid % HABITS.length];
        String[] paras = {
                "很多人都想改掉" + h + "的习惯，却总在第三天放弃。其实改变不靠一时的决心，而靠每天一点点的坚持。",
                "第一步，记下每一次想要" + h + "的时刻：是什么时间、在什么地方、当时的心情如何。看清诱因，才能避开它。",
                "第二步，给自己准备一个替代动作。想" + h + "的时候，去倒一杯水、做十个深蹲，或者出门走五分钟。",
                "第三步，每天签到，记录今天有没有破戒。连续的天数会给你信心，偶尔失败也没关系，重新开始就好。",
                "坚持" + (7 * bid) + "天之后，你会发现自己已经不太想" + h + "了。下一篇我们聊聊如何戒掉" + next + "。"};
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(html(blogTitle(bid))).append("</title></head>\n<body><h2>").append(html(blogTitle(bid)))
                .append("</h2>\n<p><small>").append(LocalDate.now().minusDays(bid - 1)).append("</small></p>\n");
        for (String s : paras) b.append("<p>").append(html(s)).append("</p>\n");
        b.append("</body></html>\n");
        send(ex, 200, "text/html; charset=utf-8", bytes(b.toString()));
    }

    static void image(HttpExchange ex, String name) throws IOException {
        int bid = blogId(name, "img/", ".png");
        if (bid < 0) { notFound(ex); return; }
        byte[] png;
        synchronized (imageCache) {
            png = imageCache.get(bid);
            if (png == null) {
                BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((bid - 1) / (float) HABITS.length, 0.55f, 0.85f);
                for (int y = 0; y < img.getHeight(); y++)
                    for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                imageCache.put(bid, png);
            }
        }
        send(ex, 200, "image/png", png);
    }

    static void download(HttpExchange ex) throws IOException {
        if (apkFile == null || !Files.isRegularFile(apkFile)) { send(ex, 404, "text/plain; charset=utf-8", bytes("no apk")); return; }
        send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apkFile));
    }

    // ---------- HTTP / 表单 / JSON ----------
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);   // 非法的 % 编码：原样保留
            }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg) {
        Map<String, Object> m = map("succ", "1");
        if (msg != null) m.put("msg", msg);
        return m;
    }

    static Map<String, Object> fail(String msg) { return map("succ", "0", "msg", msg); }

    static Map<String, Object> list(List<Object> items) {
        if (items.isEmpty()) return fail("暂无记录");
        Map<String, Object> m = ok(null);
        m.put("mDatas", items);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(String.valueOf(k)) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            switch (ch) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') b.append(String.format("\\u%04x", (int) ch));
                    else b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
