/*
 * Static entry points that log under one tag and forward game events to the P4RC singleton. init
 * and showMainP4RCPage hand it a context before calling it, so it keeps the last context passed.
 * enterIntoBackground only logs the activity and up to two running tasks.
 */
package com.peltemex.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class P4RCBridge {
    private static final String TAG = "P4RCBridge";

    public static void init(Context context, String apiKey, String gameId) {
        Log.i(TAG, "initP4RC for " + gameId);
        // The context is set before initialize; gameId goes first and apiKey second, the reverse
        // of this method's parameter order.
        P4RC.getInstance().setContext(context);
        P4RC.getInstance().initialize(gameId, apiKey);
    }

    public static void showMainP4RCPage(Activity activity) {
        Log.i(TAG, "showMainP4RCPage");
        // The activity replaces any context stored by init.
        P4RC.getInstance().setContext(activity);
        P4RC.getInstance().showMainP4RCPage();
    }

    public static void enterIntoBackground(Activity activity) {
        Log.i(TAG, "enterIntoBackground");
        Log.i(TAG, "act " + activity.getComponentName().getPackageName());
        Log.i(TAG, "act " + activity.getComponentName().getClassName());
        Log.i(TAG, "act is finishing " + activity.isFinishing());
        try {
            ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // The argument caps the list at two tasks; any exception here is caught, logged
                // and not rethrown.
                for (ActivityManager.RunningTaskInfo taskInfo : activityManager.getRunningTasks(2)) {
                    Log.i(TAG, taskInfo.baseActivity + "");
                    Log.i(TAG, taskInfo.topActivity + "");
                    Log.i(TAG, taskInfo.numActivities + "");
                    Log.i(TAG, taskInfo.numRunning + "");
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "Fail to get");
        }
    }

    public static void didStartLevel() {
        Log.i(TAG, "start level");
        P4RC.getInstance().didStartLevel();
    }

    public static void didCompleteLevel(int levelId, int points) {
        Log.i(TAG, "complete level " + levelId + " with " + points);
        P4RC.getInstance().didCompleteLevelWithPoints(levelId, points);
    }

    public static int lastP4RCPoints() {
        return P4RC.getInstance().lastP4RCPoints();
    }

    /**
     * Only the given activity is finished; P4RC is not notified.
     */
    public static void exit(Activity activity) {
        Log.i(TAG, "exit");
        activity.finish();
    }
}
