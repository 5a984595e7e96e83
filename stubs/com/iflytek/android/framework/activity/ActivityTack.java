// Replaces com.iflytek.android.framework.activity.ActivityTack (outside framework, not served).
package com.iflytek.android.framework.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记录 BaseActivity 打开的页面，exit() 全部关闭。 */
public class ActivityTack {
    private static final ActivityTack INSTANCE = new ActivityTack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTack getInstanse() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void exit() {
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        activities.clear();
    }
}
