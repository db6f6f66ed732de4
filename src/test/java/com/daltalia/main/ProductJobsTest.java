/*
 * Drives the product-management screens under Robolectric and checks both what the screens show
 * and what the product records returned by state() hold after each action. Most tests open a
 * session, start an activity, wait out asynchronous loads with settle and waitFor, act through
 * views or intents, then read products back by id. Camera flows go through MediaHost, a content
 * provider registered before every test under the media store authority; it hands out content URIs
 * and records the file each one names, so a test can write the photo there. Picker, camera and
 * crop results are returned with receiveResult after the test writes a real PNG where the app
 * expects it.
 */
package com.daltalia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.fragment.product.AllProductManageFragment;
import com.daltalia.fragment.product.BaseApplyFragment;
import com.daltalia.fragment.product.NormalAllProductFragment;
import com.daltalia.fragment.product.NormalBaseProductManageFragment;
import com.daltalia.fragment.product.NormalPutawayProductFragment;
import com.daltalia.fragment.product.NormalSoldOutProductFragment;
import com.daltalia.fragment.product.hideproduct.BaseHideProductFragment;
import com.daltalia.fragment.product.hideproduct.HideProductFragment;
import com.daltalia.fragment.product.hideproduct.NoHideProductFragment;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.CommodityAttributeInfo;
import com.daltalia.model.OriginInfo;
import com.daltalia.model.ProductManageInfo;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Products (jobs D1-D8): lists and batch edit, one product and its images, drag sort, hide/unhide, attributes. */
@Config(qualifiers = "w360dp-h3000dp")
public class ProductJobsTest extends AppTestBase {

    /**
     * Plays the device's media provider, which Android asks to scan the file a camera intent names (targets below 30) and
     * which hands the camera a content URI for it: the camera writes the file through that URI.
     */
    public static class MediaHost extends ContentProvider {
        /**
         * Static so tests can read it without the provider instance. Keys are the URIs issued by
         * call and values are the files they name. It is cleared before every test, so numbering
         * restarts at 1.
         */
        static final Map<Uri, File> files = new HashMap<>();

        /**
         * Takes the path argument as a file path and numbers the URI by the map size plus one: the
         * first call in a test yields .../media/1 and the second .../media/2. Entries are only
         * removed by the clear before each test, so a path asked for twice gets two URIs. The URI
         * comes back in the Bundle under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
            files.put(uri, new File(path));
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, uri);
            return b;
        }

        /**
         * Returning true lets the provider count as started. The CRUD methods below do nothing: no
         * cursor, no inserted URI, zero rows changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Clears first because the map is static and would otherwise keep URIs from an earlier test,
     * then registers a new provider instance under MediaStore.AUTHORITY.
     */
    @Before
    public void mediaProvider() {
        MediaHost.files.clear();
        Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
    }

