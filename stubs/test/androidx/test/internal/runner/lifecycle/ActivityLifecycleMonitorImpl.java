// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.internal.runner.lifecycle;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityLifecycleMonitorImpl implements ActivityLifecycleMonitor {
    /**
     * Callbacks are held strongly and duplicates are kept, unlike androidx.test's weak,
     * de-duplicated list.
     */
    private final List<ActivityLifecycleCallback> mCallbacks = new CopyOnWriteArrayList<ActivityLifecycleCallback>();
    private final Map<Activity, Stage> mStages = new WeakHashMap<Activity, Stage>();

    @Override
    public void addLifecycleCallback(ActivityLifecycleCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeLifecycleCallback(ActivityLifecycleCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public synchronized Stage getLifecycleStageOf(Activity activity) {
        Stage stage = mStages.get(activity);
        if (stage == null) throw new IllegalArgumentException("Unknown activity: " + activity);
        return stage;
    }

    @Override
    public synchronized Collection<Activity> getActivitiesInStage(Stage stage) {
        List<Activity> result = new ArrayList<Activity>();
        for (Map.Entry<Activity, Stage> e : mStages.entrySet()) {
            if (e.getValue() == stage) result.add(e.getKey());
        }
        return result;
    }

    public void signalLifecycleChange(Stage stage, Activity activity) {
        synchronized (this) {
            mStages.put(activity, stage);
        }
        for (ActivityLifecycleCallback callback : mCallbacks) {
            callback.onActivityLifecycleChanged(activity, stage);
        }
    }
}
