/*
 * Stand-in for the EasyCheck backend, which is not available: every endpoint that api/ApiService.java
 * names, served as POST <base><path> (form-encoded or multipart), answering the envelope
 * {"code","msg","data"} (code 1 = success, HTTP 200, data null on failure), plus the pages it links
 * (reports, articles, invitations, uploads, images). State is kept in memory, seeded at start from
 * stubs/server/seed.json (relative to the working directory, the project folder). The caller's identity
 * is the "u_id" parameter. Billing and sign-in stay plain: payBalance only records a pending payment,
 * which becomes paid when a test calls confirmPayment; loginTokenVerify accepts no token; WeChat/QQ
 * logins are found or created by openid. imageVin reads the photo with Debian's tesseract command.
 */
package com.prirerex.easycheck.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class StubServer {
    public static final String SEED = "stubs/server/seed.json";
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            SN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}"), PHONE = Pattern.compile("1\\d{10}"),
            PASSWORD = Pattern.compile("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}");

    static final class User {
        int id;
        String phone, password, payPassword, nickname, portrait = "static/portrait.png", wx, qq;
        BigDecimal wallet = BigDecimal.ZERO, saved = BigDecimal.ZERO;
        LocalDate memberUntil;
    }

    static final class Order {
        int id, uid, type, brandId, carType = 1, status2 = 1, isLook, autoHomeId, city, provinceId, coupon;
        String orderNum, vin, engine, numberplate, regDate, miles, carName = "", carBrand = "", registrationId,
                image = "", createTime;
        BigDecimal paid = BigDecimal.ZERO, saved = BigDecimal.ZERO;
    }

    static final class Coupon {
        int id, uid, type;
        String discount;
        LocalDateTime end;
        boolean used;
    }

    static final class Payment {
        String sn;
        int uid, payType, packageId;
        BigDecimal amount;
        boolean paid;
    }

    record Row(int uid, Map<String, Object> data) {}

    record Part(String name, String filename, byte[] data) {}

    record Reply(String msg, Object data) {}

    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private String base;
    private boolean verbose;
    private JsonObject seed, config;
    private int seq;
    private final List<User> users = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Row> ledger = new ArrayList<>(), messages = new ArrayList<>(), feedback = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, LocalDateTime> codeExpiry = new HashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    // ---------------------------------------------------------------- Java API for tests

    /** Starts on 127.0.0.1:port (0: any free port) with state read from {@link #SEED}. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        try (Reader r = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            s.seed = s.gson.fromJson(r, JsonObject.class);
        }
        s.config = s.seed.getAsJsonObject("config");
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        s.loadUsers();
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the app is pointed at (system property easycheck.baseUrl), ending in "/". */
    public String baseUrl() {
        return base;
    }

    /** The SMS code last "sent" to this phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** The order_sn of the user's latest pending (unpaid) top-up or membership payment, or null. */
    public synchronized String pendingPayment(String phone) {
        User u = byPhone(phone);
        for (int i = payments.size() - 1; i >= 0 && u != null; i--)
            if (payments.get(i).uid == u.id && !payments.get(i).paid) return payments.get(i).sn;
        return null;
    }

    /** Marks a pending payment paid: the wallet is credited and a package's membership extended. */
    public synchronized boolean confirmPayment(String orderSn) {
        Payment pay = payments.stream().filter(x -> x.sn.equals(orderSn) && !x.paid).findFirst().orElse(null);
        if (pay == null) return false;
        pay.paid = true;
        User u = userById(pay.uid);
        u.wallet = u.wallet.add(pay.amount);
        JsonObject pkg = pay.packageId == 0 ? null : find(seed.getAsJsonArray("packages"), "id", pay.packageId);
        if (pkg != null && pkg.get("member_day").getAsInt() > 0) {
            LocalDate from = member(u) ? u.memberUntil : LocalDate.now();
            u.memberUntil = from.plusMonths(pkg.get("member_day").getAsInt());
        }
        String what = pkg == null ? "充值" : pkg.get("title").getAsString();
        ledger.add(new Row(u.id, map("description", what, "type", 2, "money", money(pay.amount), "create_time", now())));
        post(u.id, "充值成功", "您已成功" + (pkg == null ? "充值" + money(pay.amount) + "元" : "购买" + what), 0, 0, "", "");
        return true;
    }

    /** The report of a paid order failed: order status2 3, wallet refunded, coupon returned. */
    public synchronized boolean refundOrder(String orderNum) {
        Order o = orders.stream().filter(x -> x.orderNum.equals(orderNum)).findFirst().orElse(null);
        if (o == null || (o.status2 != 2 && o.status2 != 4)) return false;
        User u = userById(o.uid);
        o.status2 = 3;
        u.wallet = u.wallet.add(o.paid);
        u.saved = u.saved.subtract(o.saved);
        ledger.add(new Row(u.id, map("description", "订单退款", "type", 2, "money", money(o.paid), "create_time", now())));
        coupons.stream().filter(c -> c.id == o.coupon).forEach(c -> c.used = false);
        post(u.id, "查询失败", "您的" + typeName(o.type) + "查询未能完成，费用已退回余额", o.type, o.id, o.carName, "");
        return true;
    }

    public synchronized void setBalance(String phone, String amount) {
        byPhone(phone).wallet = new BigDecimal(amount);
    }

    /** Gives the user a coupon (coupon_type 1 维保, 2 碰撞, 3 车型; discount "0" free, else 折); days < 0: expired. */
    public synchronized int addCoupon(String phone, int couponType, String discount, int validDays) {
        return addCoupon(byPhone(phone).id, couponType, discount, validDays).id;
    }

    public synchronized void setVersion(int code, String name, boolean must) {
        JsonObject v = config.getAsJsonObject("version");
        v.addProperty("code", code);
        v.addProperty("name", name);
        v.addProperty("must", must ? 1 : 0);
    }

    /** Publishes an article (HTML body) in the category, older than the seeded ones; returns its id. */
    public synchronized int addArticle(int categoryId, String title) {
        JsonArray all = seed.getAsJsonArray("articles");
        JsonObject a = gson.toJsonTree(map("id", all.size() + 1, "category_id", categoryId, "news_title", title,
                "news_img", "static/news" + (all.size() + 1) + ".png", "news_type", 1, "news_view", 0,
                "create_time", "2020-12-01 08:00:00", "news_content", "<p>" + esc(title) + "</p>")).getAsJsonObject();
        all.add(a);
        return a.get("id").getAsInt();
    }

    /** The user's stored fields (id, phone, password, pay_password, nickname, portrait, wallet, ...). */
    public synchronized Map<String, Object> user(String phone) {
        User u = byPhone(phone);
        if (u == null) return null;
        Map<String, Object> m = userJson(u);
        m.putAll(map("password", u.password, "pay_password", u.payPassword, "wx_openid", u.wx, "qq_openid", u.qq));
        return m;
    }

    /** The user's orders, oldest first, with what the app sent and what was paid. */
    public synchronized List<Map<String, Object>> orders(String phone) {
        User u = byPhone(phone);
        return orders.stream().filter(o -> u != null && o.uid == u.id).map(o -> {
            Map<String, Object> m = orderJson(o);
            m.putAll(map("paid", money(o.paid), "coupon", o.coupon, "image", o.image, "engine", o.engine,
                    "numberplate", o.numberplate, "auto_home_id", o.autoHomeId, "reg_date", o.regDate, "city", o.city,
                    "province_id", o.provinceId, "miles", o.miles, "registration_id", o.registrationId));
            return m;
        }).collect(Collectors.toList());
    }

    /** Every feedback received: u_id, opinion, opinion_img, create_time. */
    public synchronized List<Map<String, Object>> feedback() {
        return feedback.stream().map(Row::data).collect(Collectors.toList());
    }

    /** Start command: java ... StubServer [port]; prints the base URL and every SMS code it "sends". */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.verbose = true;
        System.out.println("EasyCheck stub server: " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            List<Part> parts = new ArrayList<>();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parts = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
                for (Part part : parts)
                    if (part.filename == null) p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if ("POST".equals(ex.getRequestMethod()) && !path.contains("/")) {
                Map<String, Object> env = new LinkedHashMap<>();
                try {
                    Reply r = api(path, p, parts);
                    if (r == null) {
                        send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    env.putAll(map("code", 1, "msg", r.msg, "data", r.data));
                } catch (Fail f) {
                    env.putAll(map("code", 0, "msg", f.getMessage(), "data", null));
                } catch (RuntimeException e) {
                    env.putAll(map("code", 0, "msg", "服务器错误：" + e, "data", null));
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
            } else {
                page(ex, path, p);
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || body[start] == '-') break;
            int next = indexOf(body, delim, start), head = indexOf(body, blank, start);
            if (next < 0 || head < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers),
                    file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            parts.add(new Part(name.find() ? name.group(1) : "", file.find() ? file.group(1) : null,
                    Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2))));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** GET pages: reports, articles, invitations, uploads, generated images, the static pages of the seed. */
    private void page(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String html = null;
        String[] seg = path.split("/", 2);
        String arg = seg.length > 1 ? seg[1] : "";
        switch (seg[0]) {
            case "uploads", "static" -> {
                byte[] b = seg[0].equals("static") ? files.computeIfAbsent(path, this::image) : files.get(path);
                if (b != null) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
                    return;
                }
            }
            case "report" -> {
                Order o = orders.stream().filter(x -> x.orderNum.equals(arg) && x.status2 != 1).findFirst().orElse(null);
                if (o != null) html = report(o);
            }
            case "article" -> {
                JsonObject a = find(seed.getAsJsonArray("articles"), "id", num(arg));
                if (a != null) html = "<h3>" + str(a, "news_title") + "</h3>" + str(a, "news_content");
            }
            case "invite" -> {
                User u = users.stream().filter(x -> inviteCode(x).equals(p.get("code"))).findFirst().orElse(null);
                if (u != null) html = "<h3>易查邀请</h3><p>您的好友" + esc(u.nickname)
                        + "邀请您注册易查，注册即送免费维保查询。</p><p>邀请码：" + inviteCode(u) + "</p>";
            }
            default -> {
                JsonObject pages = seed.getAsJsonObject("pages");
                if (pages.has(path)) html = pages.get(path).getAsString();
            }
        }
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + html + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private byte[] image(String name) {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private String report(Order o) {
        StringBuilder b = new StringBuilder("<h3>" + typeName(o.type) + "查询报告</h3>");
        String[][] rows = {{"订单号", o.orderNum}, {"VIN", o.vin}, {"车辆", o.carName.isEmpty() ? "未识别" : o.carName},
                {"查询类型", typeName(o.type)}, {"查询时间", o.createTime},
                {"状态", o.status2 == 3 ? "查询失败，费用已退回" : o.status2 == 2 ? "报告已出" : "查询中"}};
        for (String[] r : rows) b.append("<p>").append(r[0]).append("：").append(esc(r[1])).append("</p>");
        if (o.type == 6) b.append("<p>车牌号：").append(esc(o.numberplate)).append("</p><p>发动机号：").append(esc(o.engine)).append("</p>");
        if (o.type == 7) b.append("<p>上牌时间：").append(esc(o.regDate)).append("</p><p>行驶里程：").append(esc(o.miles)).append("</p>");
        if (!o.image.isEmpty()) for (String src : o.image.split(","))
            b.append("<p><img width=\"200\" src=\"").append(esc(abs(src))).append("\"></p>");
        return b.toString();
    }

    // ---------------------------------------------------------------- endpoints

    private Reply api(String path, Map<String, String> p, List<Part> parts) {
        switch (path) {
            // account
            case "note": {
                String phone = p.getOrDefault("phone", "");
                if (!PHONE.matcher(phone).matches()) throw new Fail("请输入正确的手机号码");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                codeExpiry.put(phone, LocalDateTime.now().plusMinutes(10));
                if (verbose) System.out.println("SMS " + phone + ": " + code);
                return ok("验证码已发送", "");
            }
            case "login": {
                User u = byPhone(p.get("phone"));
                if (u == null) throw new Fail("该手机号未注册");
                if (u.password == null || !u.password.equals(p.get("password"))) throw new Fail("密码错误");
                return ok("登录成功", userJson(u));
            }
            case "loginCode": {
                String phone = p.getOrDefault("phone", "");
                if (!PHONE.matcher(phone).matches()) throw new Fail("请输入正确的手机号码");
                useCode(phone, p.get("codes"));
                User u = byPhone(phone);
                return ok("登录成功", userJson(u != null ? u : welcome(newUser(phone))));
            }
            case "loginTokenVerify":
                throw new Fail("一键登录暂不可用，请使用验证码登录");
            case "ThirdPartyLogin": {
                int type = num(p.get("type"));
                String openid = p.getOrDefault("openid", "");
                if ((type != 1 && type != 2) || openid.isBlank()) throw new Fail("授权失败，请重试");
                User u = users.stream().filter(x -> openid.equals(type == 1 ? x.wx : x.qq)).findFirst().orElse(null);
                if (u == null) {
                    u = newUser(null);
                    if (type == 1) u.wx = openid;
                    else u.qq = openid;
                    if (!p.getOrDefault("nickname", "").isBlank()) u.nickname = p.get("nickname");
                    if (!p.getOrDefault("portrait", "").isBlank()) u.portrait = p.get("portrait");
                }
                return ok(u.phone == null ? "请绑定手机号" : "登录成功", map("id", u.id, "type", u.phone == null ? 2 : 1));
            }
            case "bindPhone": {
                User pending = userById(num(p.get("id")));
                if (pending == null || pending.phone != null || (pending.wx == null && pending.qq == null)) throw new Fail("授权已失效，请重新登录");
                String phone = p.getOrDefault("phone", "");
                if (!PHONE.matcher(phone).matches()) throw new Fail("请输入正确的手机号码");
                newPassword(p.get("password"), p.get("repassword"));
                useCode(phone, p.get("codes"));
                User owner = byPhone(phone);
                if (owner == null) {
                    pending.phone = phone;
                    pending.password = p.get("password");
                    return ok("绑定成功", userJson(welcome(pending)));
                }
                if (pending.wx != null) owner.wx = pending.wx;
                if (pending.qq != null) owner.qq = pending.qq;
                pending.wx = pending.qq = null;
                return ok("绑定成功", userJson(owner));
            }
            case "register": {
                String phone = p.getOrDefault("phone", "");
                if (!PHONE.matcher(phone).matches()) throw new Fail("请输入正确的手机号码");
                if (byPhone(phone) != null) throw new Fail("该手机号已注册");
                newPassword(p.get("password"), p.get("repassword"));
                useCode(phone, p.get("codes"));
                welcome(newUser(phone)).password = p.get("password");
                return ok("注册成功", "");
            }
            case "ForgetPassword": {
                User u = byPhone(p.get("phone"));
                if (u == null) throw new Fail("该手机号未注册");
                newPassword(p.get("password"), p.get("repassword"));
                useCode(u.phone, p.get("codes"));
                u.password = p.get("password");
                return ok("密码修改成功", "");
            }
            case "ChangePassword": {
                User u = me(p);
                if (u.password == null || !u.password.equals(p.get("password"))) throw new Fail("原密码错误");
                newPassword(p.get("newPassword"), p.get("reNewPassword"));
                u.password = p.get("newPassword");
                return ok("密码修改成功", "");
            }
            case "savePhone": {
                User u = me(p);
                String old = p.getOrDefault("old_phone", ""), phone = p.getOrDefault("new_phone", "");
                if (!old.equals(u.phone)) throw new Fail("原手机号不正确");
                if (u.password == null || !u.password.equals(p.get("password"))) throw new Fail("密码错误");
                if (!PHONE.matcher(phone).matches()) throw new Fail("请输入正确的新手机号码");
                if (byPhone(phone) != null) throw new Fail("该手机号已被使用");
                if (!codeOk(old, p.get("old_codes")) || !codeOk(phone, p.get("new_codes"))) throw new Fail("验证码错误或已过期");
                codes.remove(old);
                codes.remove(phone);
                u.phone = phone;
                return ok("手机号修改成功", map("key", 1));
            }
            case "setPassword": {
                User u = me(p);
                String pw = p.getOrDefault("password", "");
                if (!u.phone.equals(p.get("phone"))) throw new Fail("手机号与当前账号不一致");
                if (pw.length() < 6 || pw.length() > 20) throw new Fail("密码长度为6-20位");
                useCode(u.phone, p.get("codes"));
                u.payPassword = pw;
                return ok("密码设置成功", map("key", 1));
            }
            case "PersonalInformation":
                return ok("", userJson(me(p)));
            case "getInvitationInformation":
                return ok("", userJson(me(p)));
            case "ModifyUserInformation": {
                User u = me(p);
                int type = num(p.get("type"));
                if (type == 1) {
                    if (p.getOrDefault("portrait", "").isBlank()) throw new Fail("请上传头像");
                    u.portrait = p.get("portrait");
                } else if (type == 2) {
                    String nick = p.getOrDefault("nickname", "").trim();
                    if (nick.isEmpty()) throw new Fail("请输入昵称");
                    if (nick.length() > 16) throw new Fail("昵称不能超过16个字");
                    u.nickname = nick;
                } else throw new Fail("参数错误");
                return ok("修改成功", userJson(u));
            }
            case "CustomerService":
                me(p);
                return ok("", map("phone", str(config, "service")));
            case "UserFeedback": {
                User u = me(p);
                String opinion = p.getOrDefault("opinion", "").trim();
                if (opinion.isEmpty()) throw new Fail("请填写反馈内容");
                feedback.add(new Row(u.id, map("u_id", u.id, "opinion", opinion, "opinion_img",
                        p.getOrDefault("opinion_img", ""), "create_time", now())));
                return ok("提交成功，感谢您的反馈", "");
            }
            // uploads
            case "uploadImg": {
                List<String> urls = store(parts);
                if (urls.isEmpty()) throw new Fail("请选择图片");
                return ok("上传成功", urls.get(0));
            }
            case "uploadImgs": {
                List<String> urls = store(parts);
                if (urls.isEmpty()) throw new Fail("请选择图片");
                return ok("上传成功", map("imgs", String.join(",", urls)));
            }
            case "imageVin": {
                Part img = parts.stream().filter(x -> x.filename != null).findFirst().orElse(null);
                if (img == null) throw new Fail("请上传图片");
                return ok("识别成功", ocr(img.data));
            }
            // articles
            case "InformationClassification":
                return ok("", map("list", seed.getAsJsonArray("categories")));
            case "InformationList": {
                int cat = num(p.get("category_id"));
                return ok("", map("list", page(articles().stream()
                        .filter(a -> cat == 0 || a.get("category_id").getAsInt() == cat)
                        .sorted(Comparator.comparing((JsonObject a) -> str(a, "create_time")).reversed())
                        .map(this::articleJson).collect(Collectors.toList()), p)));
            }
            case "PopularInformation":
                return ok("", map("list", page(articles().stream()
                        .sorted(Comparator.comparingInt((JsonObject a) -> -a.get("news_view").getAsInt()))
                        .map(this::articleJson).collect(Collectors.toList()), p)));
            case "InformationDetails": {
                JsonObject a = article(p.get("information_id"));
                a.addProperty("news_view", a.get("news_view").getAsInt() + 1);
                User u = meOrNull(p);
                Map<String, Object> m = articleJson(a);
                m.put("news_content", str(a, "news_content"));
                m.put("collection", u != null && favs(u).contains(a.get("id").getAsInt()) ? 1 : 2);
                return ok("", m);
            }
            case "CollectInformation":
                favs(me(p)).add(article(p.get("informationId")).get("id").getAsInt());
                return ok("收藏成功", "");
            case "cancelCollection":
                favs(me(p)).remove(article(p.get("informationId")).get("id").getAsInt());
                return ok("已取消收藏", "");
            case "MyCollection": {
                List<Integer> ids = new ArrayList<>(favs(me(p)));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = ids.size() - 1; i >= 0; i--) rows.add(articleJson(article(String.valueOf(ids.get(i)))));
                return ok("", map("list", page(rows, p)));
            }
            // home
            case "HomeBanner": {
                Map<String, List<Object>> groups = new LinkedHashMap<>(Map.of("list", new ArrayList<>(), "list1", new ArrayList<>()));
                for (JsonElement e : seed.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    groups.get(str(b, "group")).add(map("img_url", abs(str(b, "img_url")), "type", b.get("type").getAsInt()));
                }
                return ok("", groups);
            }
            case "TopAnnouncement": {
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> top = null;
                for (JsonElement e : seed.getAsJsonArray("announcements")) {
                    JsonObject a = e.getAsJsonObject();
                    Map<String, Object> row = map("title", str(a, "title"), "id", a.get("id").getAsInt());
                    if (top == null && a.has("top") && a.get("top").getAsBoolean()) top = row;
                    list.add(row);
                }
                return ok("", map("top", top != null ? top : list.isEmpty() ? null : list.get(0), "list", list));
            }
            case "AnnouncementDetails": {
                JsonObject a = find(seed.getAsJsonArray("announcements"), "id", num(p.get("announcement_id")));
                if (a == null) throw new Fail("公告不存在");
                return ok("", map("id", a.get("id").getAsInt(), "title", str(a, "title"), "content", str(a, "content"),
                        "create_time", str(a, "create_time")));
            }
            case "versionUpdate": {
                JsonObject v = config.getAsJsonObject("version").deepCopy();
                v.addProperty("url", abs(str(v, "url")));
                return ok("", v);
            }
            case "AboutUs":
                return ok("", map("about_us", str(config, "about_us")));
            // lookups
            case "getEvaluationProvince": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonObject pr : sorted("provinces"))
                    rows.add(map("id", str(pr, "id"), "name", str(pr, "name"), "letter", str(pr, "letter")));
                return ok("", map("list", rows));
            }
            case "getEvaluationCity": {
                JsonObject pr = find(seed.getAsJsonArray("provinces"), "id", num(p.get("province_id")));
                if (pr == null) throw new Fail("省份不存在");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonElement c : pr.getAsJsonArray("cities"))
                    rows.add(map("id", c.getAsJsonArray().get(0).getAsString(), "name", c.getAsJsonArray().get(1).getAsString()));
                return ok("", map("list", rows));
            }
            case "getEvaluationBrand": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonObject b : sorted("brands"))
                    rows.add(map("id", str(b, "id"), "brandname", str(b, "brandname"), "letter", str(b, "letter"),
                            "picurl", abs(str(b, "picurl"))));
                return ok("", map("list", rows));
            }
            case "getEvaluationFamilyInfo": {
                JsonObject b = find(seed.getAsJsonArray("brands"), "id", num(p.get("brand_id")));
                if (b == null) throw new Fail("品牌不存在");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonElement e : b.getAsJsonArray("families")) {
                    JsonObject f = e.getAsJsonObject();
                    rows.add(map("id", str(f, "id"), "familyname", str(f, "name"), "brandname", str(b, "brandname"),
                            "brandid", b.get("id").getAsInt(), "picurl", abs(str(b, "picurl"))));
                }
                return ok("", map("list", rows));
            }
            case "getEvaluationDetailVehicleInfo": {
                int family = num(p.get("family_id"));
                List<Map<String, Object>> rows = vehicles(v -> v.get("familyid").equals(family));
                if (rows.isEmpty()) throw new Fail("车系不存在");
                return ok("", map("list", rows));
            }
            case "carBrandList": {
                User u = meOrNull(p);
                List<Integer> types = tab(num(p.get("type")));
                List<Map<String, Object>> rows = new ArrayList<>(List.of(map("id", 0, "brand", "全部", "name", "全部", "img", "")));
                orders.stream().filter(o -> u != null && o.uid == u.id && o.brandId != 0 && types.contains(o.type))
                        .map(o -> o.brandId).distinct().forEach(id -> {
                            JsonObject b = find(seed.getAsJsonArray("brands"), "id", id);
                            rows.add(map("id", id, "brand", str(b, "brandname"), "name", str(b, "brandname"), "img", abs(str(b, "picurl"))));
                        });
                return ok("", map("list", rows));
            }
            case "carModelList": {
                Order o = myOrder(me(p), num(p.get("inquire_id")));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> v : vehicles(v -> v.get("brandid").equals(o.brandId)))
                    rows.add(map("id", v.get("autohomeid"), "brand", v.get("brandname"), "series", v.get("familyname"),
                            "model", v.get("salesdesc"), "name", v.get("brandname") + " " + v.get("familyname") + " " + v.get("salesdesc"),
                            "img", v.get("picurl")));
                return ok("", map("list", rows));
            }
            // orders
            case "CreateQueryOrderNew":
                return ok("下单成功", orderJson(createOrder(me(p), p)));
            case "calculation": {
                BigDecimal price = decimal(p.get("price")), discount = decimal(p.get("discount"));
                String out = price == null ? p.getOrDefault("price", "") : money(discount == null ? price : discounted(price, discount));
                return ok("", map("price", out));
            }
            case "InquiryOrder": {
                User u = me(p);
                List<Integer> types = tab(num(p.get("type")));
                int brand = num(p.get("brand"));
                String part = p.getOrDefault("section_vin", "").trim().toUpperCase();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (o.uid == u.id && types.contains(o.type) && (brand == 0 || o.brandId == brand) && o.vin.contains(part))
                        rows.add(orderJson(o));
                }
                return ok("", map("list", page(rows, p)));
            }
            case "InquiryIndexOrder": {
                User u = meOrNull(p);
                int type = num(p.get("type"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0 && u != null && rows.size() < PAGE_SIZE; i--) {
                    Order o = orders.get(i);
                    if (o.uid == u.id && (type == 0 || o.type == type)) rows.add(orderJson(o));
                }
                return ok("", map("list", rows));
            }
            case "getOrderDetail":
                return ok("", orderJson(myOrder(me(p), num(p.get("item_id")))));
            case "MaintenanceInquiryPayment":
                return pay(me(p), p, 1, 1);
            case "CollisionQueryPayment":
                return pay(me(p), p, 2, 2);
            case "vehicleTypeInquiry":
                return pay(me(p), p, 3, 3);
            case "carConditionNew": {
                int sub = num(p.get("type"));
                return sub == 1 || sub == 2 ? pay(me(p), p, sub, 1, 2, 4, 5) : pay(me(p), p, 0, 4, 5);
            }
            case "violationPayment":
                return pay(me(p), p, 6, 6);
            case "evaluationPayment":
                return pay(me(p), p, 7, 7);
            // reports
            case "orderEnquiryUrl": {
                Order o = myOrder(me(p), num(p.get("inquire_id")));
                if (o.status2 == 1) throw new Fail("订单未支付");
                return ok("", map("key", 1, "is_look", o.isLook, "url", base + "report/" + o.orderNum));
            }
            case "shareOrder": {
                Order o = myOrder(me(p), num(p.get("inquire_id")));
                o.isLook = 1;
                return ok("", map("key", 1, "is_look", 1, "url", base + "report/" + o.orderNum));
            }
            // coupons, wallet, top-up
            case "getCouponList": {
                User u = me(p);
                int state = num(p.get("type")), scope = num(p.get("coupon_type"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = coupons.size() - 1; i >= 0; i--) {
                    Coupon c = coupons.get(i);
                    if (c.uid == u.id && state(c) == state && (scope == 0 || c.type == scope))
                        rows.add(map("id", c.id, "discount", c.discount, "coupon_type", c.type, "end_time", c.end.format(MINUTE),
                                "status", state));
                }
                return ok("", map("list", page(rows, p)));
            }
            case "myDiscount": {
                me(p);
                Map<String, Object> m = new LinkedHashMap<>();
                for (JsonElement e : seed.getAsJsonArray("products")) {
                    JsonObject pr = e.getAsJsonObject();
                    m.put(str(pr, "key") + "_price", str(pr, "price"));
                    m.put(str(pr, "key") + "_discount_price", str(pr, "member"));
                }
                return ok("", m);
            }
            case "TransactionRecord": {
                User u = me(p);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = ledger.size() - 1; i >= 0; i--) if (ledger.get(i).uid == u.id) rows.add(ledger.get(i).data);
                return ok("", map("list", page(rows, p), "wallet", money(u.wallet), "wallet_discount", money(u.saved)));
            }
            case "topUpPackageList": {
                me(p);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("packages")) {
                    JsonObject k = e.getAsJsonObject();
                    boolean vip = k.get("member_day").getAsInt() > 0;
                    rows.add(map("id", k.get("id").getAsInt(), "title", str(k, "title"), "price", str(k, "price"),
                            "cx_num", k.get("cx_num").getAsInt(), "member_day", k.get("member_day").getAsInt(),
                            "wb_price", str(product(1), vip ? "member" : "price"), "pz_price", str(product(2), vip ? "member" : "price")));
                }
                return ok("", map("list1", new ArrayList<>(), "list2", rows));
            }
            case "payBalance":
                return payBalance(me(p), p);
            // messages
            case "MyMessage": {
                User u = me(p);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) if (messages.get(i).uid == u.id) rows.add(messages.get(i).data);
                return ok("", map("list", page(rows, p)));
            }
            case "DelMessage": {
                User u = me(p);
                messages.removeIf(m -> m.uid == u.id);
                return ok("消息已清空", "");
            }
            default:
                return null;
        }
    }

    private Order createOrder(User u, Map<String, String> p) {
        Order o = new Order();
        o.type = num(p.get("type"));
        if (o.type < 1 || o.type > 7) throw new Fail("查询类型错误");
        o.vin = p.getOrDefault("vin", "").trim().toUpperCase();
        if (!VIN.matcher(o.vin).matches()) throw new Fail("请输入正确的17位VIN码");
        o.engine = p.getOrDefault("engine", "").trim();
        o.numberplate = p.getOrDefault("numberplate", "").trim();
        o.regDate = p.getOrDefault("reg_date", "");
        o.miles = p.getOrDefault("miles", "");
        o.city = num(p.get("city"));
        o.provinceId = num(p.get("province_id"));
        o.autoHomeId = num(p.get("auto_home_id"));
        o.registrationId = p.getOrDefault("registration_id", "");
        if (o.type == 6 && (o.engine.isEmpty() || o.numberplate.isEmpty())) throw new Fail("请输入发动机号和车牌号");
        JsonObject brand = null;
        for (JsonElement e : seed.getAsJsonArray("brands"))
            for (JsonElement w : e.getAsJsonObject().getAsJsonArray("wmi"))
                if (o.vin.startsWith(w.getAsString())) brand = e.getAsJsonObject();
        if (o.type == 7) {
            List<Map<String, Object>> car = vehicles(v -> v.get("autohomeid").equals(o.autoHomeId));
            if (car.isEmpty()) throw new Fail("请选择车型");
            if (o.regDate.isEmpty()) throw new Fail("请选择上牌时间");
            if (o.city == 0) throw new Fail("请选择上牌城市");
            Map<String, Object> v = car.get(0);
            brand = find(seed.getAsJsonArray("brands"), "id", (Integer) v.get("brandid"));
            o.carName = v.get("brandname") + " " + v.get("familyname") + " " + v.get("salesdesc");
        } else if (brand != null) {
            o.carName = str(brand, "brandname");
        }
        if (brand != null) {
            o.brandId = brand.get("id").getAsInt();
            o.carBrand = str(brand, "picurl");
            if (brand.has("special") && brand.get("special").getAsBoolean()) o.carType = 2;
        }
        o.id = ++seq;
        o.uid = u.id;
        LocalDateTime t = LocalDateTime.now();
        o.createTime = t.format(TIME);
        o.orderNum = "EC" + t.format(SN) + o.id;
        orders.add(o);
        return o;
    }

    /** The six wallet payments: product is the priced query (0: the order's own type), types the order types allowed. */
    private Reply pay(User u, Map<String, String> p, int product, int... types) {
        Order o = orders.stream().filter(x -> x.uid == u.id && x.orderNum.equals(p.get("order_num"))).findFirst()
                .orElseThrow(() -> new Fail("订单不存在"));
        if (o.status2 != 1) throw new Fail("订单已支付");
        if (Arrays.stream(types).noneMatch(t -> t == o.type)) throw new Fail("订单类型不符");
        if (product == 0) product = o.type;
        if (product == 1 && config.get("wb_show").getAsInt() == 2) throw new Fail("维保查询暂不可用");
        BigDecimal list = new BigDecimal(str(product(product), "price"));
        BigDecimal amount = member(u) ? new BigDecimal(str(product(product), "member")) : list;
        if (list.signum() == 0) throw new Fail("该查询暂未开放");
        int couponId = num(p.get("coupon"));
        Coupon c = null;
        if (couponId != 0) {
            c = coupons.stream().filter(x -> x.id == couponId && x.uid == u.id).findFirst().orElse(null);
            if (c == null || state(c) != 1) throw new Fail("优惠券不可用");
            if (c.type != product) throw new Fail("该优惠券不适用于此查询");
            if (o.carType == 2) throw new Fail("特殊车型暂不可使用优惠券");
            amount = discounted(amount, decimal(c.discount));
        }
        if (u.wallet.compareTo(amount) < 0) return ok("余额不足，请先充值", map("key", 0, "is_look", o.isLook, "url", ""));
        u.wallet = u.wallet.subtract(amount);
        o.saved = list.subtract(amount);
        u.saved = u.saved.add(o.saved);
        o.paid = amount;
        o.type = product;
        o.image = p.getOrDefault("image", "");
        if (c != null) {
            c.used = true;
            o.coupon = c.id;
        }
        ledger.add(new Row(u.id, map("description", typeName(product) + "查询", "type", 1, "money", money(amount), "create_time", now())));
        // Paid (status2 4) and, with no outside data provider, reported at once: the report page shows
        // what the server knows of the order.
        o.status2 = 2;
        post(u.id, "报告已出", "您查询的" + (o.carName.isEmpty() ? "" : o.carName + " ") + "VIN " + o.vin + " 的"
                + typeName(o.type) + "报告已生成，点击查看", o.type, o.id, o.carName, base + "report/" + o.orderNum);
        return ok("支付成功", map("key", 1, "is_look", o.isLook, "url", base + "report/" + o.orderNum));
    }

    private Reply payBalance(User u, Map<String, String> p) {
        int type = num(p.get("type")), topUp = num(p.get("top_up_type"));
        if (type != 1 && type != 2) throw new Fail("请选择支付方式");
        BigDecimal amount = decimal(p.get("price"));
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) throw new Fail("请输入正确的充值金额");
        Payment pay = new Payment();
        if (topUp == 2) {
            JsonObject pkg = find(seed.getAsJsonArray("packages"), "id", num(p.get("package_id")));
            if (pkg == null) throw new Fail("套餐不存在");
            if (amount.compareTo(new BigDecimal(str(pkg, "price"))) != 0) throw new Fail("金额与套餐不符");
            pay.packageId = pkg.get("id").getAsInt();
        }
        pay.sn = "TU" + LocalDateTime.now().format(SN) + (++seq);
        pay.uid = u.id;
        pay.payType = type;
        pay.amount = amount;
        payments.add(pay);
        Map<String, Object> m = map("order_sn", pay.sn, "order_money", amount.movePointRight(2).longValue(), "pay_type", type);
        if (type == 1) {
            // Alipay's app payment takes an order string with out_trade_no and total_amount inside
            // biz_content, plus sign_type, timestamp, version and an RSA signature. This string
            // has plain top-level fields, and the unsigned string itself is sent as sign.
            String order = "app_id=" + str(config, "alipay_appid") + "&method=alipay.trade.app.pay&charset=utf-8"
                    + "&out_trade_no=" + pay.sn + "&total_amount=" + money(amount) + "&subject=易查充值";
            m.put("al_string", order);
            m.put("sign", order);
        } else {
            // WeChat Pay's app call needs a prepayid issued by its unified order API and a sign
            // computed over these fields. Here the prepayid is only "wx" plus order_sn, and sign
            // stays empty.
            m.putAll(map("appid", str(config, "wechat_appid"), "partnerid", str(config, "wechat_partnerid"),
                    "prepayid", "wx" + pay.sn, "noncestr", Long.toHexString(random.nextLong()),
                    "timestamp", System.currentTimeMillis() / 1000, "sign", ""));
        }
        return ok("", m);
    }

    private String ocr(byte[] data) {
        Path f = null;
        try {
            f = Files.createTempFile("vin", ".img");
            Files.write(f, data);
            Process pr = new ProcessBuilder("tesseract", f.toString(), "stdout", "--psm", "6",
                    "-c", "tessedit_char_whitelist=ABCDEFGHJKLMNPRSTUVWXYZ0123456789")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8).toUpperCase();
            if (!pr.waitFor(60, TimeUnit.SECONDS)) pr.destroyForcibly();
            for (String line : (text + "\n" + text.replaceAll("\\s", "")).split("\n")) {
                Matcher m = VIN.matcher(line.replaceAll("\\s", ""));
                if (m.find()) return m.group();
            }
        } catch (IOException e) {
            throw new Fail("识别服务不可用");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (f != null) f.toFile().delete();
        }
        throw new Fail("未识别到VIN码，请重新拍照");
    }

    // ---------------------------------------------------------------- state helpers

    private void loadUsers() {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(str(s, "phone"));
            u.password = str(s, "password");
            u.nickname = str(s, "nickname");
            u.wallet = new BigDecimal(str(s, "wallet"));
            if (s.has("member_days")) u.memberUntil = LocalDate.now().plusDays(s.get("member_days").getAsInt());
            if (s.has("coupons")) for (JsonElement c : s.getAsJsonArray("coupons")) {
                JsonObject k = c.getAsJsonObject();
                addCoupon(u.id, k.get("coupon_type").getAsInt(), str(k, "discount"), k.get("days").getAsInt());
            }
        }
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = ++seq;
        u.phone = phone;
        u.nickname = phone == null ? "易查用户" : "用户" + phone.substring(7);
        users.add(u);
        return u;
    }

    /** A new account with a phone (register, first code login, binding a new phone) gets the new-user coupon. */
    private User welcome(User u) {
        JsonObject gift = config.getAsJsonObject("new_user_coupon");
        if (gift != null) addCoupon(u.id, gift.get("coupon_type").getAsInt(), str(gift, "discount"), gift.get("days").getAsInt());
        return u;
    }

    private Coupon addCoupon(int uid, int type, String discount, int days) {
        Coupon c = new Coupon();
        c.id = ++seq;
        c.uid = uid;
        c.type = type;
        c.discount = discount;
        c.end = LocalDate.now().plusDays(days).atTime(23, 59);
        coupons.add(c);
        return c;
    }

    private void post(int uid, String name, String title, int type, int iid, String carName, String url) {
        messages.add(new Row(uid, map("id", ++seq, "name", name, "title", title, "type", type, "iid", iid,
                "car_name", carName, "create_time", now(), "url", url, "car_detail_count", 0)));
    }

    private List<String> store(List<Part> parts) {
        List<String> urls = new ArrayList<>();
        for (Part part : parts) {
            if (part.filename == null || part.data.length == 0) continue;
            String name = "uploads/" + (++seq) + "_" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, part.data);
            urls.add(base + name);
        }
        return urls;
    }

    private void useCode(String phone, String code) {
        if (!codeOk(phone, code)) throw new Fail("验证码错误或已过期");
        codes.remove(phone);
    }

    private boolean codeOk(String phone, String code) {
        return code != null && code.equals(codes.get(phone)) && LocalDateTime.now().isBefore(codeExpiry.get(phone));
    }

    private static void newPassword(String pw, String again) {
        if (pw == null || !PASSWORD.matcher(pw).matches()) throw new Fail("密码为6-20位字母和数字组合");
        if (!pw.equals(again)) throw new Fail("两次输入的密码不一致");
    }

    private User me(Map<String, String> p) {
        User u = meOrNull(p);
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private User meOrNull(Map<String, String> p) {
        User u = userById(num(p.get("u_id")));
        return u != null && u.phone != null ? u : null;
    }

    private User userById(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    private User byPhone(String phone) {
        return users.stream().filter(u -> u.phone != null && u.phone.equals(phone)).findFirst().orElse(null);
    }

    private Order myOrder(User u, int id) {
        return orders.stream().filter(o -> o.id == id && o.uid == u.id).findFirst().orElseThrow(() -> new Fail("订单不存在"));
    }

    private boolean member(User u) {
        return u.memberUntil != null && !u.memberUntil.isBefore(LocalDate.now());
    }

    /** 1 unused, 2 expired, 3 used: the values the coupon tabs send. */
    private static int state(Coupon c) {
        return c.used ? 3 : c.end.isBefore(LocalDateTime.now()) ? 2 : 1;
    }

    private Set<Integer> favs(User u) {
        return favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    /** Order tab to order types: the 车况 tab also holds 维保, 碰撞 and 综合 orders. */
    private static List<Integer> tab(int type) {
        return type == 4 ? List.of(1, 2, 4, 5) : List.of(type);
    }

    private String inviteCode(User u) {
        return "EC" + (100000 + u.id);
    }

    private Map<String, Object> userJson(User u) {
        int unused = 0, used = 0, invalid = 0;
        for (Coupon c : coupons) {
            if (c.uid != u.id) continue;
            int s = state(c);
            if (s == 1) unused++;
            else if (s == 3) used++;
            else invalid++;
        }
        return map("id", String.valueOf(u.id), "phone", u.phone, "nickname", u.nickname, "portrait", abs(u.portrait),
                "wallet", money(u.wallet), "wallet_money", money(u.wallet), "wallet_discount", money(u.saved),
                "member_time", member(u) ? u.memberUntil.format(DAY) : "", "not_used", String.valueOf(unused),
                "used", String.valueOf(used), "invalid", String.valueOf(invalid), "coupon_num", String.valueOf(unused),
                "url_address", base + "invite?code=" + inviteCode(u));
    }

    private Map<String, Object> orderJson(Order o) {
        boolean vip = member(userById(o.uid));
        Map<String, Object> m = map("id", o.id, "order_num", o.orderNum, "type", o.type, "vin", o.vin,
                "create_time", o.createTime, "car_brand", abs(o.carBrand), "car_name", o.carName, "car_type", o.carType,
                "status2", o.status2, "is_look", o.isLook, "car_detail_count", 0, "wb_show", config.get("wb_show").getAsInt(),
                "wb_show_start", str(config, "wb_show_start"), "wb_show_end", str(config, "wb_show_end"),
                "price", str(product(o.type), "price"), "discount_price", str(product(o.type), vip ? "member" : "price"));
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject pr = e.getAsJsonObject();
            m.put(str(pr, "key") + "_price", str(pr, "price"));
            m.put(str(pr, "key") + "_discount_price", str(pr, vip ? "member" : "price"));
            m.put(str(pr, "key") + "_pay_type", vip ? 1 : 3);
        }
        m.put("zh_price", "0.00"); // 综合 is not offered on an order's payment screen
        return m;
    }

    private Map<String, Object> articleJson(JsonObject a) {
        return map("id", a.get("id").getAsInt(), "news_title", str(a, "news_title"), "news_img", abs(str(a, "news_img")),
                "thumbnail", abs(str(a, "thumbnail")), "news_type", a.get("news_type").getAsInt(),
                "news_view", a.get("news_view").getAsInt(), "create_time", str(a, "create_time"));
    }

    private List<JsonObject> articles() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("articles")) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject article(String id) {
        JsonObject a = find(seed.getAsJsonArray("articles"), "id", num(id));
        if (a == null) throw new Fail("资讯不存在");
        return a;
    }

    /** Every vehicle of the catalogue, as the vehicle list rows, that the filter keeps. */
    private List<Map<String, Object>> vehicles(java.util.function.Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement fe : b.getAsJsonArray("families")) {
                JsonObject f = fe.getAsJsonObject();
                for (JsonElement ce : f.getAsJsonArray("cars")) {
                    JsonArray c = ce.getAsJsonArray();
                    Map<String, Object> v = map("id", c.get(0).getAsString(), "autohomeid", c.get(0).getAsInt(),
                            "brandname", str(b, "brandname"), "familyname", str(f, "name"), "salesdesc", c.get(1).getAsString(),
                            "price", c.get(2).getAsString(), "brandid", b.get("id").getAsInt(), "familyid", f.get("id").getAsInt(),
                            "picurl", abs(str(b, "picurl")));
                    if (keep.test(v)) rows.add(v);
                }
            }
        }
        return rows;
    }

    private List<JsonObject> sorted(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "letter")).thenComparingInt(o -> o.get("id").getAsInt()));
        return list;
    }

    private JsonObject product(int type) {
        return find(seed.getAsJsonArray("products"), "type", type);
    }

    private String typeName(int type) {
        JsonObject pr = product(type);
        return pr == null ? "" : str(pr, "name");
    }

    private static JsonObject find(JsonArray a, String key, int value) {
        for (JsonElement e : a)
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsInt() == value) return e.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    private static Reply ok(String msg, Object data) {
        return new Reply(msg, data);
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = (Math.max(1, num(p.get("page"))) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal decimal(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A 折 rate in tenths: "8" pays 80%, "0" is free, 10 and above leave the price as it is. */
    private static BigDecimal discounted(BigDecimal price, BigDecimal discount) {
        if (discount == null || discount.signum() < 0 || discount.compareTo(BigDecimal.TEN) >= 0) return price;
        return price.multiply(discount).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private String abs(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? (url == null ? "" : url)
                : base + (url.startsWith("/") ? url.substring(1) : url);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
