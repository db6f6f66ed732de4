// Stands in for the app's backend: a small HTTP server answering the merchant API (POST *.do, wrapper
// {success,msg,code,obj}) from in-memory state (BackendState), and serving images, pages and downloads (GET).
// Routes on the path alone, so it also answers requests sent to it as a plain-HTTP proxy.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.backend.BackendState.arr;
import static stub.backend.BackendState.d;
import static stub.backend.BackendState.day;
import static stub.backend.BackendState.find;
import static stub.backend.BackendState.money;
import static stub.backend.BackendState.now;
import static stub.backend.BackendState.num;
import static stub.backend.BackendState.num2;
import static stub.backend.BackendState.s;
import static stub.backend.BackendState.today;

public class BackendServer {

    /** First path segments of the API; the key of a call is "dir/name.do" under these, else the last segment alone. */
    private static final Set<String> DIRS = new HashSet<>(Arrays.asList("user", "store", "black", "dict", "preferential", "order",
            "product", "print", "wallet", "version", "guideImg"));
    private static final String[] ITEM_FROM_PRODUCT = {"productName", "productNumber", "localityName", "levelName", "brandName",
            "packName", "saleUnit", "unitWeight", "properties", "descriptive", "supplyPlatformProductId"};
    private static final String[] STORE_FIELDS = {"status", "supplyUserId", "supplyStoreId", "name", "owner", "phone", "idCard",
            "accountNo", "subBranch", "open", "isBookType", "quota", "usedQuota", "quotaType", "startTime", "endTime", "top", "auditMessage"};
    private static final String[] ORDER_BRIEF = {"retailOrderId", "orderCode", "createdTime", "status", "book", "totalAmount",
            "totalProduct", "expectReceiveMoney", "sendTime", "sepaTime", "signTime"};
    private static final String[] STATUS_NAMES = {"新订单", "待收货", "已分拣", "已签收", "--", "待确认", "交易关闭", "已称重", "已录入价格", "待付款"};

    private final BackendState st = new BackendState();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with a fresh state from backend-seed.json; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public BackendState state() { return st; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on " + s.baseUrl() + " (account " + BackendState.SEED_PHONE
                + " / " + BackendState.SEED_PASSWORD + ")");
    }

    // ---------------------------------------------------------------- transport

    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String host, token, msg = "操作成功";
        JsonObject user, store;

        String p(String k) { return p.get(k); }

