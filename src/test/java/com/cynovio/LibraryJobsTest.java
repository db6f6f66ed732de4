/*
 * Drives three jobs of the cynovio library against the per-test backend from AppTestBase, using
 * its waitFor to idle the main looper while background threads work. The bitmap test follows one
 * URL through the network, the memory cache and the disk cache, stopping the backend so that only
 * the disk can answer the last load. The JSON test checks that JsonUtil delivers a network result,
 * then a cached result, then a failure. It reads the library's private thread pool by reflection
 * to know when background fetches are done. The adapter test lays out a ListView so its rows are
 * built through DefaultAdapter's binder.
 */
package com.cynovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovio.adapter.DefaultAdapter;
import com.cynovio.bitmaploader.BitmapLoader;
import com.cynovio.bitmaploader.bitmap.LoaderInterface;
import com.cynovio.json.JsonCallback;
import com.cynovio.json.JsonUtil;
import com.cynovio.thread.ThreadPoolUtils;
import com.daltalia.AppTestBase;
import com.daltalia.main.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

/** The maker's library's own public jobs: bitmap loading through its caches, cached JSON loading, list filling. */
public class LibraryJobsTest extends AppTestBase {

    /**
     * The loader sets the View's background, so null means no bitmap has been set yet.
     */
    private static Bitmap bitmapOf(View v) {
        return v.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) v.getBackground()).getBitmap() : null;
    }

    @Test
    public void bitmapLoaderLoadsFromNetworkThenMemoryThenDisk() {
        File dir = new File(app().getCacheDir(), "bitmaps");
        String url = "http://image.example/supply/guide/ad_start.png";
        Bitmap placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        LoaderInterface loader = BitmapLoader.newInstance(app(), dir, 1024 * 1024);

        View first = new View(app());
        loader.loaderBitmap(first, url, placeholder);
        // The placeholder is set synchronously, before any download finishes.
        assertTrue(bitmapOf(first) == placeholder);
        waitFor("the image from the network", () -> bitmapOf(first) != null && bitmapOf(first) != placeholder);

        View second = new View(app());
        loader.loaderBitmap(second, url, placeholder);
        // Object identity proves the second load was served from memory without a network round
        // trip.
        assertTrue("served from memory at once", bitmapOf(second) == bitmapOf(first));

        loader.cancelAllTasks();   // drops the tasks and the memory cache; later loads still run
        View afterCancel = new View(app());
        loader.loaderBitmap(afterCancel, url, placeholder);
        waitFor("the image after cancelling", () -> bitmapOf(afterCancel) != null && bitmapOf(afterCancel) != placeholder);
        // Cancelling again empties the memory cache, so the null-default load below must fetch
        // again.
        loader.cancelAllTasks();
        View noDefault = new View(app());   // no default bitmap: the image is loaded all the same
        loader.loaderBitmap(noDefault, url, null);
        waitFor("the image with no default", () -> bitmapOf(noDefault) != null);

        // Flushing persists the disk entries; with the backend stopped and a fresh loader whose
        // memory cache is empty, only the disk can supply the third image.
        loader.flushDiskCache();
        backend.stop();
        LoaderInterface fresh = BitmapLoader.newInstance(app(), dir, 1024 * 1024);
        View third = new View(app());
        fresh.loaderBitmap(third, url, placeholder);
        waitFor("the image from the disk cache", () -> bitmapOf(third) != null && bitmapOf(third) != placeholder);
        // A disk read decodes a new Bitmap, so the width is compared instead of identity.
        assertEquals(bitmapOf(first).getWidth(), bitmapOf(third).getWidth());
        // Gives the @After stopBackend a running backend to stop again.
        backend = stub.backend.BackendServer.start(0);
    }

    @Test
    public void jsonUtilPostsCachesAndCallsBack() {
        // The cache directory must be set before loadData so that responses can be stored and read
        // back.
        JsonUtil.setCacheDir(app());
        String url = backend.baseUrl() + "/guideImg/supplyGuidImgList.do";
        final List<String> got = new ArrayList<>();
        final List<Boolean> fromNetwork = new ArrayList<>();
        JsonCallback cb = new JsonCallback() {
            public boolean succeed(String result, boolean network) { got.add(result); fromNetwork.add(network); return true; }
            public void failure(Throwable th) { got.add("failure " + th); }
        };
        // With nothing cached, loadData returns null and delivers the result later from the
        // network.
        assertEquals(null, JsonUtil.loadData(url, "type", "1", cb));
        waitFor("the JSON", () -> !got.isEmpty());
        assertTrue(got.get(0), got.get(0).contains("\"success\":true"));
        assertEquals(Arrays.asList(true), fromNetwork);

        got.clear(); fromNetwork.clear();
        String cached = JsonUtil.loadData(url, "type", "1", cb);
        // The cached copy is both returned and passed to succeed with network false before
        // loadData returns.
        assertTrue("cached copy delivered at once, not from the network", !fromNetwork.isEmpty() && !fromNetwork.get(0));
        assertEquals(cached, got.get(0));
        waitFor("the network fetch", () -> pool().getActiveCount() == 0);
        // Runs any callback the finished fetch posted to the main thread before checking what was
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();   // what it sent, if anything
        assertFalse("unchanged data is not delivered twice", fromNetwork.contains(true));

        got.clear();
        // Nothing answers at this address, so the fetch must end in failure().
        JsonUtil.getNetData("http://127.0.0.1:1/none.do", "k", "v", cb);
        waitFor("the failure", () -> !got.isEmpty());
        assertTrue(got.get(0).startsWith("failure"));
    }

    /** The library's shared background pool (ThreadPoolUtils), where JsonUtil fetches. */
    private static ThreadPoolExecutor pool() {
        try {
            // Reads the private static field "pool"; renaming it in ThreadPoolUtils fails every
            // caller through the AssertionError.
            Field f = ThreadPoolUtils.class.getDeclaredField("pool");
            f.setAccessible(true);
            return (ThreadPoolExecutor) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void defaultAdapterFillsListThroughViewHolder() {
        List<String> names = new ArrayList<>(Arrays.asList("Apples", "Pears"));
        DefaultAdapter<String> adapter = new DefaultAdapter<>(app(), names, R.layout.item_lv_buyer_layout,
                (holder, data, position) -> holder.setText(R.id.tv_buyer_name, data.get(position)));
        ListView list = new ListView(app());
        list.setAdapter(adapter);
        // A ListView creates child rows only when measured and laid out; 800 px is tall enough for
        // both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Pears", ((TextView) list.getChildAt(1).findViewById(R.id.tv_buyer_name)).getText().toString());

        // Passing an existing row as convertView checks that the adapter rebinds it with position
        // 0's data instead of inflating a new one.
        View row = adapter.getView(0, list.getChildAt(1), list);
        assertTrue("the row view is reused", row == list.getChildAt(1));
        assertEquals("Apples", ((TextView) row.findViewById(R.id.tv_buyer_name)).getText().toString());
        names.add("Plums");
        adapter.notifyDataSetChanged();
        // The adapter reads the same list object, so the appended item counts after
        // notifyDataSetChanged.
        assertEquals(3, adapter.getCount());
        assertNotSame(null, adapter.getItem(2));
    }
}