    /**
     * Scans the product list in order and compares supplyProductId as a string. It returns that
     * element's object rather than a copy, so a test can change a product in place (as
     * chooseCommodityAttributes does). It returns null when no id matches.
     */
    private JsonObject product(String id) {
        for (JsonElement e : state().products(PHONE))
            if (e.getAsJsonObject().get("supplyProductId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private String toast() {
        // Runs the tasks posted to the main looper so a toast shown from a posted callback exists
        // before latestToast reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return latestToast();
    }

    /**
     * Returns the first fragment of the class in getFragments order, or null when none is
     * attached.
     */
    private static <T extends Fragment> T child(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    private static String shown(Fragment f) {
        return visibleText(f.getView());
    }

    /** The child fragment manager holding the all / on sale / sold out tabs of the normal products. */
    private static FragmentManager normalTabs(AllProductManageActivity a) {
        // Goes down two levels: the activity's manager, then AllProductManageFragment's child
        // manager, then NormalBaseProductManageFragment's child manager. It throws
        // NullPointerException if either fragment is not attached yet, so call it only after the
        // activity has started.
        return child(child(a.getSupportFragmentManager(), AllProductManageFragment.class).getChildFragmentManager(),
                NormalBaseProductManageFragment.class).getChildFragmentManager();
    }

    /** The row (a direct child of the list) whose text contains the given name. */
    private static View row(ViewGroup list, String name) {
        // Sees only rows that are laid out, because list views keep only those as children. The
        // tall screen qualifiers keep the test products on screen. The first match wins, so a
        // partial name such as "红富士" finds "红富士苹果".
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    private void clickPopup(String label) {
        // Uses the latest popup the shadow application recorded. The assertion uses the label as
        // its message, so a missing item is named in the failure.
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        View v = withText(p.getContentView(), label);
        assertNotNull(label, v);
        v.performClick();
    }

    /** A real picture file, as a camera, gallery or crop screen would leave it. */
    private static File picture(File f, int color) throws Exception {
        // Creates missing parent directories so nested app paths such as productfile/ can be
        // written. It fills a 120x120 bitmap with one colour and writes a PNG (lossless, so the
        // quality argument has no effect), then returns the same file for chaining.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }

    private Intent startedBy(Activity a) {
        // Polls, because the start may follow asynchronous work. The one-element array lets the
        // lambda keep the intent it found. getNextStartedActivity consumes the intent, so the same
        // start cannot be read twice.
        Intent[] i = new Intent[1];
        waitFor("a start from " + a, () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Names in the sort list, top to bottom. */
    private static String sortNames(Activity s) {
        // Joins the text of the laid-out rows. The tests expect each row's text to end in a
        // newline, as in "红富士苹果\n大白菜\n胡萝卜\n".
        RecyclerView rv = s.findViewById(R.id.rv_content);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) b.append(visibleText(rv.getChildAt(i)));
        return b.toString();
    }

    /**
     * Finds the row by name in the fragment's xlv_content and clicks its hide_state_cb box.
     * performClick both toggles the box and runs its listeners.
     */
    private static void tick(Fragment f, String name) {
        ((CheckBox) row((ViewGroup) f.getView().findViewById(R.id.xlv_content), name).findViewById(R.id.hide_state_cb)).performClick();
    }

    // ---------------------------------------------------------------- D1 the RN product page: sort jump, photo or picture, system crop, UpdateProductImage to JS

    @Test
    public void rnProductPageSortPhotoAndCrop() throws Exception {
        // Permissions are granted up front so no permission request interrupts the camera and
        // gallery starts.
        session();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AllProductManageWithRNActivity p = start(AllProductManageWithRNActivity.class,
                new Intent(app(), AllProductManageWithRNActivity.class).putExtra("type", 0));
        assertTrue(text(p).contains("ProductManagePage"));
        // The React context appears asynchronously, and the native module is needed to play the
        // calls JavaScript would make.
        waitFor("react context", () -> MyApp.getInstance().reactContext != null);
        RNtoAndroid rn = MyApp.getInstance().reactContext.getNativeModule(RNtoAndroid.class);

        // The manageType sent from JavaScript reaches the sort screen as its TYPE extra. The
        // list's own sort button sends "1" instead.
        rn.postNotificationWithParams("ProductManage_jumpToPage", js("page", "productSortBySelf", "manageType", "2"));
        assertEquals("2", waitForStart(ProductSortActivity.class).getStringExtra("TYPE"));

        // Picked from the gallery, then cropped by the system crop screen.
        rn.openCameraOrPicker("AllProductManage_openPicker", js("productId", "3005"));
        // The picker is started by the native module call, not at once, so this waits for it.
        Intent pick = startedBy(p);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File src = picture(new File(app().getCacheDir(), "gallery.png"), Color.BLUE);
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // The crop screen is started directly from the pick result, so no wait is needed.
        Intent crop = shadowOf(p).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(src), crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output is named after the product id followed by an underscore, here 3005_.
        assertTrue(out.getPath().contains("/daltalia/productfile/3005_"));
        // The test writes the cropped picture itself, as the system crop screen would.
        picture(new File(out.getPath()), Color.BLUE);
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        // The toast appears as soon as the crop result arrives. The event to JavaScript follows
        // only after the 1000 ms advanced below.
        assertEquals("请稍候", latestToast());
        List<Object[]> sent = MyApp.getInstance().reactContext.emitted();
        // Only events emitted after this count are checked, so earlier emissions cannot satisfy
        // the assertions.
        int before = sent.size();
        advance(1000);
        assertEquals(before + 1, sent.size());
        assertEquals("UpdateProductImage", sent.get(before)[0]);
        // The event map's path is the crop output path, so JavaScript receives the cropped file,
        // not the gallery source.
        assertEquals(out.getPath(), ((WritableNativeMap) sent.get(before)[1]).toHashMap().get("path"));

        // Taken with the camera into the file the app names, then cropped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        rn.openCameraOrPicker("AllProductManage_openCamera", js("productId", "3005"));
        Intent cam = startedBy(p);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The camera intent carries the content URI that MediaHost issued. Its recorded file is
        // where the app expects the photo, so the test writes the picture there.
        File shot = MediaHost.files.get(cam.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        picture(shot, Color.GREEN);
        shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
        crop = shadowOf(p).getNextStartedActivity();
        // The crop source is a file URI of that same file, not the content URI that was given to
        // the camera.
        assertEquals(Uri.fromFile(shot), crop.getData());
        out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()), Color.GREEN);
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        advance(1000);
        // The last emitted event carries the new crop path, which differs from the gallery run's.
        assertEquals(out.getPath(), ((WritableNativeMap) sent.get(sent.size() - 1)[1]).toHashMap().get("path"));
    }

    // ---------------------------------------------------------------- D2 product lists and batch edit

    @Test
    public void productTabsAndBatchEdit() {
        session();
        AllProductManageActivity a;
        // Leaving this block releases the lock, after which the list can arrive.
        synchronized (state()) {   // the backend still busy: 编辑 tapped before the list came, nothing to edit yet
            a = start(AllProductManageActivity.class);
            a.findViewById(R.id.btn_statusChange).performClick();
            assertEquals("暂无商品可编辑!", toast());
        }
        // The tab fragments are looked up only after start, once they are attached.
        FragmentManager fm = normalTabs(a);
        NormalAllProductFragment all = child(fm, NormalAllProductFragment.class);
        NormalPutawayProductFragment on = child(fm, NormalPutawayProductFragment.class);
        NormalSoldOutProductFragment off = child(fm, NormalSoldOutProductFragment.class);
        settle();
        // Waits for all three tabs: the carrot appears under all and on sale, the cabbage under
        // sold out.
        waitFor("tabs", () -> shown(all).contains("胡萝卜") && shown(on).contains("胡萝卜") && shown(off).contains("大白菜"));
        assertTrue(shown(all).contains("红富士苹果") && shown(all).contains("大白菜") && shown(all).contains("单价:85.00/件"));
        assertFalse(shown(on).contains("大白菜"));
        assertFalse(shown(off).contains("红富士苹果"));

        // In edit mode the button reads 保存 and its next click saves. After the save it reads 编辑
        // again.
        TextView edit = a.findViewById(R.id.btn_statusChange);
        edit.performClick();
        settle();
        waitFor("edit mode", () -> edit.getText().toString().equals("保存"));
        // The stock field adds to the stock rather than replacing it: the apple's 120 plus 5 gives
        // the 125 checked below.
        View r = row(all.xlv_content, "红富士");
        ((EditText) r.findViewById(R.id.et_unitPrice)).setText("90");
        ((EditText) r.findViewById(R.id.et_stock)).setText("5");
        edit.performClick();
        settle();
        // The stored price comes back formatted with two decimals, "90.00", although 90 was typed.
        waitFor("saved", () -> "90.00".equals(product("3001").get("price").getAsString()));
        assertEquals("125", product("3001").get("stock").getAsString());
        settle();
        waitFor("list reloaded", () -> shown(all).contains("单价:90.00/件") && shown(all).contains("库存：125件"));
        assertEquals("编辑", edit.getText().toString());
        // The on-sale tab also reloads after the save and shows the new price.
        a.findViewById(R.id.rb_putaway).performClick();
        settle();
        waitFor("on sale tab reloaded", () -> shown(on).contains("单价:90.00/件"));

        // The right-hand segment switches to the special products list.
        a.findViewById(R.id.btn_segmentRightTitle).performClick();
        settle();
        waitFor("special products", () -> text(a).contains("特价香蕉") && text(a).contains("特价西红柿"));
    }

    @Test
    public void batchEditRefusesBadInputAndTakesEmptyStockOffSale() {
        session();
        AllProductManageActivity a = start(AllProductManageActivity.class);
        FragmentManager fm = normalTabs(a);
        NormalAllProductFragment all = child(fm, NormalAllProductFragment.class);
        settle();
        waitFor("list", () -> shown(all).contains("红富士"));
        TextView edit = a.findViewById(R.id.btn_statusChange);
        edit.performClick();
        settle();
        waitFor("edit mode", () -> edit.getText().toString().equals("保存"));
        View carrot = row(all.xlv_content, "胡萝卜");      // sold by the jin, platform top price 5 per jin
        // et_stock adds stock and et_reduction_stock takes stock away, so the reduction below of
        // 300 leaves 300 - 300 = 0.
        EditText price = carrot.findViewById(R.id.et_unitPrice), add = carrot.findViewById(R.id.et_stock), cut = carrot.findViewById(R.id.et_reduction_stock);

        add.setText("1.5");                       // stock is counted in whole pieces
        // The decimal is dropped entirely, leaving the field empty; it is not rounded.
        assertEquals("", add.getText().toString());
        price.setText("0");                       // an on-sale product needs a price
        edit.performClick();
        // A zero price is refused with a toast before any save.
        assertEquals("商品价格不能为空", toast());
        price.setText("8");                       // above the platform's reference price
        edit.performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(warn.getWindow().getDecorView()).contains("价格和销售单位可能存在异常"));
        // Continuing past the price warning keeps edit mode and does not save: the stored price
        // stays "2.50".
        warn.findViewById(R.id.continues).performClick();
        assertEquals("保存", edit.getText().toString());
        assertEquals("2.50", product("3004").get("price").getAsString());

        price.setText("4");
        cut.setText("300");                       // all 300 pieces gone
        edit.performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        // Empty stock brings a second, different dialog. assertNotSame rules out the earlier
        // warning being read twice.
        assertNotSame(warn, empty);
        empty.findViewById(R.id.continues).performClick();
        settle();
        waitFor("saved", () -> "4.00".equals(product("3004").get("price").getAsString()));
        assertEquals("0", product("3004").get("stock").getAsString());
        // Saving with stock 0 also sets status "0", which moves the product from the on-sale tab
        // to the sold-out tab, as checked next.
        assertEquals("0", product("3004").get("status").getAsString());
        settle();
        waitFor("back to view mode", () -> edit.getText().toString().equals("编辑"));
        a.findViewById(R.id.rb_sold_out).performClick();
        NormalSoldOutProductFragment off = child(fm, NormalSoldOutProductFragment.class);
        settle();
        waitFor("off sale tab", () -> shown(off).contains("胡萝卜"));
        a.findViewById(R.id.rb_putaway).performClick();
        NormalPutawayProductFragment on = child(fm, NormalPutawayProductFragment.class);
        settle();
        waitFor("on sale tab", () -> shown(on).contains("红富士") && !shown(on).contains("胡萝卜"));
    }

    @Test
    public void confirmingTheEmptyStockPromptAddsOtherStockOnce() {
        session();
        AllProductManageActivity a = start(AllProductManageActivity.class);
        NormalAllProductFragment all = child(normalTabs(a), NormalAllProductFragment.class);
        settle();
        waitFor("list", () -> shown(all).contains("红富士"));
        TextView edit = a.findViewById(R.id.btn_statusChange);
        edit.performClick();
        settle();
        waitFor("edit mode", () -> edit.getText().toString().equals("保存"));
        // the save goes through the carrot (SP0004) before the apple (SP0001), whose empty stock brings the prompt
        ((EditText) row(all.xlv_content, "胡萝卜").findViewById(R.id.et_stock)).setText("5");                // 300 + 5
        ((EditText) row(all.xlv_content, "红富士").findViewById(R.id.et_reduction_stock)).setText("120");    // all 120 gone
        // A single confirm finishes the save. The carrot ends at 305 (300 + 5), so its added stock
        // is applied once, not again when the save resumes after the prompt.
        edit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continues).performClick();
        settle();
        waitFor("saved", () -> "0".equals(product("3001").get("stock").getAsString()));
        assertEquals("0", product("3001").get("status").getAsString());
        assertEquals("305", product("3004").get("stock").getAsString());
    }

    /**
     * A taller screen than the class default keeps all 17 list children laid out at once.
     */
    @Test
    @Config(qualifiers = "w360dp-h6000dp")
    public void productListLoadsMoreInPagesOfTen() {
        session();
        // Adds 11 copies of the carrot with ids 4001 to 4011, names 白萝卜B to 白萝卜L ('A' + i) and
        // sort 11 to 21. Each is a deepCopy, so changing it leaves product 3004 untouched.
        for (int i = 1; i <= 11; i++) {
            JsonObject p = product("3004").deepCopy();
            p.addProperty("supplyProductId", String.valueOf(4000 + i));
            p.addProperty("productNumber", "SP4" + i);
            p.addProperty("productName", "白萝卜" + (char) ('A' + i));
            p.addProperty("sort", 10 + i);
            state().products(PHONE).add(p);
        }
        AllProductManageActivity a = start(AllProductManageActivity.class);
        NormalAllProductFragment all = child(normalTabs(a), NormalAllProductFragment.class);
        settle();
        // The first page holds ten products. It ends at 白萝卜G, the sixth copy, so four earlier
        // products come before the copies.
        waitFor("first page", () -> shown(all).contains("白萝卜G"));
        assertFalse(shown(all).contains("白萝卜H"));
        withText(all.xlv_content, "查看更多").performClick();
        settle();
        // Four products plus 11 copies make 15 rows. With the header and footer the list counts
        // 17.
        waitFor("second page", () -> all.xlv_content.getCount() == 17);   // header + 15 + footer
        waitFor("shown", () -> shown(all).contains("白萝卜L"));
        // Once every page has loaded, the 查看更多 footer is hidden.
        assertFalse(withText(all.xlv_content, "查看更多").isShown());
    }

    // ---------------------------------------------------------------- D3 edit one product

    @Test
    public void editOneProductAndListReloads() {
        session();
        // Built through a controller so the test can stop and restart the list activity around the
        // details screen, as the system would.
        ActivityController<AllProductManageActivity> host = Robolectric.buildActivity(AllProductManageActivity.class).setup();
        AllProductManageActivity a = host.get();
        NormalAllProductFragment all = child(normalTabs(a), NormalAllProductFragment.class);
        settle();
        waitFor("list", () -> shown(all).contains("胡萝卜"));
        View r = row(all.xlv_content, "红富士");
        // getPositionForView accounts for the list header, so the click reports the row's real
        // adapter position.
        int pos = all.xlv_content.getPositionForView(r);
        all.xlv_content.performItemClick(r, pos, pos);
        Intent i = waitForStart(AddProductImageActivity.class);
        // The details screen receives the product's supplyProductId as "prodid".
        assertEquals("3001", i.getStringExtra("prodid"));
        host.pause().stop();
        AddProductImageActivity d = start(AddProductImageActivity.class, i);
        settle();
        waitFor("details", () -> "85.00".equals(((TextView) d.findViewById(R.id.tv_price)).getText().toString()));
        assertTrue(text(d).contains("红富士苹果") && text(d).contains("80mm") && text(d).contains("脆甜多汁"));
        // The first tv_editor click enters edit mode. The later clicks try to save.
        d.findViewById(R.id.tv_editor).performClick();
        EditText water = d.findViewById(R.id.et_Water_reducing_weight);
        water.setText("1..5");                                          // not a number: refused with a prompt
        d.findViewById(R.id.tv_editor).performClick();
        Dialog bad = dialogWith("请填写正确的减水重量");
        assertNotNull(bad);
        bad.findViewById(R.id.continues).performClick();
        // Dismissing the prompt keeps the details screen open with the edits still in place.
        assertFalse(d.isFinishing());
        water.setText("0");
        ((EditText) d.findViewById(R.id.tv_price)).setText("95");
        ((EditText) d.findViewById(R.id.tv_inventory)).setText("100");
        d.findViewById(R.id.tv_editor).performClick();
        settle();
        // A successful save finishes the details screen, which sets the result passed back below.
        waitFor("saved", () -> d.isFinishing());
        assertEquals("95.00", product("3001").get("price").getAsString());
        assertEquals("100", product("3001").get("stock").getAsString());
        // Results are not routed between activities here, so the test restarts the host, delivers
        // the details' result by hand, then resumes, the same order a device uses.
        host.restart();
        shadowOf(a).receiveResult(i, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        host.resume();
        // The backend formats prices ("95.00"); the row patched in place from the details would read "95".
        settle();
        waitFor("list reloaded", () -> shown(all).contains("单价:95.00/件"));
    }

    // ---------------------------------------------------------------- D4 product images

    @Test
    public void addProductImageFromGalleryWithCrop() throws Exception {
        session();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // isspec 0 and isAdd false open the existing product 3001 for editing.
        AddProductImageActivity d = start(AddProductImageActivity.class, new Intent(app(), AddProductImageActivity.class)
                .putExtra("prodid", "3001").putExtra("isspec", 0).putExtra("isAdd", false));
        settle();
        waitFor("details", () -> "85.00".equals(((TextView) d.findViewById(R.id.tv_price)).getText().toString()));
        d.findViewById(R.id.imgBtn_first).performClick();
        Intent bi = waitForStart(BrowseMoreImageActivity.class);
        // The browser receives both existing remote image URLs in order.
        assertEquals(Arrays.asList("http://images.example/supply/product/apple1.png", "http://images.example/supply/product/apple2.png"),
                bi.getStringArrayListExtra("path"));
        BrowseMoreImageActivity b = start(BrowseMoreImageActivity.class, bi);
        b.findViewById(R.id.tv_add).performClick();
        clickPopup("从手机相册选择");
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File src = picture(new File(app().getCacheDir(), "gallery.png"), Color.RED);
        shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        Intent crop = nextStarted();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()), Color.RED);
        shadowOf(b).receiveResult(crop, Activity.RESULT_OK, null);
        // After the third picture the add button is hidden.
        waitFor("added", () -> b.findViewById(R.id.tv_add).getVisibility() == View.GONE);
        // The title button finishes the browser with its result, which is handed back to the
        // details screen by hand.
        b.findViewById(R.id.title_right_btn).performClick();
        assertTrue(b.isFinishing());
        shadowOf(d).receiveResult(bi, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        settle();
        // productImg is a comma-separated list of three slots, where "_" marks an empty slot. This
        // waits until the third slot holds an uploaded name.
        waitFor("image saved", () -> product("3001").get("productImg").getAsString().split(",").length == 3
                && !product("3001").get("productImg").getAsString().endsWith("_"));
        settle();
        String name = product("3001").get("productImg").getAsString().split(",")[2];
        // The uploaded file is recorded by the name stored in the slot.
        assertNotNull(state().file(name));
        AddProductImageActivity again = start(AddProductImageActivity.class, new Intent(app(), AddProductImageActivity.class)
                .putExtra("prodid", "3001").putExtra("isspec", 0).putExtra("isAdd", false));
        settle();
        // Reopening the screen shows a loaded picture in the third slot, not the default or
        // take-picture drawable.
        waitFor("uploaded image shown", () -> showsLoadedImage(again.findViewById(R.id.imgBtn_third), R.drawable.default_image, R.drawable.take_pic_icon));
    }

    @Test
    public void deleteAndReplaceProductImageWithCamera() throws Exception {
        session();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As in the first test, the camera flow runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddProductImageActivity d = start(AddProductImageActivity.class, new Intent(app(), AddProductImageActivity.class)
                .putExtra("prodid", "3001").putExtra("isspec", 0).putExtra("isAdd", false));
        settle();
        waitFor("details", () -> "85.00".equals(((TextView) d.findViewById(R.id.tv_price)).getText().toString()));
        d.findViewById(R.id.imgBtn_second).performClick();
        Intent bi = waitForStart(BrowseMoreImageActivity.class);
        // The second image button opens the browser at zero-based position 1.
        assertEquals(1, bi.getIntExtra("position", -1));
        BrowseMoreImageActivity b = start(BrowseMoreImageActivity.class, bi);

        b.findViewById(R.id.tv_delete).performClick();                  // the second picture goes
        ShadowDialog.getLatestDialog().findViewById(R.id.continues).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, b.findViewById(R.id.tv_delete).getVisibility());   // the last one can't be deleted

        b.findViewById(R.id.tv_replace).performClick();                 // the first is replaced by a photo
        clickPopup("拍照");
        Intent cam = startedBy(b);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // As in the first test, the photo is written to the file MediaHost recorded for the URI
        // the camera was given.
        File shot = MediaHost.files.get(cam.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        picture(shot, Color.GREEN);
        shadowOf(b).receiveResult(cam, Activity.RESULT_OK, null);
        Intent crop = startedBy(b);
        assertEquals(Uri.fromFile(shot), crop.getData());
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
        shadowOf(b).receiveResult(crop, Activity.RESULT_OK, null);
        // Compression shows a dialog, and the result is read only after that dialog has closed.
        waitFor("compressed", () -> !ShadowDialog.getLatestDialog().isShowing());
        b.findViewById(R.id.title_right_btn).performClick();
        ArrayList<String> list = shadowOf(b).getResultIntent().getStringArrayListExtra("list");
        assertEquals(1, list.size());
        // The one remaining picture is now a local file, not the remote URL it replaced.
        assertFalse(list.get(0).startsWith("http://"));
        shadowOf(d).receiveResult(bi, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        String name = new File(list.get(0)).getName();
        settle();
        // After one picture is deleted and one replaced, the product keeps one name followed by
        // two empty slots.
        waitFor("image saved", () -> (name + ",_,_").equals(product("3001").get("productImg").getAsString()));
        assertNotNull(state().file(name));
    }

    @Test
    public void cropPictureWithImageCropper() throws Exception {
        // Needs no session, because cropping reads and writes only local files.
        File src = picture(new File(app().getCacheDir(), "shot.png"), Color.RED);
        File out = new File(app().getCacheDir(), "daltalia/productfile/3001_crop.png");
        ImageCropperActivity c = start(ImageCropperActivity.class, new Intent(app(), ImageCropperActivity.class)
                .putExtra("sourcePath", src.getPath()).putExtra("savePath", out.getPath()));
        // Confirming writes the crop to savePath and finishes with RESULT_OK. The check decodes
        // the file to prove it holds an image.
        c.findViewById(R.id.btn_sure).performClick();
        waitFor("cropped", c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Bitmap b = BitmapFactory.decodeFile(out.getPath());
        assertTrue(b.getWidth() > 0 && b.getHeight() > 0);

        File other = new File(app().getCacheDir(), "daltalia/productfile/3001_cancel.png");
        ImageCropperActivity cancel = start(ImageCropperActivity.class, new Intent(app(), ImageCropperActivity.class)
                .putExtra("sourcePath", src.getPath()).putExtra("savePath", other.getPath()));
        // Cancelling finishes at once with RESULT_CANCELED and writes nothing to savePath.
        cancel.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertFalse(other.exists());
    }

    // ---------------------------------------------------------------- D5 delivery sort by drag

    @Test
    public void dragSortFromTheList() throws Exception {
        session();
        ActivityController<AllProductManageActivity> host = Robolectric.buildActivity(AllProductManageActivity.class).setup();
        AllProductManageActivity a = host.get();
        // The list's own sort button sends TYPE "1".
        a.findViewById(R.id.btn_hand_sort).performClick();
        Intent si = waitForStart(ProductSortActivity.class);
        assertEquals("1", si.getStringExtra("TYPE"));
        host.pause().stop();
        ProductSortActivity s = start(ProductSortActivity.class, si);
        settle();
        // Starting order: apple, cabbage, carrot.
        waitFor("sort list", () -> sortNames(s).equals("红富士苹果\n大白菜\n胡萝卜\n"));
        RecyclerView rv = s.findViewById(R.id.rv_content);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself as an item decoration, so it is found there. Its private
        // callback is then read by reflection so the drag can be driven without touch events.
        for (int i = 0; i < rv.getItemDecorationCount(); i++)
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) rv.getItemDecorationAt(i);
        java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(helper);
        // Drag the first row to the bottom: picked up, moved past each row below, dropped.
        RecyclerView.ViewHolder apple = rv.findViewHolderForAdapterPosition(0);
        // Picking up row 0 and moving it past rows 1 and 2 puts it last. clearView ends the drag,
        // and the new order is saved after that.
        cb.onSelectedChanged(apple, ItemTouchHelper.ACTION_STATE_DRAG);
        cb.onMove(rv, apple, rv.findViewHolderForAdapterPosition(1));
        cb.onMove(rv, apple, rv.findViewHolderForAdapterPosition(2));
        cb.clearView(rv, apple);
        settle();
        // Stored sort values follow the new positions, counted from 1: cabbage 1, carrot 2, apple
        // 3.
        waitFor("order saved", () -> product("3001").get("sort").getAsInt() == 3);
        assertEquals(1, product("3002").get("sort").getAsInt());
        assertEquals(2, product("3004").get("sort").getAsInt());
        s.findViewById(R.id.productsort_title_left_btn).performClick();
        assertTrue(s.isFinishing());
        host.restart().resume();
        // The success toast is checked once the list screen is back in front.
        assertEquals("商品排序成功", latestToast());
        // Reopening with the same intent reads the saved order back from the store.
        ProductSortActivity again = start(ProductSortActivity.class, si);
        settle();
        waitFor("order sticks", () -> sortNames(again).equals("大白菜\n胡萝卜\n红富士苹果\n"));
    }

    // ---------------------------------------------------------------- D6 hide and unhide

    @Test
    public void hideAndUnhideProducts() {
        session();
        AllProductManageActivity a = start(AllProductManageActivity.class);
        a.findViewById(R.id.title_right_btn).performClick();
        HideProductActivity h = follow(HideProductActivity.class);
        // The two tabs are child fragments of BaseHideProductFragment, one manager deeper than the
        // activity.
        BaseHideProductFragment base = child(h.getSupportFragmentManager(), BaseHideProductFragment.class);
        NoHideProductFragment shownTab = child(base.getChildFragmentManager(), NoHideProductFragment.class);
        HideProductFragment hiddenTab = child(base.getChildFragmentManager(), HideProductFragment.class);
        settle();
        // Initially the potato is only in the hidden tab and the apple only in the shown tab.
        waitFor("both tabs", () -> shown(shownTab).contains("红富士苹果") && shown(hiddenTab).contains("土豆"));
        assertFalse(shown(shownTab).contains("土豆"));
        assertFalse(shown(hiddenTab).contains("红富士苹果"));
        CharSequence hint = ((EditText) h.findViewById(R.id.bt_search)).getHint();
        // The search hint carries an ImageSpan built from a drawable resource id, so its source is
        // that id as a string.
        ImageSpan[] icon = ((Spanned) hint).getSpans(0, hint.length(), ImageSpan.class);
        assertEquals(String.valueOf(R.drawable.icon_state_search), icon[0].getSource());

        tick(shownTab, "红富士苹果");
        // The summary counts the ticked rows.
        assertEquals("已选中1个商品", ((TextView) shownTab.getView().findViewById(R.id.hide_summary)).getText().toString());
        shownTab.getView().findViewById(R.id.commit_hide).performClick();
        settle();
        waitFor("hidden", () -> !shown(shownTab).contains("红富士苹果"));
        // Committing from the shown tab sets hide to "1" and removes the row from that tab.
        assertEquals("1", product("3001").get("hide").getAsString());
        h.findViewById(R.id.rb_hide).performClick();
        settle();
        waitFor("in hidden tab", () -> shown(hiddenTab).contains("红富士苹果"));

        tick(hiddenTab, "土豆");
        // The same commit button in the hidden tab unhides, setting hide back to "0".
        hiddenTab.getView().findViewById(R.id.commit_hide).performClick();
        settle();
        waitFor("unhidden", () -> !shown(hiddenTab).contains("土豆"));
        assertEquals("0", product("3003").get("hide").getAsString());
        h.findViewById(R.id.rb_nohide).performClick();
        settle();
        waitFor("back in shown tab", () -> shown(shownTab).contains("土豆"));
    }

    // ---------------------------------------------------------------- D7 commodity attributes

    private CommodityAttributeActivity attributes(String supplyProductId, String name) {
        // The info carries only the id and the name, passed as a Serializable extra, and settle
        // lets the attributes load before the screen is returned.
        ProductManageInfo p = new ProductManageInfo();
        p.supplyProductId = supplyProductId;
        p.name = name;
        CommodityAttributeActivity c = start(CommodityAttributeActivity.class,
                new Intent(app(), CommodityAttributeActivity.class).putExtra("ProductManageInfo", p));
        settle();
        return c;
    }

    @Test
    public void chooseCommodityAttributes() throws Exception {
        session();
        // Properties are stored as "name:value" text. This one gives the apple's 口感 row a second
        // choice, 绵软.
        product("3004").addProperty("properties", "口感:绵软");   // another value of 口感 in the store
        CommodityAttributeActivity c = attributes("3001", "红富士苹果");
        ListView list = c.findViewById(R.id.listView);
        assertTrue(text(c), text(c).contains("红富士苹果") && text(c).contains("果径") && text(c).contains("80mm")
                && text(c).contains("脆甜") && text(c).contains("绵软"));

        // The second child of each attribute row is the grid of its values.
        GridView size = (GridView) ((ViewGroup) row(list, "果径")).getChildAt(1);
        size.performItemClick(size.getChildAt(0), 0, 0);
        c.findViewById(R.id.confirm).performClick();
        // Confirming with any attribute still unchosen shows a toast and keeps the screen open.
        assertEquals("还有商品属性没有选择完整哦", latestToast());
        assertFalse(c.isFinishing());

        GridView taste = (GridView) ((ViewGroup) row(list, "口感")).getChildAt(1);
        // Choosing index 1 and then index 0 in the same group leaves only index 0 selected, as the
        // result shows.
        taste.performItemClick(taste.getChildAt(1), 1, 1);
        taste.performItemClick(taste.getChildAt(0), 0, 0);
        c.findViewById(R.id.confirm).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The result travels to the caller marshalled, as the system carries it.
        Parcel parcel = Parcel.obtain();
        shadowOf(c).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the app's Serializable types in the extras could not be
        // resolved after unmarshalling.
        back.setExtrasClassLoader(getClass().getClassLoader());
        // The result list follows the attribute order on screen: index 0 is 果径 and index 1 is 口感.
        List<CommodityAttributeInfo.CommodityAttributeInfos> chosen = (List<CommodityAttributeInfo.CommodityAttributeInfos>) back.getSerializableExtra("detailsInfos");
        assertEquals("红富士苹果", ((ProductManageInfo) back.getSerializableExtra("ProductManageInfo")).name);
        assertTrue(chosen.get(0).items.get(0).isSelected);
        assertTrue(chosen.get(1).items.get(0).isSelected);
        assertFalse(chosen.get(1).items.get(1).isSelected);

        // An id the store lacks gives a toast and an empty list.
        c = attributes("3999", "不存在的商品");
        assertEquals("商品不存在", latestToast());
        assertEquals(0, ((ListView) c.findViewById(R.id.listView)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- D8 BaseApplyFragment

    /**
     * BaseApplyFragment has no subclass and no URL in the tree: this one uses it as its comments say a subclass does. The
     * list URL is a name list the backend stand-in serves; the apply URL is never reached here (blank input is refused).
     */
    public static class NameApply extends BaseApplyFragment {
        /**
         * Both list loads use this URL with the id "9001". The refresh flag is true for the first
         * load and for refreshes, false for loading more.
         */
        static final String LIST = "http://api.example/store/retailStoreNameList.do";
        /**
         * Wraps mList itself, so rows added by finishLoading show after notifyDataSetChanged.
         */
        ArrayAdapter<String> names;

        /**
         * mList and xlv_content are used only after super.loadData has run.
         */
        @Override
        public void loadData(Bundle b, View... v) {
            super.loadData(b, v);
            names = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mList);
            xlv_content.setAdapter(names);
            loadData(LIST, "9001", true);
        }

        @Override
        public void onRefreshData() { loadData(LIST, "9001", true); }

        @Override
        public void onLoadMoreData() { loadData(LIST, "9001", false); }

        @Override
        public void finishLoading(BasicAllResponseInfo<OriginInfo> info, boolean refresh) {
            if (refresh) mList.clear();
            for (OriginInfo.OriginDetailsInfo d : info.obj.list) mList.add(d.name);
            names.notifyDataSetChanged();
            if (mList.isEmpty()) gone();
        }

        /**
         * Only tv_apply sends the apply request. Clicks on other views go to the base class.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_apply) uploadData("http://api.example/product/applyOrigin.do", "9001");
            else super.onClick(v);
        }
    }

    @Test
    public void applyListAsASubclassUsesIt() {
        session();
        AllProductManageActivity host = start(AllProductManageActivity.class);
        NameApply f = new NameApply();
        // commitNow attaches the fragment at once, so its view is available on the next lines.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, f).commitNow();
        settle();
        waitFor("names", () -> shown(f).contains("张记水果店"));
        // While names are found the apply field stays hidden.
        assertFalse(f.getView().findViewById(R.id.et_apply).isShown());

        f.name = "没有这个名字";                    // nothing found: the apply form takes the list's place
        f.onRefreshData();
        settle();
        waitFor("apply form", () -> f.getView().findViewById(R.id.et_apply).isShown());
        assertEquals(0, f.mList.size());
        // The apply button is disabled while the field is empty and enabled by any text, even
        // spaces. The blank text is then refused on click with a toast.
        assertFalse(f.tv_apply.isEnabled());
        f.et_apply.setText("   ");
        assertTrue(f.tv_apply.isEnabled());
        f.tv_apply.performClick();
        assertEquals("请输入需要申请的内容", toast());

        MyApp.getInstance().token = "expired";         // the backend refuses the list: the user is asked to log in again
        f.onRefreshData();
        settle();
        waitFor("refusal", () -> dialogWith("您的登录已失效，请重新登录") != null);
    }
}
