/*
 * Keeps an in-memory list of live activities in creation order by listening to application
 * lifecycle callbacks. Each created activity is appended to the end and each destroyed one is
 * removed, so the last element is the most recently created activity still alive. The list only
 * fills while the shared instance is registered for these callbacks with the Application.
 */
package com.privenor.jxysj.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.privenor.jxysj.util.LogUtil;

import java.util.LinkedList;

public class ActivityStackManager implements Application.ActivityLifecycleCallbacks{
    private LinkedList<Activity> activityStack;
    private static final String TAG = "ActivityStackManager";
    private static ActivityStackManager instance;

    private void initStack() {
        if(activityStack == null){
            activityStack = new LinkedList<>();
        }
    }

    /**
     * Lazily creates the single instance on the first call and builds its list at once, so any
     * instance obtained here has a non-null activityStack.
     */
    public static ActivityStackManager getInstance(){
        if(instance == null){
            instance = new ActivityStackManager();
            instance.initStack();
        }
        return instance;
    }

    /**
     * Returns null when the list is empty; otherwise the most recently created activity not yet
     * destroyed, which need not be the one in the foreground.
     */
    public Activity getTopActivity(){
        return activityStack!=null && !activityStack.isEmpty()?activityStack.getLast():null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(activityStack!=null){
            activityStack.addLast(activity);
        }
        LogUtil.log(LogUtil.LEVEL.INFO, TAG, "onActivityCreated info :" + activity.toString()
                + "activity stack size is :" + (activityStack == null ? "null" : activityStack.size()), true);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activityStack!=null){
            // Removes the first matching entry wherever it sits, since activities can be destroyed
            // out of creation order.
            activityStack.remove(activity);
        }
        LogUtil.log(LogUtil.LEVEL.INFO, TAG, "onActivityDestroyed info :" + activity.toString()
                + "activity stack size is :" + (activityStack == null ? "null" : activityStack.size()), true);
    }
}