        String p(String k, String def) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? def : v.trim();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();   // "//version/x.do" would parse as host "version": take relative URIs whole
            String path = (uri.getScheme() != null ? uri.getRawPath() : uri.toString().replaceAll("[?#].*", "")).replaceAll("/{2,}", "/");
            String[] seg = path.split("/");
            String last = seg.length == 0 ? "" : seg[seg.length - 1];
            String key = seg.length > 1 && DIRS.contains(seg[seg.length - 2]) ? seg[seg.length - 2] + "/" + last : last;
            if (last.endsWith(".do")) {
                Req r = read(ex);
                JsonObject out = new JsonObject();
                synchronized (st) {
                    try {
                        if (st.maintenance != null) throw new Fail("506", st.maintenance);
                        JsonElement obj = call(key, r);
                        out.addProperty("success", true);
                        out.addProperty("msg", r.msg);
                        out.add("code", null);
                        out.add("obj", obj);
                    } catch (Fail f) {
                        out.addProperty("success", false);
                        out.addProperty("msg", f.getMessage());
                        out.addProperty("code", f.code);
                        out.add("obj", null);
                    }
                }
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] b;
                synchronized (st) {
                    b = st.files.get(URLDecoder.decode(last.replace("+", "%2B"), "UTF-8"));
                }
                String ext = last.substring(last.lastIndexOf('.') + 1).toLowerCase();
                String type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("html")
                        ? "text/html;charset=UTF-8" : ext.equals("apk") ? "application/vnd.android.package-archive"
                        : ext.equals("zip") ? "application/zip" : "application/octet-stream";
                if (b == null) send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type, b);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null || r.host.isEmpty()) r.host = "127.0.0.1:" + port();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
        form(r, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && m.find()) multipart(r, buf.toByteArray(), m.group(1));
        else form(r, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        return r;
    }

    private static void form(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text fields into params, file parts into files keyed by their file name. */
    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
        for (int at = all.indexOf(sep); at >= 0; ) {
            int start = at + sep.length(), next = all.indexOf(sep, start);
            if (next < 0 || all.startsWith("--", start)) break;
            String part = all.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String head = part.substring(0, split), data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    String fn = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    r.files.put(fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1), bytes);
                } else if (name.find()) {
                    r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private JsonElement call(String key, Req r) {
        switch (key) {
            case "user/login.do": return login(r);
            case "user/createCode.do": return createCode(r);
            case "user/add.do": return register(r);
            case "user/validateCode.do": return validateCode(r);
            case "user/resetPwd.do": return resetPwd(r);
            case "version/getPageInfo.do": return pageInfo(r);
            case "guideImg/supplyGuidImgList.do": return guideImages(r);
            default:
        }
        user(r);
        switch (key) {
            case "user/modifyPwd.do": return modifyPwd(r);
            case "user/modifyPhone.do": return modifyPhone(r);
            case "user/logout.do": st.tokens.remove(r.token); r.msg = "退出登录成功"; return null;
            case "user/addShopOpin.do": return feedback(r);
            case "user/msgList.do": return messages(r);
            case "store/addStoreInfo.do": return addStore(r);
            case "dict/loadDictItem.do": return dict(r);
            case "uploadImage.do": return upload(r);
            default:
        }
        store(r, !key.equals("store/storeInfoList.do") && !key.equals("store/modifyStoreInfo.do"));
        switch (key) {
            case "store/storeInfoList.do": { JsonArray a = new JsonArray(); a.add(storeView(r)); r.msg = "查询成功"; return a; }
            case "store/modifyStoreInfo.do": return modifyStore(r);
            case "store/openOrCloseStore.do": return openClose(r);
            case "store/supplyQuota.do": return quota(r);
            case "store/retailStoreNameList.do": return retailStores(r);
            case "black/searchBuyers.do": return searchBuyers(r);
            case "black/addBuyer.do": return addBuyer(r);
            case "black/blackBuyerList.do": return blackList(r);
            case "black/removeBlackBuyer.do": return removeBuyer(r);
            case "preferential/supplyPreferentialCategoryCollect.do": return couponTotals(r);
            case "preferential/checkSupplyAutoPreferentialExist.do": return autoExists(r);
            case "preferential/presentPreferential.do": return giveCoupon(r);
            case "preferential/supplyPreferentialList.do": return couponList(r);
            case "preferential/preferentialInfo.do": return autoCoupon(r);
            case "preferential/modifyPreferentialInfo.do": return saveAutoCoupon(r);
            case "preferential/modifyAutoPreferentialStatus.do": return autoCouponStatus(r);
            case "order/saleOrderList.do": return orderList(r);
            case "order/saleOrderInfo.do": r.msg = "查询成功"; return orderView(r, order(r));
            case "order/finishOrderSeparate.do": return finishSorting(r);
            case "order/noSeparateOrderList.do": return unsortedSummary(r);
            case "order/showOrderProductWeight.do": return weights(r);
            case "order/addOrderProductRebate.do": return rebate(r);
            case "order/salesSummary.do": return salesSummary(r);
            case "order/doNotEnterPriceOrderExist.do": return unpriced(r);
            case "order/todayOrderClassicStatistics.do": return dayEarnings(r);
            case "order/monthOrderStatistics.do": return monthEarnings(r);
            case "product/storeProductList.do": return productList(r);
            case "product/editStoreProductBatch.do": return editBatch(r);
            case "product/hideStoreProducts.do": return hide(r);
            case "product/manualSortingList.do": return sortList(r);
            case "product/manualSortingSupplyProduct.do": return sortSave(r);
            case "product/fetchStoreProduct.do": return productDetails(r);
            case "product/storeProductProperty.do": return productProperties(r);
            case "product/editStoreProductInfo.do": return editProduct(r);
            case "product/updateProductImage.do": return productImage(r);
            case "print/lableListOfWaitPrint.do": return labels(r);
            case "print/printerList.do": r.msg = "查询成功"; return st.root.get("printers").deepCopy();
            case "print/affirmPrint.do": return print(r);
            case "print/printOrder.do": return printRecords(r);
            case "print/printOrderDetail.do": return printDetail(r);
            case "print/applyForPrintingAfterSalesService.do": return afterSale(r);
            case "wallet/billParticulars.do": return bills(r);
            case "supplyWalletPrepaid.do": return prepaid(r);
            default: throw new Fail(null, "接口不存在");
        }
    }

    private void user(Req r) {
        if (r.token == null || r.token.isEmpty() || "null".equals(r.token)) throw new Fail("NO_LOGIN", "请先登录");
        r.user = st.tokens.get(r.token);
        if (r.user == null) throw new Fail("INVILID_TOKEN", "失效令牌");
    }

    private void store(Req r, boolean working) {
        r.store = st.storeOf(r.user);
        if (r.store == null) throw new Fail("NOT_FOUND_ANY_STORE", "您还未完善资料，请先完善资料");
        String id = r.p("supplyStoreId");
        if (id != null && !id.isEmpty() && !id.equals(s(r.store, "supplyStoreId"))) throw new Fail("ILLEGAL_ACCESS", "无权访问该店铺");
        String status = s(r.store, "status");
        if (working && ("2".equals(status) || "3".equals(status))) throw new Fail("STORE_AUDITING", "您的店铺资料正在审核中，请耐心等待");
    }

    /** Calls that change the shop's business need a store the platform has not suspended (status "4"). */
    private void active(Req r) {
        if ("4".equals(s(r.store, "status"))) throw new Fail("STORE_NOT_PASS", "您的店铺已被平台暂停营业，暂不能进行此操作");
    }

    // ---------------------------------------------------------------- helpers

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray json(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static JsonObject page(Req r, List<JsonObject> all, int size) {
        int p = Math.max(0, (int) num(r.p("page")));
        JsonObject o = new JsonObject();
        o.addProperty("totleRecords", all.size());
        o.addProperty("totlePages", (all.size() + size - 1) / size);
        o.add("list", json(all.subList(Math.min(all.size(), p * size), Math.min(all.size(), (p + 1) * size))));
        return o;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static Comparator<JsonObject> by(String k) {
        return Comparator.comparing((JsonObject o) -> s(o, k, ""));
    }

    private static JsonArray parseList(Req r) {
        try {
            return new JsonParser().parse(r.p("list", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(null, "参数格式错误");
        }
    }

    private String url(Req r, String file) { return "http://" + r.host + "/download/" + file; }

    private String dictLabel(String dict, String key) {
        return s(st.root.getAsJsonObject("dict").getAsJsonObject(dict), key == null ? "" : key, "");
    }

    private void checkCode(String phone, String type, String code) {
        if (code == null || !code.equals(st.codes.get(phone + "#" + type))) throw new Fail(null, "验证码错误或已失效");
        st.codes.remove(phone + "#" + type);
    }

    private void revoke(JsonObject u) { st.tokens.values().removeIf(x -> x == u); }

    private void message(JsonObject u, String title, String content) {
        JsonObject m = obj("messageId", st.id(), "titleType", "0", "title", title, "content", content, "createdTime", now(),
                "remark", "", "extrasParameter", "");
        arr(u, "messages").add(m);
    }

    // ---------------------------------------------------------------- user

    private JsonObject userInfo(Req r, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, u);
        JsonObject v = st.version(), store = st.storeOf(u);
        JsonObject o = obj("token", token, "supplyUserId", s(u, "supplyUserId"), "username", s(u, "username"),
                "storeStatus", store == null ? null : s(store, "status"), "auditMessage", s(store, "auditMessage"),
                "version", s(v, "versionCode") + "#" + s(v, "versionName"), "updateUrl", url(r, s(v, "apkFile")),
                "forceUpdate", s(v, "forceUpdate"), "upgradeInfo", s(v, "upgradeInfo"), "versionID", s(v, "versionName"),
                "authStatus", s(u, "authStatus"), "authMessage", s(u, "authMessage"));
        return o;
    }

    private JsonElement login(Req r) {
        JsonObject u = st.user(r.p("username", ""));
        if (u == null) throw new Fail("SHOW_TOAST", "该手机号尚未注册");   // the app shows a failed login's msg only by its code
        if (!s(u, "password").equals(r.p("password"))) throw new Fail("SHOW_TOAST", "账号或密码错误");
        u.addProperty("deviceNumber", r.p("deviceNumber"));
        JsonObject store = st.storeOf(u);
        String status = store == null ? null : s(store, "status");
        r.msg = "2".equals(status) || "3".equals(status) ? "您的店铺资料正在审核中，请耐心等待"
                : "4".equals(status) ? "登录成功，您的店铺已被平台暂停营业" : store == null ? "登录成功，请完善店铺资料" : "登录成功";
        return userInfo(r, u);
    }

    private JsonElement createCode(Req r) {
        String phone = r.p("username", ""), type = r.p("type", "");
        if (!phone.matches("1\\d{10}")) throw new Fail(null, "请输入正确的手机号");
        boolean exists = st.user(phone) != null;
        if (!type.matches("[123]")) throw new Fail(null, "验证码类型错误");
        if (type.equals("3")) user(r);
        if (exists && !type.equals("2")) throw new Fail(null, type.equals("1") ? "该手机号已注册" : "该手机号已被其他账号使用");
        if (!exists && type.equals("2")) throw new Fail(null, "该手机号尚未注册");
        String code = String.format("%06d", st.random.nextInt(1000000));
        st.codes.put(phone + "#" + type, code);
        st.issued.put(phone + "#" + type, code);
        // The code is only printed to standard output; no SMS or voice call is placed, although
        // the reply says one was sent.
        System.out.println("[backend] verification code " + code + " for " + phone + " (type " + type + ")");
        r.msg = "2".equals(r.p("codeType")) ? "语音验证码已发送，请注意接听来电" : "验证码已发送，请注意查收短信";
        return null;
    }

    private JsonElement register(Req r) {
        String phone = r.p("username", ""), pwd = r.p("password", "");
        if (st.user(phone) != null) throw new Fail(null, "该手机号已注册");
        if (pwd.isEmpty()) throw new Fail(null, "请输入密码");
        checkCode(phone, "1", r.p("validateCode"));
        JsonObject u = st.root.getAsJsonObject("userDefaults").deepCopy();
        u.addProperty("username", phone);
        u.addProperty("password", pwd);
        u.addProperty("supplyUserId", st.id());
        u.addProperty("deviceNumber", r.p("deviceNumber"));
        arr(st.root, "users").add(u);
        r.msg = "注册成功，请完善店铺资料";
        return userInfo(r, u);
    }

    private JsonElement validateCode(Req r) {
        String phone = r.p("username", "");
        JsonObject u = st.user(phone);
        if (u == null) throw new Fail(null, "该手机号尚未注册");
        checkCode(phone, "2", r.p("validateCode"));
        u.addProperty("resetAllowed", true);
        r.msg = "验证成功";
        return null;
    }

    private JsonElement resetPwd(Req r) {
        JsonObject u = st.user(r.p("username", ""));
        if (u == null) throw new Fail(null, "该手机号尚未注册");
        if (u.remove("resetAllowed") == null) throw new Fail(null, "请先完成手机验证");
        if (r.p("password", "").isEmpty()) throw new Fail(null, "请输入新密码");
        u.addProperty("password", r.p("password"));
        revoke(u);
        r.msg = "密码重置成功，请重新登录";
        return null;
    }

    private JsonElement modifyPwd(Req r) {
        if (!s(r.user, "password").equals(r.p("oldPassword"))) throw new Fail(null, "原密码错误");
        if (r.p("password", "").isEmpty()) throw new Fail(null, "请输入新密码");
        r.user.addProperty("password", r.p("password"));
        revoke(r.user);
        r.msg = "密码修改成功，请重新登录";
        return null;
    }

    private JsonElement modifyPhone(Req r) {
        String phone = r.p("newUsername", ""), old = s(r.user, "username");
        if (!phone.matches("1\\d{10}")) throw new Fail(null, "请输入正确的手机号");
        if (st.user(phone) != null) throw new Fail(null, "该手机号已被其他账号使用");
        checkCode(phone, "3", r.p("validateCode"));
        r.user.addProperty("username", phone);
        JsonObject store = st.storeOf(r.user);
        if (store != null && old.equals(s(store, "phone"))) store.addProperty("phone", phone);
        revoke(r.user);
        r.msg = "手机号修改成功，请重新登录";
        return null;
    }

    private JsonElement feedback(Req r) {
        if (r.p("content", "").isEmpty()) throw new Fail(null, "请填写反馈内容");
        arr(st.root, "feedback").add(obj("supplyUserId", s(r.user, "supplyUserId"), "username", s(r.user, "username"),
                "content", r.p("content"), "phone", r.p("phone", ""), "createdTime", now()));
        r.msg = "提交成功，感谢您的反馈";
        return null;
    }

    private JsonElement messages(Req r) {
        String type = r.p("titleType", "-1");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : list(arr(r.user, "messages"))) {
            if (!type.equals("-1") && !type.equals(s(m, "titleType"))) continue;
            JsonObject v = m.deepCopy();
            v.addProperty("createdTime", String.valueOf(BackendState.millis(s(m, "createdTime"))));
            v.addProperty("orderFormId", s(m, "remark"));
            l.add(v);
        }
        l.sort(by("createdTime").reversed());
        r.msg = "查询成功";
        return page(r, l, 10);
    }

    // ---------------------------------------------------------------- store

    private JsonObject storeView(Req r) {
        JsonObject v = new JsonObject();
        for (String k : STORE_FIELDS) v.add(k, r.store.get(k));
        v.add("storeStatus", r.store.get("status"));
        v.addProperty("username", s(r.user, "username"));
        v.addProperty("balance", money(d(r.store, "balance")));
        return v;
    }

    private JsonElement addStore(Req r) {
        boolean fromSettings = r.p.containsKey("supplyStoreId");
        if (r.p("name", "").isEmpty()) throw new Fail(null, "请填写店铺名称");
        r.store = st.storeOf(r.user);
        if (r.store != null && "1".equals(s(r.store, "status"))) throw new Fail("SHOW_TOAST", "店铺资料已审核通过，无需重复提交");
        if (r.store == null) {
            r.store = st.root.getAsJsonObject("storeDefaults").deepCopy();
            r.store.addProperty("supplyStoreId", st.id());
            r.store.addProperty("supplyUserId", s(r.user, "supplyUserId"));
            r.store.addProperty("phone", s(r.user, "username"));
            arr(st.root, "stores").add(r.store);
        }
        for (String k : new String[]{"name", "owner", "idCard", "accountNo", "subBranch", "location"})
            if (!r.p(k, "").isEmpty()) r.store.addProperty(k, r.p(k));
        r.store.addProperty("status", st.autoApprove ? "1" : "3");
        message(r.user, "店铺资料已提交", "您的店铺资料已提交，平台将在1-3个工作日内完成审核");
        r.msg = fromSettings ? "资料已提交，请等待审核" : "资料提交成功\\n平台将在1-3个工作日内完成审核\\n审核通过后即可开始营业";
        return fromSettings ? null : storeView(r);
    }

    private JsonElement modifyStore(Req r) {
        if (r.p("name", "").isEmpty()) throw new Fail(null, "请填写店铺名称");
        for (String k : new String[]{"name", "accountNo", "subBranch"}) if (!r.p(k, "").isEmpty()) r.store.addProperty(k, r.p(k));
        r.msg = "修改成功";
        return null;
    }

    private JsonElement openClose(Req r) {
        active(r);
        String open = r.p("open", "");
        if (!open.matches("[01]")) throw new Fail(null, "参数错误");
        r.store.addProperty("open", open);
        r.msg = open.equals("1") ? "开店成功" : "关店成功";
        return null;
    }

    private double surplus(Req r) { return d(r.store, "quota") - d(r.store, "usedQuota"); }

    private JsonElement quota(Req r) {
        r.msg = "查询成功";
        return obj("quotaType", s(r.store, "quotaType"), "quota", s(r.store, "quota"), "usedQuota", num2(d(r.store, "usedQuota")),
                "surplus", num2(surplus(r)), "quotaTypeDesc", s(r.store, "quotaTypeDesc"));
    }

    private List<JsonObject> retail() { return list(arr(st.root, "retailStores")); }

    private JsonElement retailStores(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : retail())
            if (s(x, "retailStoreName").contains(r.p("name", ""))) l.add(obj("retailUserId", s(x, "retailUserId"), "name", s(x, "retailStoreName")));
        r.msg = "查询成功";
        return page(r, l, 10);
    }

    private boolean blacklisted(Req r, String retailStoreId) {
        for (JsonElement e : arr(r.store, "blacklist")) if (e.getAsString().equals(retailStoreId)) return true;
        return false;
    }

    private JsonObject buyer(JsonObject x) {
        JsonObject o = new JsonObject();
        o.addProperty("retailStoreId", x.get("retailStoreId").getAsInt());
        o.addProperty("retailStoreName", s(x, "retailStoreName"));
        return o;
    }

    private JsonElement searchBuyers(Req r) {
        String name = r.p("retailStoreName", ""), since = LocalDate.now().minusDays(14).toString();
        Set<String> recent = new HashSet<>();
        for (JsonObject o : list(arr(r.store, "orders"))) if (s(o, "createdTime", "").compareTo(since) >= 0) recent.add(s(o, "retailStoreId"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : retail()) {
            String id = s(x, "retailStoreId");
            if (!blacklisted(r, id) && (name.isEmpty() ? recent.contains(id) : s(x, "retailStoreName").contains(name))) l.add(buyer(x));
        }
        r.msg = "查询成功";
        return page(r, l, 15);
    }

    private JsonElement addBuyer(Req r) {
        JsonObject x = find(arr(st.root, "retailStores"), "retailStoreId", r.p("retailStoreId"));
        if (x == null) throw new Fail(null, "买家不存在");
        if (blacklisted(r, s(x, "retailStoreId"))) throw new Fail(null, "该买家已在黑名单中");
        arr(r.store, "blacklist").add(x.get("retailStoreId").getAsInt());
        r.msg = "已将" + s(x, "retailStoreName") + "加入黑名单";
        return null;
    }

    private JsonElement blackList(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(r.store, "blacklist")) a.add(buyer(find(arr(st.root, "retailStores"), "retailStoreId", e.getAsString())));
        JsonObject o = new JsonObject();
        o.add("list", a);
        r.msg = "查询成功";
        return o;
    }

    private JsonElement removeBuyer(Req r) {
        JsonArray a = arr(r.store, "blacklist");
        for (int i = 0; i < a.size(); i++)
            if (a.get(i).getAsString().equals(r.p("retailStoreId"))) {
                a.remove(i);
                r.msg = "已移出黑名单";
                return null;
            }
        throw new Fail(null, "该买家不在黑名单中");
    }

    private JsonElement dict(Req r) {
        JsonObject all = st.root.getAsJsonObject("dict"), o = new JsonObject();
        for (String id : r.p("typeids", "").split(","))
            if (!id.trim().isEmpty()) o.add(id.trim(), all.has(id.trim()) ? all.get(id.trim()).deepCopy() : new JsonObject());
        r.msg = "查询成功";
        return o;
    }

    // ---------------------------------------------------------------- coupons

    /** A coupon as the app reads it; an unused coupon past its due date counts as expired ("2"). */
    private JsonObject couponView(JsonObject c) {
        JsonObject v = c.deepCopy();
        String used = "0".equals(s(c, "used")) && s(c, "dueTime", "9").compareTo(today()) < 0 ? "2" : s(c, "used");
        JsonObject retail = find(arr(st.root, "retailStores"), "retailUserId", s(c, "retailUserId"));
        v.addProperty("used", used);
        v.addProperty("usedDesc", dictLabel("RETAIL_PREFERENTIAL_USED", used));
        v.addProperty("typeDesc", dictLabel("RETAIL_PREFERENTIAL_TYPE", s(c, "type")));
        v.addProperty("achieveTypeDesc", dictLabel("RETAIL_PREFERENTIAL_ACHIEVETYPE", s(c, "achieveType")));
        v.addProperty("sendExplainDesc", dictLabel("RETAIL_PREFERENTIAL_SENDEXPLAIN_MANAGE", s(c, "sendExplain")));
        v.addProperty("retailStoreName", retail == null ? "" : s(retail, "retailStoreName"));
        v.addProperty("rangeTypeDesc", "全场通用");
        v.addProperty("usableRangeDesc", "本店商品");
        v.addProperty("senderTypeDesc", "供应商");
        for (String k : new String[]{"effectTime", "dueTime", "usedTime"})   // the app reads these as epoch millis
            if (!s(c, k, "").isEmpty()) v.addProperty(k, String.valueOf(BackendState.millis(s(c, k))));
        return v;
    }

    private JsonElement couponTotals(Req r) {
        double[] amount = new double[3], money = new double[3];
        for (JsonObject c : list(arr(r.store, "coupons"))) {
            int used = Integer.parseInt(s(couponView(c), "used"));
            amount[used]++;
            money[used] += d(c, "money");
        }
        JsonArray a = new JsonArray();
        for (int i = 0; i < 3; i++) a.add(obj("used", "" + i, "amount", num2(amount[i]), "money", num2(money[i])));
        JsonObject o = obj("totalAmount", num2(amount[0] + amount[1] + amount[2]), "totalMoney", num2(money[0] + money[1] + money[2]));
        o.add("list", a);
        r.msg = "查询成功";
        return o;
    }

    private JsonElement autoExists(Req r) {
        JsonElement a = r.store.get("autoCoupon");
        r.msg = "查询成功";
        return a == null || a.isJsonNull() ? null : obj("supplyAutoPreferentialId", s(a.getAsJsonObject(), "supplyAutoPreferentialId"));
    }

    private void checkCoupon(Req r, String type, String achieve, String money, String effect, String due) {
        double m = num(money);
        if (m <= 0) throw new Fail(null, "优惠金额必须大于0");
        if ("1".equals(type) && "1".equals(r.p("achieveType")) && num(achieve) < m) throw new Fail(null, "优惠金额不能大于使用条件金额");
        if (day(effect) == null || day(due) == null || day(effect).compareTo(day(due)) > 0) throw new Fail(null, "请填写正确的有效期");
        if (!"0".equals(s(r.store, "quotaType")) && m > surplus(r)) throw new Fail(null, "优惠金额已大于你的剩余配额，请重新填写");
    }

    private JsonElement giveCoupon(Req r) {
        JsonObject retail = find(arr(st.root, "retailStores"), "retailUserId", r.p("retailUserId"));
        if (retail == null) throw new Fail(null, "请选择赠送对象");
        String type = r.p("type", "");
        if (!type.matches("[12]")) throw new Fail(null, "请选择优惠券类型");
        checkCoupon(r, type, r.p("achieve"), r.p("money"), r.p("effectTime"), r.p("dueTime"));
        String id = st.id();
        JsonObject c = obj("retailPreferentialId", id, "code", "YH" + id, "name", r.p("name", dictLabel("RETAIL_PREFERENTIAL_TYPE", type)),
                "type", type, "achieveType", r.p("achieveType", "1"), "achieve", r.p("achieve", "1"), "money", r.p("money"),
                "rangeType", r.p("rangeType", "1"), "usableRange", r.p("usableRange", "2"), "effectTime", day(r.p("effectTime")),
                "dueTime", day(r.p("dueTime")), "sendExplain", r.p("sendExplain", ""), "remark", r.p("remark", ""), "used", "0",
                "usedTime", "", "retailUserId", r.p("retailUserId"), "senderId", r.p("senderId", s(r.store, "supplyStoreId")),
                "senderType", r.p("senderType", "2"), "createdTime", now(), "createdBy", s(r.user, "username"));
        arr(r.store, "coupons").add(c);
        r.store.addProperty("usedQuota", num2(d(r.store, "usedQuota") + num(r.p("money"))));
        r.msg = "已成功赠送给" + s(retail, "retailStoreName");
        return null;
    }

    private JsonElement couponList(Req r) {
        String used = r.p("used", ""), type = r.p("type", ""), explain = r.p("sendExplain", ""), name = r.p("name", "");
        String from = day(r.p("startTime")), to = day(r.p("endTime")), dateType = r.p("dateType", "");
        if (dateType.matches("[123]")) from = LocalDate.now().minusDays(dateType.equals("1") ? 7 : dateType.equals("2") ? 30 : 90).toString();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : list(arr(r.store, "coupons"))) {
            JsonObject v = couponView(c);
            String created = day(s(c, "createdTime"));
            if ((used.isEmpty() || used.equals(s(v, "used"))) && (type.isEmpty() || type.equals(s(v, "type")))
                    && (explain.isEmpty() || explain.equals(s(v, "sendExplain"))) && (from == null || created.compareTo(from) >= 0)
                    && (to == null || created.compareTo(to) <= 0) && (r.p("retailUserId", "").isEmpty() || r.p("retailUserId").equals(s(v, "retailUserId")))
                    && (name.isEmpty() || (s(v, "name") + s(v, "retailStoreName") + s(v, "code")).contains(name))) l.add(v);
        }
        l.sort(by("createdTime").reversed());
        r.msg = "查询成功";
        return page(r, l, 10);
    }

    private JsonObject auto(Req r) {
        JsonElement a = r.store.get("autoCoupon");
        if (a == null || a.isJsonNull() || !s(a.getAsJsonObject(), "supplyAutoPreferentialId").equals(r.p("supplyAutoPreferentialId")))
            throw new Fail(null, "首单优惠券不存在");
        return a.getAsJsonObject();
    }

    private JsonElement autoCoupon(Req r) {
        JsonObject v = auto(r).deepCopy();
        v.addProperty("supplyStoreId", s(r.store, "supplyStoreId"));
        r.msg = "查询成功";
        return v;
    }

    private JsonElement saveAutoCoupon(Req r) {
        String type = r.p("preferentialType", "");
        if (!type.matches("[12]")) throw new Fail(null, "请选择优惠券类型");
        checkCoupon(r, type, r.p("achieve"), r.p("money"), r.p("effectTime"), r.p("dueTime"));
        JsonObject a;
        if (r.p.containsKey("supplyAutoPreferentialId")) a = auto(r);
        else if (r.store.get("autoCoupon") != null && !r.store.get("autoCoupon").isJsonNull()) throw new Fail(null, "首单优惠券已存在");
        else {
            a = obj("supplyAutoPreferentialId", st.id(), "status", "0", "createdTime", now());
            r.store.add("autoCoupon", a);
        }
        for (String k : new String[]{"name", "usableRange", "preferentialType", "achieveType", "achieve", "money", "type", "sendExplain", "remark"})
            if (r.p(k) != null) a.addProperty(k, r.p(k));
        a.addProperty("effectTime", day(r.p("effectTime")));
        a.addProperty("dueTime", day(r.p("dueTime")));
        a.addProperty("updatedTime", now());
        r.msg = "首单优惠券保存成功";
        return obj("supplyAutoPreferentialId", s(a, "supplyAutoPreferentialId"));
    }

    private JsonElement autoCouponStatus(Req r) {
        String status = r.p("status", "");
        if (!status.matches("[01]")) throw new Fail(null, "参数错误");
        auto(r).addProperty("status", status);
        r.msg = status.equals("1") ? "开启成功" : "关闭成功";
        return null;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject order(Req r) {
        JsonObject o = find(arr(r.store, "orders"), "retailOrderId", r.p("retailOrderId"));
        if (o == null) throw new Fail(null, "订单不存在");
        return o;
    }

    private JsonObject product(Req r, String id) { return find(arr(r.store, "products"), "supplyProductId", id); }

    private String unitName(String saleUnit) { return dictLabel("PROD_SALE_UNIT", saleUnit); }

    private static String firstImg(JsonObject p) {
        for (String x : s(p, "productImg", "").split(",")) if (!x.isEmpty() && !x.equals("_")) return x;
        return "";
    }

    /** An order as OrderFormBigInfo: items completed from the products, totals computed from the items. */
    private JsonObject orderView(Req r, JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonArray items = new JsonArray();
        double money = 0, rebate = 0, pieces = 0;
        for (JsonObject it : list(arr(v, "items"))) {
            JsonObject p = product(r, s(it, "supplyProductId"));
            if (p != null) for (String k : ITEM_FROM_PRODUCT) if (!it.has(k)) it.add(k, p.get(k));
            if (!it.has("productImg")) it.addProperty("productImg", firstImg(p));
            it.addProperty("special", p != null && "2".equals(s(p, "type")) ? "1" : "2");
            it.addProperty("saleUnitName", unitName(s(it, "saleUnit")));
            double sub = d(it, "price") * ("2".equals(s(it, "saleUnit")) ? d(it, "bookWeight") : num(s(it, "actualPiece", s(it, "bookPiece"))));
            it.addProperty("subtotal", money(sub));
            it.addProperty("rebateMoney", s(it, "rebateMoney", "0"));
            it.remove("weights");
            money += sub;
            rebate += d(it, "rebateMoney");
            pieces += d(it, "bookPiece");
            items.add(it);
        }
        JsonObject retail = find(arr(st.root, "retailStores"), "retailStoreId", s(o, "retailStoreId"));
        for (String k : new String[]{"receiveName", "phone", "address"}) v.addProperty(k, s(retail, k));
        v.addProperty("storeName", s(retail, "retailStoreName"));
        v.add("items", items);
        v.addProperty("totalProduct", String.valueOf(items.size()));
        v.addProperty("totalPiece", num2(pieces));
        v.addProperty("totalAmount", num2(pieces));
        v.addProperty("deductSallerMoney", s(o, "deductSallerMoney", "0"));
        v.addProperty("expectReceiveMoney", money(money - rebate - d(o, "deductSallerMoney")));
        int status = (int) num(s(o, "status"));
        if (!v.has("statusDesc")) v.addProperty("statusDesc", status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "--");
        return v;
    }

    private List<JsonObject> orders(Req r, String... statuses) {
        List<String> want = Arrays.asList(statuses);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(arr(r.store, "orders"))) if (want.contains(s(o, "status"))) l.add(orderView(r, o));
        l.sort(by("createdTime").reversed());
        return l;
    }

    private JsonElement orderList(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject full : orders(r, r.p("status", "0,1,2,3,5,6,7,8,9").split(","))) {
            JsonObject v = new JsonObject();
            for (String k : ORDER_BRIEF) v.add(k, full.get(k));
            JsonArray imgs = new JsonArray();
            for (JsonObject it : list(full.getAsJsonArray("items"))) {
                JsonObject img = new JsonObject();
                img.addProperty("supplyPlatformProductId", (int) d(it, "supplyPlatformProductId"));
                img.addProperty("special", Integer.parseInt(s(it, "special")));
                img.addProperty("productImg", s(it, "productImg"));
                imgs.add(img);
            }
            v.add("items", imgs);
            l.add(v);
        }
        r.msg = "查询成功";
        return page(r, l, 10);
    }

    private JsonElement finishSorting(Req r) {
        JsonObject o = order(r);
        if (!"0".equals(s(o, "status"))) throw new Fail(null, "该订单不是新订单，不能完成分拣");
        o.addProperty("status", "2");
        o.addProperty("sepaTime", now());
        r.msg = "分拣完成";
        return null;
    }

    private JsonElement unsortedSummary(Req r) {
        Map<String, JsonObject> sum = new LinkedHashMap<>();
        for (JsonObject o : orders(r, "0"))
            for (JsonObject it : list(o.getAsJsonArray("items"))) {
                JsonObject x = sum.get(s(it, "supplyProductId"));
                if (x == null) {
                    sum.put(s(it, "supplyProductId"), x = it.deepCopy());
                    x.addProperty("value", s(it, "properties"));
                    x.addProperty("bookPieceCount", "0");
                }
                x.addProperty("bookPieceCount", num2(d(x, "bookPieceCount") + d(it, "bookPiece")));
            }
        r.msg = "查询成功";
        return page(r, new ArrayList<>(sum.values()), 10);
    }

    private JsonElement weights(Req r) {
        JsonObject o = order(r), out = new JsonObject();
        for (JsonObject it : list(arr(o, "items"))) {
            JsonObject p = product(r, s(it, "supplyProductId"));
            String number = s(p, "productNumber"), time = s(o, "sendTime", s(o, "createdTime"));
            JsonArray a = out.has(number) ? out.getAsJsonArray(number) : new JsonArray();
            int i = 0;
            for (JsonElement w : arr(it, "weights"))
                a.add(obj("retailOrderId", s(o, "retailOrderId"), "productNumber", number, "retailOrderItemId", s(it, "retailOrderItemId"),
                        "weight", w.getAsString(), "createdBy", s(r.store, "owner", "system"), "remark", "", "productCode", number,
                        "createdTime", time, "retailOrderItemWeightId", s(it, "retailOrderItemId") + "-" + ++i,
                        "deductWeight", s(p, "deductWeight", "0"), "updatedTime", time, "updatedBy", s(r.store, "owner", "system")));
            if (a.size() > 0) out.add(number, a);
        }
        r.msg = "查询成功";
        return out;
    }

    private JsonElement rebate(Req r) {
        JsonObject o = order(r), view = orderView(r, o);
        Map<JsonObject, Double> rebates = new LinkedHashMap<>();   // item -> rebate; all checked before any change
        for (JsonElement e : parseList(r)) {
            String id = s(e.getAsJsonObject(), "retailOrderItemId");
            JsonObject it = find(arr(o, "items"), "retailOrderItemId", id);
            double money = d(e.getAsJsonObject(), "rebateMoney");
            if (it == null) continue;
            if (money < 0 || money > d(find(view.getAsJsonArray("items"), "retailOrderItemId", id), "subtotal"))
                throw new Fail(null, "优惠金额不能大于商品小计");
            rebates.put(it, money);
        }
        if (rebates.isEmpty()) throw new Fail(null, "未找到订单商品");
        for (Map.Entry<JsonObject, Double> e : rebates.entrySet()) e.getKey().addProperty("rebateMoney", money(e.getValue()));
        r.msg = "优惠添加成功";
        return null;
    }

    private JsonElement salesSummary(Req r) {
        Map<String, Double> pieces = new LinkedHashMap<>(), totals = new LinkedHashMap<>();
        for (JsonObject o : orders(r, "0", "1", "2", "3", "5", "7", "8", "9"))
            for (JsonObject it : list(o.getAsJsonArray("items"))) {
                String date = day(s(o, "createdTime")), k = date + "\n" + s(it, "productName");
                pieces.merge(k, d(it, "bookPiece"), Double::sum);
                totals.merge(date, d(it, "bookPiece"), Double::sum);
            }
        List<String> keys = new ArrayList<>(pieces.keySet());
        keys.sort(Comparator.comparing((String k) -> k.substring(0, 10)).reversed().thenComparing(k -> k));
        int p = Math.max(0, (int) num(r.p("page")));
        JsonArray days = new JsonArray();
        JsonObject cur = null;
        for (String k : keys.subList(Math.min(keys.size(), p * 15), Math.min(keys.size(), p * 15 + 15))) {
            String date = k.substring(0, 10);
            if (cur == null || !date.equals(s(cur, "date"))) {
                days.add(cur = obj("date", date, "total", num2(totals.get(date))));
                cur.add("item", new JsonArray());
            }
            cur.getAsJsonArray("item").add(obj("productName", k.substring(11), "piece", num2(pieces.get(k))));
        }
        JsonObject out = new JsonObject();
        out.add("list", days);
        r.msg = "查询成功";
        return out;
    }

    private JsonElement unpriced(Req r) {
        int n = 0;
        for (JsonObject o : orders(r, "0", "1", "2", "5", "7", "9")) {
            if (!"1".equals(s(o, "book"))) continue;
            for (JsonObject it : list(o.getAsJsonArray("items")))
                if (d(it, "price") <= 0) {
                    n++;
                    break;
                }
        }
        if (n == 0) throw new Fail(null, "没有未录入价格的预订单");
        r.msg = "您有" + n + "个预订单尚未录入价格，请及时录入";
        return null;
    }

    /** Earnings: the expected money of signed orders (status 3), by sign day. */
    private List<JsonObject> signed(Req r) {
        List<JsonObject> l = orders(r, "3");
        for (JsonObject o : l) o.addProperty("day", day(s(o, "signTime", s(o, "createdTime"))));
        return l;
    }

    private JsonElement dayEarnings(Req r) {
        String today = today(), yesterday = LocalDate.now().minusDays(1).toString();
        String month = "1".equals(r.p("monthType")) ? LocalDate.now().minusMonths(1).toString().substring(0, 7) : today.substring(0, 7);
        double y = 0, m = 0, year = 0;
        Map<String, Map<String, Double>> days = new LinkedHashMap<>();
        for (JsonObject o : signed(r)) {
            String dd = s(o, "day");
            double e = d(o, "expectReceiveMoney");
            if (dd.equals(yesterday)) y += e;
            if (dd.startsWith(today.substring(0, 7))) m += e;
            if (dd.startsWith(today.substring(0, 4))) year += e;
            if (dd.startsWith(month)) days.computeIfAbsent(dd, k -> new LinkedHashMap<>()).merge(s(o, "storeName"), e, Double::sum);
        }
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, Map<String, Double>> e : days.entrySet()) {
            JsonArray stores = new JsonArray();
            double sum = 0;
            for (Map.Entry<String, Double> x : e.getValue().entrySet()) {
                JsonObject c = obj("retailStoreName", x.getKey());
                c.addProperty("offerEarningOfRetail", Math.round(x.getValue() * 100) / 100.0);
                stores.add(c);
                sum += x.getValue();
            }
            JsonObject dayObj = obj("date", e.getKey(), "earning", money(sum));
            dayObj.add("classifyOfRetail", stores);
            l.add(dayObj);
        }
        l.sort(by("date").reversed());
        JsonObject out = page(r, l, 10);
        out.add("earningOfDays", out.remove("list"));
        out.addProperty("yesterdayEarning", money(y));
        out.addProperty("monthEarning", money(m));
        out.addProperty("yearEarning", money(year));
        r.msg = "查询成功";
        return out;
    }

    private JsonElement monthEarnings(Req r) {
        Map<String, Double> months = new LinkedHashMap<>();
        for (JsonObject o : signed(r)) months.merge(s(o, "day").substring(0, 7), d(o, "expectReceiveMoney"), Double::sum);
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, Double> e : months.entrySet()) l.add(obj("month", e.getKey(), "totalEarning", money(e.getValue())));
        l.sort(by("month").reversed());
        r.msg = "查询成功";
        return json(l);
    }

    // ---------------------------------------------------------------- products

    private JsonObject productView(JsonObject p) {
        JsonObject v = p.deepCopy();
        v.addProperty("saleUnitName", unitName(s(p, "saleUnit")));
        v.addProperty("name", s(p, "productName"));
        return v;
    }

    private List<JsonObject> products(Req r, String type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list(arr(r.store, "products"))) if (type == null || type.equals(s(p, "type"))) l.add(p);
        l.sort(Comparator.comparingDouble((JsonObject p) -> d(p, "sort")).thenComparing(by("supplyProductId")));
        return l;
    }

    private JsonElement productList(Req r) {
        String type = r.p("type", null), hide = r.p("hide", "0"), status = r.p("status", null), name = r.p("name", "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : products(r, type)) {
            boolean hidden = "1".equals(s(p, "hide"));
            // Product screens (type sent): hide "0" all, "1" hidden, "2" shown; status filters the shelf state.
            // Hide screens (no type): hide "1" hidden, otherwise shown; their status "0" means "not banned".
            boolean ok = type != null ? (hide.equals("1") ? hidden : !hide.equals("2") || !hidden) && (status == null || status.equals(s(p, "status")))
                    : hide.equals("1") == hidden && !"2".equals(s(p, "status"));
            if (ok && (s(p, "productName") + s(p, "productNumber")).contains(name)) l.add(productView(p));
        }
        JsonObject out = page(r, l, 10);
        out.addProperty("showDate", today());
        out.addProperty("date", now());
        out.addProperty("stockEditType", "1");
        r.msg = "查询成功";
        return out;
    }

    private JsonElement editBatch(Req r) {
        active(r);
        Map<JsonObject, JsonObject> edits = new LinkedHashMap<>();   // product -> edited row; all checked before any change
        for (JsonElement e : parseList(r)) {
            JsonObject x = e.getAsJsonObject(), p = product(r, s(x, "supplyProductId"));
            if (p == null) p = find(arr(r.store, "products"), "productNumber", s(x, "productNumber"));
            if (p == null || !s(p, "type").equals(r.p("type", s(p, "type")))) continue;
            if ("2".equals(s(p, "status")) || "2".equals(s(p, "platformProductStatus")) || "0".equals(s(p, "platformProductStatus")))
                throw new Fail(null, s(p, "productName") + "已被平台锁定，不能编辑");
            if (num(s(x, "stock")) < 0 || num(s(x, "price")) < 0) throw new Fail(null, "价格和库存不能为负数");
            if ("1".equals(s(x, "status")) && num(s(x, "price", s(p, "price"))) <= 0) throw new Fail(null, s(p, "productName") + "上架商品价格必须大于0");
            edits.put(p, x);
        }
        if (edits.isEmpty()) throw new Fail(null, "没有可修改的商品");
        for (Map.Entry<JsonObject, JsonObject> e : edits.entrySet()) {
            JsonObject p = e.getKey(), x = e.getValue();
            int stock = (int) num(s(x, "stock", s(p, "stock")));
            p.addProperty("stock", String.valueOf(stock));
            p.addProperty("price", money(num(s(x, "price", s(p, "price")))));
            p.addProperty("status", stock == 0 ? "0" : s(x, "status", s(p, "status")));
            String unit = s(x, "saleUnit");
            for (Map.Entry<String, JsonElement> u : st.root.getAsJsonObject("dict").getAsJsonObject("PROD_SALE_UNIT").entrySet())
                if (u.getValue().getAsString().equals(s(x, "saleUnitName"))) unit = u.getKey();
            if (!unitName(unit).isEmpty()) p.addProperty("saleUnit", unit);
        }
        r.msg = "修改成功，共修改" + edits.size() + "件商品";
        return null;
    }

    private JsonElement hide(Req r) {
        active(r);
        String hide = r.p("hide", "");
        if (!hide.matches("[01]")) throw new Fail(null, "参数错误");
        int n = 0;
        for (String id : r.p("supplyProductId", "").split(",")) {
            JsonObject p = product(r, id.trim());
            if (p != null) {
                p.addProperty("hide", hide);
                n++;
            }
        }
        if (n == 0) throw new Fail(null, "请选择商品");
        r.msg = (hide.equals("1") ? "已隐藏" : "已取消隐藏") + n + "件商品";
        return null;
    }

    private List<JsonObject> sortable(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : products(r, r.p("type", "1"))) if (!"1".equals(s(p, "hide"))) l.add(p);
        return l;
    }

    private JsonElement sortList(Req r) {
        active(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : sortable(r))
            l.add(obj("supplyProductId", s(p, "supplyProductId"), "name", s(p, "productName"), "productNumber", s(p, "productNumber"),
                    "productImg", s(p, "productImg"), "sort", num2(d(p, "sort"))));
        r.msg = "查询成功";
        return page(r, l, 10);
    }

    private JsonElement sortSave(Req r) {
        active(r);
        List<JsonObject> rest = sortable(r), ordered = new ArrayList<>();
        for (JsonElement e : parseList(r)) {
            JsonObject x = e.getAsJsonObject(), p = find(json(rest), "supplyProductId", s(x, "supplyProductId"));
            if (p == null) p = find(json(rest), "productName", s(x, "name"));
            if (p != null) {
                rest.remove(p);
                ordered.add(p);
            }
        }
        if (ordered.isEmpty()) throw new Fail(null, "排序商品不存在");
        ordered.addAll(rest);
        for (int i = 0; i < ordered.size(); i++) ordered.get(i).addProperty("sort", i + 1);
        r.msg = "排序成功";
        return null;
    }

    private JsonObject productOf(Req r) {
        JsonObject p = product(r, r.p("supplyProductId"));
        if (p == null) throw new Fail(null, "商品不存在");
        return p;
    }

    private JsonElement productDetails(Req r) {
        JsonObject v = productView(productOf(r));
        JsonArray props = new JsonArray();
        for (String kv : s(v, "properties", "").split(";"))
            if (kv.contains(":")) props.add(obj("name", kv.substring(0, kv.indexOf(':')), "value", kv.substring(kv.indexOf(':') + 1)));
        v.add("properties", props);
        v.add("saleUnitOptions", st.root.getAsJsonObject("dict").get("PROD_SALE_UNIT").deepCopy());
        v.addProperty("supplyStoreId", s(r.store, "supplyStoreId"));
        v.addProperty("localProperties", "");
        r.msg = "查询成功";
        return v;
    }

    /** The product's attribute groups (its "name:value;..." properties), each offering the values that name has among the store's products. */
    private JsonElement productProperties(Req r) {
        JsonObject p = productOf(r);
        Map<String, Set<String>> groups = new LinkedHashMap<>();
        for (String kv : s(p, "properties", "").split(";"))
            if (kv.contains(":")) groups.put(kv.substring(0, kv.indexOf(':')), new java.util.LinkedHashSet<>());
        List<JsonObject> all = list(arr(r.store, "products"));
        all.remove(p);
        all.add(0, p);
        for (JsonObject o : all)
            for (String kv : s(o, "properties", "").split(";"))
                if (kv.contains(":") && groups.containsKey(kv.substring(0, kv.indexOf(':'))))
                    groups.get(kv.substring(0, kv.indexOf(':'))).add(kv.substring(kv.indexOf(':') + 1));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Set<String>> g : groups.entrySet()) {
            JsonObject o = obj("name", g.getKey(), "mustSelect", "1", "type", "1", "supplyPlatformProductPropertyNameId", String.valueOf(list.size() + 1));
            JsonArray items = new JsonArray();
            for (String v : g.getValue()) items.add(obj("value", v, "valueCode", String.valueOf(items.size() + 1)));
            o.add("items", items);
            list.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("totlePages", "1");
        page.add("list", list);
        r.msg = "查询成功";
        return page;
    }

    private JsonElement editProduct(Req r) {
        active(r);
        JsonObject p = productOf(r);
        if (r.p("descriptive", "").length() > 40) throw new Fail(null, "商品描述不能超过40个字");
        if (r.p("saleUnit") != null && unitName(r.p("saleUnit")).isEmpty()) throw new Fail(null, "请选择销售单位");
        if (num(r.p("deductWeight")) > num(s(p, "deductWeightTop", "0"))) throw new Fail(null, "减水重量不能超过" + s(p, "deductWeightTop") + "斤");
        if (r.p("price") != null && num(r.p("price")) <= 0 && "1".equals(s(p, "status"))) throw new Fail(null, "上架商品价格必须大于0");
        for (String k : new String[]{"saleUnit", "unitWeight", "price", "stock", "descriptive", "deductWeight", "productImg"})
            if (r.p(k) != null) p.addProperty(k, k.equals("price") ? money(num(r.p(k))) : r.p(k));
        if (num(s(p, "stock")) <= 0) p.addProperty("status", "0");
        r.msg = "商品信息修改成功";
        return null;
    }

    private JsonElement upload(Req r) {
        if (r.files.isEmpty()) throw new Fail(null, "请选择图片");
        st.files.putAll(r.files);
        r.msg = "上传成功";
        return null;
    }

    private JsonElement productImage(Req r) {
        active(r);
        JsonObject p = productOf(r);
        String img = r.p("productImg", "");
        for (String x : img.split(","))
            if (!x.isEmpty() && !x.equals("_") && !st.files.containsKey(x)) throw new Fail(null, "图片" + x + "未上传");
        p.addProperty("productImg", img);
        r.msg = "图片更新成功";
        return null;
    }

    // ---------------------------------------------------------------- print and wallet

    private JsonObject label(Req r, String id, int count) {
        JsonObject p = product(r, id), o = new JsonObject();
        o.addProperty("supplyProductId", Integer.parseInt(id));
        o.addProperty("productNumber", s(p, "productNumber"));
        o.addProperty("name", s(p, "productName"));
        o.addProperty("productName", s(p, "productName"));
        o.addProperty("norms", s(p, "levelName", "") + "/" + s(p, "packName", ""));
        o.addProperty("status", s(p, "status"));
        if (count > 0) o.addProperty("count", String.valueOf(count));
        return o;
    }

    private JsonElement labels(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(r.store, "labelQueue")) if (product(r, e.getAsString()) != null) l.add(label(r, e.getAsString(), 0));
        r.msg = "查询成功";
        return page(r, l, 10);
    }

    private JsonElement print(Req r) {
        String sign = r.p("sign", "");
        if (!sign.isEmpty() && find(arr(r.store, "printOrders"), "sign", sign) != null) {
            r.msg = "该打印任务已提交，请勿重复提交";
            return null;
        }
        JsonObject printer = null;
        for (JsonObject g : list(st.root.getAsJsonArray("printers")))
            if (s(g, "labelType").equals(r.p("labelType"))) printer = find(g.getAsJsonArray("list"), "printerCode", r.p("printerCode"));
        if (printer == null) throw new Fail(null, "请选择打印机");
        JsonArray labels = new JsonArray();
        int count = 0;
        for (JsonElement e : parseList(r)) {
            String id = s(e.getAsJsonObject(), "supplyProductId");
            int n = (int) d(e.getAsJsonObject(), "count");
            if (product(r, id) == null || n <= 0) throw new Fail(null, "打印商品或数量有误");
            JsonObject l = new JsonObject();
            l.addProperty("supplyProductId", id);
            l.addProperty("count", n);
            labels.add(l);
            count += n;
        }
        if (count == 0) throw new Fail(null, "请选择要打印的标签");
        double price = d(printer, "labelPrice"), cost = Math.round(count * price * 100) / 100.0, balance = d(r.store, "balance");
        if (balance < cost)
            throw new Fail("SHOW_DIALOG", "账户余额不足，剩余" + money(balance) + "元，请充值后再进行打印操作");
        // No job reaches any printer: the balance is charged and the order is recorded as already
        // printed (status "1") in the same call.
        r.store.addProperty("balance", Math.round((balance - cost) * 100) / 100.0);
        String id = st.id();
        JsonObject po = obj("printCode", "PO" + id, "printerCode", s(printer, "printerCode"), "labelType", r.p("labelType"),
                "printDateTime", now(), "status", "1", "statusDesc", "已打印", "sign", sign);
        po.addProperty("supplyPrintOrderId", Integer.parseInt(id));
        po.addProperty("labelPrice", price);
        po.add("labels", labels);
        arr(r.store, "printOrders").add(po);
        arr(r.store, "bills").add(obj("tradeType", "1", "tradeSymbol", "-", "tradeTypeName", "标签打印", "tradeMoney", money(cost), "tradeDate", now()));
        JsonArray queue = arr(r.store, "labelQueue");
        for (JsonElement l : labels)
            for (int i = queue.size() - 1; i >= 0; i--) if (queue.get(i).getAsString().equals(s(l.getAsJsonObject(), "supplyProductId"))) queue.remove(i);
        r.msg = "打印任务已提交，共" + labels.size() + "个商品，打印" + count + "张，扣费" + money(cost) + "元";
        return null;
    }

    private JsonObject printSummary(JsonObject po) {
        int labels = 0;
        for (JsonElement e : arr(po, "labels")) labels += (int) d(e.getAsJsonObject(), "count");
        JsonObject o = new JsonObject();
        o.addProperty("productAmount", arr(po, "labels").size());
        o.addProperty("labelAmount", labels);
        o.addProperty("costs", Math.round(labels * d(po, "labelPrice") * 100) / 100.0);
        return o;
    }

    private JsonElement printRecords(Req r) {
        String date = day(r.p("printDate"));
        Map<String, List<JsonObject>> days = new LinkedHashMap<>();
        List<JsonObject> all = list(arr(r.store, "printOrders"));
        all.sort(by("printDateTime").reversed());
        for (JsonObject po : all) {
            String dd = day(s(po, "printDateTime"));
            if (date != null && !date.equals(dd)) continue;
            JsonObject x = printSummary(po);
            for (String k : new String[]{"supplyPrintOrderId", "printCode", "status", "statusDesc"}) x.add(k, po.get(k));
            x.addProperty("printTime", s(po, "printDateTime"));
            JsonObject after = po.has("afterService") && !po.get("afterService").isJsonNull() ? po.getAsJsonObject("afterService") : null;
            x.addProperty("serviceStatus", s(after, "serviceStatus"));
            x.addProperty("serviceStatusDesc", s(after, "serviceStatusName"));
            days.computeIfAbsent(dd, k -> new ArrayList<>()).add(x);
        }
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : days.entrySet()) {
            int labels = 0;
            double costs = 0;
            for (JsonObject x : e.getValue()) {
                labels += (int) d(x, "labelAmount");
                costs += d(x, "costs");
            }
            JsonObject sum = new JsonObject(), dayObj = obj("printDate", e.getKey());
            sum.addProperty("numberOftimes", e.getValue().size());
            sum.addProperty("printQuantity", labels);
            sum.addProperty("costsOfDays", Math.round(costs * 100) / 100.0);
            dayObj.add("list", json(e.getValue()));
            dayObj.add("summarizing", sum);
            l.add(dayObj);
        }
        r.msg = "查询成功";
        return page(r, l, 3);
    }

    private JsonObject printOrder(Req r) {
        JsonObject po = find(arr(r.store, "printOrders"), "supplyPrintOrderId", r.p("supplyPrintOrderId"));
        if (po == null) throw new Fail(null, "打印记录不存在");
        return po;
    }

    private JsonElement printDetail(Req r) {
        JsonObject po = printOrder(r), out = new JsonObject(), info = new JsonObject();
        for (String k : new String[]{"printCode", "supplyPrintOrderId", "printDateTime", "printerCode", "status"}) info.add(k, po.get(k));
        info.addProperty("labelPrice", s(po, "labelPrice"));
        JsonArray labels = new JsonArray();
        for (JsonObject l : list(arr(po, "labels"))) labels.add(label(r, s(l, "supplyProductId"), (int) d(l, "count")));
        out.add("orderInfo", info);
        out.add("labelList", labels);
        out.add("summarizing", printSummary(po));
        out.add("afterService", po.has("afterService") ? po.get("afterService").deepCopy() : null);
        r.msg = "查询成功";
        return out;
    }

    private JsonElement afterSale(Req r) {
        JsonObject po = printOrder(r), sum = printSummary(po);
        if (po.has("afterService") && !po.get("afterService").isJsonNull()) throw new Fail(null, "该打印单已申请过售后");
        if (!today().equals(day(s(po, "printDateTime")))) throw new Fail(null, "仅可申请当天打印单的售后服务");
        String question = r.p("questionType", "");
        if (!question.matches("[12]")) throw new Fail(null, "请选择问题类型");
        int labels = (int) d(sum, "labelAmount"), n = question.equals("2") ? labels : (int) num(r.p("applyForNumberOfAfter"));
        if (n <= 0 || n > labels || question.equals("1") && n >= labels) throw new Fail(null, "售后数量有误");
        double money = num(r.p("applyMoney"));
        if (money < 0 || money > d(sum, "costs")) throw new Fail(null, "申请金额不能超过打印费用");
        JsonObject a = obj("serviceStatus", "0", "serviceStatusName", "处理中", "applyTime", now(), "question", r.p("question", ""),
                "questionType", question, "applyType", r.p("applyType", "0"),
                "applyTypeName", dictLabel("SUPPLY_AFTER_PRINT_SERVICE_APPLYTYPE", r.p("applyType", "0")),
                "applyMoney", money(money), "refundMoney", "0", "disposeDescription", "", "applyForNumberOfAfter", String.valueOf(n));
        po.add("afterService", a);
        r.msg = "售后申请已提交，平台将尽快为您处理";
        return null;
    }

    private JsonElement bills(Req r) {
        String type = r.p("tradeType", "0");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : list(arr(r.store, "bills"))) if (type.equals("0") || type.equals(s(b, "tradeType"))) l.add(b.deepCopy());
        l.sort(by("tradeDate").reversed());
        r.msg = "查询成功";
        return page(r, l, 10);
    }

    private JsonElement prepaid(Req r) {
        String type = r.p("type", ""), money = money(num(r.p("money")));
        if (num(money) <= 0) throw new Fail(null, "充值金额必须大于0");
        if (!type.matches("[12]")) throw new Fail(null, "请选择支付方式");
        String no = "CZ" + st.id(), stamp = String.valueOf(System.currentTimeMillis() / 1000), obj;
        if (type.equals("1")) {
            String content = "app_id=stub&biz_content={\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + money
                    + "\",\"subject\":\"钱包充值\"}&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + stamp;
            // The sign is a random hex string, not a signature computed over the order parameters,
            // so the payment service would not accept this order string.
            obj = content + "&sign=" + UUID.randomUUID().toString().replace("-", "");
        } else {
            JsonObject w = obj("appid", "stub", "partnerid", "stub", "prepayid", no, "package", "Sign=WXPay",
                    "noncestr", UUID.randomUUID().toString().substring(0, 8), "timestamp", stamp);
            // As with the other payment type, this sign is random rather than computed from the
            // parameters, so the prepay data cannot complete a real payment.
            w.addProperty("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            obj = w.toString();
        }
        arr(r.store, "prepaid").add(obj("orderNo", no, "money", money, "type", type, "status", "0", "createdTime", now()));
        r.msg = "下单成功";
        return new JsonPrimitive(obj);
    }

    // ---------------------------------------------------------------- version and guide images

    private JsonElement pageInfo(Req r) {
        JsonObject v = st.version();
        r.msg = "查询成功";
        return obj("appVersion", s(v, "versionName"), "appFilePath", url(r, s(v, "apkFile")), "appUpdateInfo", s(v, "upgradeInfo"),
                "version", s(v, "hotfixVersion"), "file_path", url(r, s(v, "hotfixFile")), "updateInfo", s(v, "hotfixInfo"));
    }

    private JsonElement guideImages(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject g : list(arr(st.root, "guideImages")))
            if (s(g, "type").equals(r.p("type", "0"))) {
                JsonObject v = g.deepCopy();
                v.remove("type");
                a.add(v);
            }
        r.msg = "查询成功";
        return a;
    }
}
