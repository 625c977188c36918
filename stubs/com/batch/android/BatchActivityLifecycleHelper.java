// Stand-in for the push SDK (an outside messaging service, not served here): it keeps what the app
// sets and has no push server behind it, so no message is ever pending.
package com.batch.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BatchActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Batch.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Batch.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Batch.onDestroy(activity);
    }
}
