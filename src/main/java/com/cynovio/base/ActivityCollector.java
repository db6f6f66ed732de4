package com.cynovio.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Live activities by name (BaseFragmentActivity uses its simple class name). A later activity
 * under the same name replaces the earlier entry.
 */
public class ActivityCollector {

    private static final Map<String, WeakReference<Activity>> activities = new LinkedHashMap<>();

    public static void addActivity(String name, Activity activity) {
        activities.put(name, new WeakReference<>(activity));
    }

    /** Removes the entry only while it still refers to this activity (or to a collected one). */
    public static void removeActivity(String name, Activity activity) {
        WeakReference<Activity> ref = activities.get(name);
        if (ref != null && (ref.get() == null || ref.get() == activity)) activities.remove(name);
    }

    /** @return null when nothing live is registered under the name */
    public static WeakReference<Activity> getActivity(String name) {
        WeakReference<Activity> ref = activities.get(name);
        return ref == null || ref.get() == null ? null : ref;
    }

    public static void finishAllActivity() {
        exitOtherActivity(null, null);
    }

    /** Finishes and forgets every activity except the one named keepName and keep itself. */
    public static void exitOtherActivity(String keepName, Activity keep) {
        Iterator<Map.Entry<String, WeakReference<Activity>>> it = activities.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<Activity>> entry = it.next();
            Activity activity = entry.getValue().get();
            if (activity != null && (activity == keep || entry.getKey().equals(keepName))) continue;
            if (activity != null && !activity.isFinishing()) activity.finish();
            it.remove();
        }
    }
}
