package com.daltalia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.cynovio.utils.ConfigUtils;
import com.daltalia.main.GuideActivity;
import com.daltalia.main.LoadRN_Show_Activity;
import com.daltalia.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): plays the Android host for the app. It launches the app from its launcher intent (Robolectric
 * creates MyApp from the manifest), lets the app's timers run in step with real time, creates each Activity the app
 * starts, and for every screen reached prints its visible text and saves a screenshot as target/screens/n-Name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartApp extends AppTestBase {
    private static final int W = 480, H = 800, STEP = 100;
    private static int shots;
    private final List<String> reached = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    @Test
    public void run1_firstRunThroughGuide() throws Exception {
        run();
        assertEquals(Arrays.asList("WelcomeActivity", "GuideActivity", "LoadRNActivity", "LoadRN_Show_Activity"), reached);
    }

    @Test
    public void run2_guideSeenThroughStartAd() throws Exception {
        ConfigUtils.putBoolean(app(), "isOpenGuide", true);   // as the first run left it; the backend's seed has a start ad
        run();
        assertEquals(Arrays.asList("WelcomeActivity", "AdvertActivity", "LoadRNActivity", "LoadRN_Show_Activity"), reached);
    }

    private void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ActivityInfo welcome = app().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        Activity screen = open(launch.setClassName(welcome.packageName, welcome.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        long onScreen = 0;
        boolean shown = false;
        for (int step = 0; step < 300; step++) {
            Thread.sleep(STEP);
            settle();   // the app's requests are answered within a step
            advance(STEP);
            onScreen += STEP;
            if (!shown && onScreen >= 1000) shown = show(screen);
            if (shown && screen instanceof LoadRN_Show_Activity) {
                assertEquals("Back leaves the app from the RN shell", 1, task.size());
                return;
            }
            if (shown && screen instanceof GuideActivity && onScreen % 1000 == 0) person((GuideActivity) screen);
            Intent next = nextActivity();
            if (next != null) {
                if (!shown) show(screen);
                screen = open(next);
                onScreen = 0;
                shown = false;
            }
        }
    }

    /** What a person does on the guide: swipes to the next page, and on the last one taps the start button. */
    private void person(GuideActivity guide) {
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            long t = SystemClock.uptimeMillis();
            guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, W * 0.9f, H / 2f, 0));
            for (int i = 1; i <= 10; i++)
                guide.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, W * (0.9f - 0.08f * i), H / 2f, 0));
            guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, W * 0.1f, H / 2f, 0));
            System.out.println("(swiped to guide page " + (pager.getCurrentItem() + 1) + ")");
        } else {
            guide.findViewById(R.id.guide_start_tv).performClick();
            System.out.println("(tapped 立即体验)");
        }
    }

    /** The next Activity of this app the app asked to start, or null. */
    private Intent nextActivity() {
        for (Intent i; (i = nextStarted()) != null; )
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app().getPackageName())) return i;
        return null;
    }

    /** Creates the Activity the intent names as Android would: the one below pauses, the new one comes up, the one below stops (or goes when finished). */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
        Thread.sleep(300);   // the window shows a moment later
        c.visible().topActivityResumed(true);
        if (below != null && below.get().isFinishing()) {
            below.stop().destroy();
            task.remove(below);
        } else if (below != null) {
            below.stop();
        }
        task.add(c);
        return c.get();
    }

    /** Prints the screen's visible text (and a showing dialog's) and saves its screenshot. */
    private boolean show(Activity a) throws Exception {
        String name = a.getClass().getSimpleName();
        reached.add(name);
        Dialog d = ShadowDialog.getLatestDialog();
        String dialog = d != null && d.isShowing() && d.getOwnerActivity() == a ? "[dialog]\n" + visibleText(d.getWindow().getDecorView()) : "";
        System.out.println("===== screen " + (++shots) + ": " + name + "\n" + text(a) + dialog);
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, W, H);
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + shots + "-" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return true;
    }
}
