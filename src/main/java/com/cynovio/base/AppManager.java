package com.cynovio.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the open activities (BaseFragmentActivity adds itself in onCreate and leaves in
 * onDestroy); the top one is the current activity.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public boolean isEmpty() {
        return activityStack.isEmpty();
    }

    /** @return the last added activity, or null when none is open */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** Finishes the activity, whether or not it is in the stack. */
    public void finishActivity(Activity activity) {
        if (activity == null) return;
        activityStack.remove(activity);
        if (!activity.isFinishing()) activity.finish();
    }

    /** 退出应用: finishes every activity in the stack. */
    public void exit() {
        while (!activityStack.isEmpty()) finishActivity(activityStack.peek());
    }
}
