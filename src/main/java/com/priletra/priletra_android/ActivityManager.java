/*
 * Keeps one lazily created, process-wide list of live activities in the order they were added. The
 * last entry counts as the current activity, and all of them can be finished together. Entries
 * leave the list only through removeActivity or finishAllActivity.
 */
package com.priletra.priletra_android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理：保存当前存活的Activity
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        // Null and already-listed activities are ignored, so adding one again does not move it to
        // the end.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 当前Activity（最后添加的）
     */
    public Activity getCurrentActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Works on a copy and clears the list first, so later removeActivity calls find nothing to
        // remove.
        List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
