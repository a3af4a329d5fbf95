package util

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Keeps the plug-in's live screens; each one is dropped when it is destroyed.
 */
object ActivityTracker {
    private val activities = mutableListOf<Activity>()

    fun register(activity: ComponentActivity) {
        activities.add(activity)
        // The activity is added again on each register(), with one more observer; each ON_DESTROY
        // removes only one entry.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Dropping the activity on ON_DESTROY keeps the list from holding destroyed
                // screens.
                activities.remove(activity)
            }
        })
    }
}
