package com.company.project.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The screens that are open, each added in its onCreate and removed in its onDestroy. */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static boolean isActivityExist(Class<?> type) {
        return getActivity(type) != null;
    }

    /** The open screen of exactly this class, or null. */
    public static Activity getActivity(Class<?> type) {
        for (Activity activity : activities) {
            if (activity.getClass() == type) {
                return activity;
            }
        }
        return null;
    }

    /** Finishes every open screen. */
    public static void removeAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
