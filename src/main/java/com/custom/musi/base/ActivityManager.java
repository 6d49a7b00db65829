/*
 * Process-wide registry of activities keyed by their tag. It is filled only after startWaitFor()
 * and only for callers that pass keep, so that finishAll() can finish that group at once. clear()
 * forgets the activities without finishing them.
 */
package com.custom.musi.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the BaseActivity instances of this process by tag, so that exit() can finish them all.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final Map<String, BaseActivity> activities = new LinkedHashMap<>();
    private boolean waitingFor = false;

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void clear() {
        activities.clear();
        waitingFor = false;
    }

    /**
     * From now on, activities handed to addActivity are kept.
     */
    public synchronized void startWaitFor() {
        waitingFor = true;
    }

    public synchronized void addActivity(BaseActivity activity, boolean keep) {
        if (waitingFor && keep) {
            // A repeated tag replaces the entry; insertion order is kept, so finishAll goes in the
            // order they were added.
            activities.put(activity.getActivityTag(), activity);
        }
    }

    public synchronized void remove(String tag) {
        activities.remove(tag);
    }

    public void finishAll() {
        List<BaseActivity> toFinish;
        // The snapshot lets finish() run outside the lock while the map is already empty.
        synchronized (this) {
            toFinish = new ArrayList<>(activities.values());
            activities.clear();
        }
        for (BaseActivity activity : toFinish) {
            activity.finish();
        }
    }
}
