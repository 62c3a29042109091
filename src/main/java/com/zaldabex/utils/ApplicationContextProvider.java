/*
 * Counts the app's started activities through lifecycle callbacks registered in onCreate, and
 * derives the foreground flag from whether that count is above zero.
 */
package com.zaldabex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

/**
 * The application. It starts Firebase and keeps IS_APP_IN_FOREGROUND true while one of the app's
 * activities is on screen.
 */
public class ApplicationContextProvider extends Application implements Application.ActivityLifecycleCallbacks {

    public static boolean IS_APP_IN_FOREGROUND = false;
    /**
     * Starts minus stops. Going from activity A to activity B runs B's start before A's stop, so
     * the count goes 1, 2, 1 and the flag stays true throughout.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Registering itself here, at application start, means each activity's start and stop is
        // counted from the first activity on.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        IS_APP_IN_FOREGROUND = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        IS_APP_IN_FOREGROUND = startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
