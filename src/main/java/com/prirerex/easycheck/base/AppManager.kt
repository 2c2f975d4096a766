package com.prirerex.easycheck.base

import android.app.Activity

/**
 * The open screens, in the order they were created. BaseActivity adds each one in onCreate and
 * removes it in onDestroy.
 */
object AppManager {

    /**
     * A plain list with no locking. The lifecycle calls that change it run on the main thread.
     */
    private val activityStack = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * Finishes every open screen of the given class.
     */
    fun finishActivity(cls: Class<*>) {
        // A copy is iterated so that a removal during the loop cannot throw
        // ConcurrentModificationException.
        for (activity in ArrayList(activityStack)) {
            // Exact class match only, so subclasses are left open.
            if (activity.javaClass == cls) {
                activity.finish()
            }
        }
    }

    fun finishAllActivity() {
        for (activity in ArrayList(activityStack)) {
            activity.finish()
        }
    }
}
