// Stands in for the app's backend: the in-memory data of the replacement server (BackendServer),
// seeded from backend-seed.json on every start. Public methods let tests read and steer the state.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendState {

    /** The seeded account: phone and the plain password whose 30-round MD5 hash is stored. */
    public static final String SEED_PHONE = "13800000000";
    public static final String SEED_PASSWORD = "123456";

    final JsonObject root;
    final Map<String, JsonObject> tokens = new HashMap<>();   // token -> user
    final Map<String, String> codes = new HashMap<>();        // phone#type -> last issued code
    final Map<String, String> issued = new HashMap<>();    // phone#type -> last issued code, kept after use (for tests)
    final Map<String, byte[]> files = new HashMap<>();        // file name -> bytes (images, pages, downloads)
    final Random random = new Random();
    String maintenance;                                       // non-null: every API call answers code "506"
    boolean autoApprove;
    int nextId = 10000;

    BackendState() {
        String text;
        try (InputStream in = BackendState.class.getResourceAsStream("/backend-seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("backend-seed.json not on the class path", e);
        }
        Matcher m = Pattern.compile("@D(-?\\d+)").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
        m.appendTail(sb);
        root = new JsonParser().parse(sb.toString()).getAsJsonObject();
        Matcher img = Pattern.compile("[\\w-]+\\.png").matcher(text);
        while (img.find()) files.put(img.group(), png(img.group()));
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("pages").entrySet()) {
            String t = e.getValue().getAsString();
            files.put(e.getKey(), ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>"
                    + t + "</h1><p>" + t + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject v = version();
        offerApk(v.get("versionCode").getAsInt(), v.get("versionName").getAsString(), "true".equals(s(v, "forceUpdate")));
        offerHotfix(v.get("hotfixVersion").getAsString());
    }

    // ---------- accessors for tests (all live objects; the server locks on this state) ----------

    /** The last verification code createCode issued for phone and type ("1" register, "2" reset, "3" new phone), used or not. */
    public synchronized String lastCode(String phone, String type) {
        return issued.get(phone + "#" + type);
    }

    public synchronized JsonObject user(String phone) {
        return find(arr(root, "users"), "username", phone);
    }

    /** The store of the account with this phone (fields of UserStoreInfo plus products, orders, bills, ...), or null. */
    public synchronized JsonObject store(String phone) {
        JsonObject u = user(phone);
        return u == null ? null : storeOf(u);
    }

    public synchronized double balance(String phone) {
        return store(phone).get("balance").getAsDouble();
    }

    public synchronized void setBalance(String phone, double balance) {
        store(phone).addProperty("balance", balance);
    }

    public synchronized JsonArray products(String phone) { return arr(store(phone), "products"); }
    public synchronized JsonArray orders(String phone) { return arr(store(phone), "orders"); }
    public synchronized JsonArray bills(String phone) { return arr(store(phone), "bills"); }
    public synchronized JsonArray printOrders(String phone) { return arr(store(phone), "printOrders"); }
    public synchronized JsonArray labelQueue(String phone) { return arr(store(phone), "labelQueue"); }
    public synchronized JsonArray coupons(String phone) { return arr(store(phone), "coupons"); }
    public synchronized JsonArray blacklist(String phone) { return arr(store(phone), "blacklist"); }
    /** Pay orders made by supplyWalletPrepaid (never paid: no payment is taken). */
    public synchronized JsonArray prepaid(String phone) { return arr(store(phone), "prepaid"); }
    public synchronized JsonArray messages(String phone) { return arr(user(phone), "messages"); }
    public synchronized JsonArray feedback() { return arr(root, "feedback"); }
    public synchronized JsonArray guideImages() { return arr(root, "guideImages"); }
    public synchronized JsonObject version() { return root.getAsJsonObject("version"); }

    /** Bytes of a served file (generated image, uploaded image, page, apk, hot-fix zip), or null. */
    public synchronized byte[] file(String name) { return files.get(name); }

    public synchronized boolean isLoggedIn(String token) { return tokens.containsKey(token); }

    /** Non-null: every API call fails with code "506" and this text as msg (maintenance screen). */
    public synchronized void setMaintenance(String timeText) { maintenance = timeText; }

    /** True: stores created by addStoreInfo are approved at once (status "1") instead of "3" (in review). */
    public synchronized void setAutoApprove(boolean on) { autoApprove = on; }

    public synchronized void setStoreStatus(String phone, String status) { store(phone).addProperty("status", status); }

    /** Offers an app version (login's "code#name", getPageInfo's appVersion) and serves a matching apk. */
    public synchronized void offerApk(int versionCode, String versionName, boolean force) {
        JsonObject v = version();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("forceUpdate", String.valueOf(force));
        v.addProperty("apkFile", "daltalia-" + versionName + ".apk");
        files.put(s(v, "apkFile"), zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nApp-Version: " + versionName + "\n"));
    }

    /** Offers an RN hot-fix version (getPageInfo's version) and serves a zip holding index.android.bundle. */
    public synchronized void offerHotfix(String hotfixVersion) {
        JsonObject v = version();
        v.addProperty("hotfixVersion", hotfixVersion);
        v.addProperty("hotfixFile", "bundle-" + hotfixVersion + ".zip");
        files.put(s(v, "hotfixFile"), zip("index.android.bundle", "// hot fix " + hotfixVersion + "\n__hotfixVersion = \"" + hotfixVersion + "\";\n"));
    }

    // ---------- helpers used by the server ----------

    JsonObject storeOf(JsonObject user) {
        return find(arr(root, "stores"), "supplyUserId", s(user, "supplyUserId"));
    }

    String id() { return String.valueOf(++nextId); }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null || v.isEmpty() ? def : v;
    }

    static double d(JsonObject o, String k) { return num(s(o, k)); }

    static double num(String v) {
        try { return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static JsonObject find(JsonArray a, String k, String v) {
        if (v != null) for (JsonElement e : a) if (v.equals(s(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        return null;
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String num2(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : money(v); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String today() { return LocalDate.now().toString(); }

    /** "2024-3-5", "2024-03-05" or "2024-03-05 10:00:00" to "2024-03-05"; null when not a date. */
    static String day(String v) {
        if (v == null) return null;
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(v);
        return m.find() ? String.format(Locale.US, "%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
    }

    static long millis(String dateTime) {
        return LocalDateTime.parse((dateTime.length() == 10 ? dateTime + " 00:00:00" : dateTime).replace(' ', 'T'))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static byte[] png(String name) {
        try {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(String entry, String content) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry(entry));
                z.write(content.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
