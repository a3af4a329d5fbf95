/*
 * Drives Google Play in-app updates for one host activity, and onCreate must run before any other
 * method. onCreate registers two result launchers, keeps the update manager and fetches update
 * info asynchronously, caching it and logging it as JSON. checkAndUpdate acts on that cached info.
 * It shows a restart snackbar if a download already finished, otherwise it starts an immediate
 * flow for high-priority updates or a flexible flow with a listener. onResume queries again and
 * restarts an immediate flow that is already in progress.
 */
package com.quatetec.merchant

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.appcompat.app.AppCompatActivity
import com.getcapacitor.JSObject
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class GoogleUpdate {
  /**
   * This stays null until the task in onCreate succeeds, and checkAndUpdate does nothing while it
   * is null.
   */
  private var mAppUpdateInfo: AppUpdateInfo? = null
  private lateinit var mImmediateResultLauncher: ActivityResultLauncher<IntentSenderRequest>
  private lateinit var mFlexibleResultLauncher: ActivityResultLauncher<IntentSenderRequest>
  private lateinit var mAppUpdateManager: AppUpdateManager
  private lateinit var host: AppCompatActivity
  /**
   * It is set only for the flexible flow and is removed from the manager once the download
   * finishes or the flow returns a result other than OK.
   */
  var listener: InstallStateUpdatedListener? = null

  fun checkAndUpdate() {
    mAppUpdateInfo?.let {
      if (InstallStatus.DOWNLOADED == it.installStatus()) {
        popupSnackbarForCompleteUpdate()
      } else {
        // Immediate is preferred. For example, priority 5 with an update available and immediate
        // allowed gives the immediate flow. Priority 3 with flexible allowed gives the flexible
        // flow. Otherwise nothing starts.
        if (supportImmediate(it)) {
          mAppUpdateManager.startUpdateFlowForResult(it, mImmediateResultLauncher, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build())
        } else if (supportFlexible(it)) {
          listener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
              unregisterListener()
              popupSnackbarForCompleteUpdate()
            }
          }
          // The listener is registered before the flow starts, so a DOWNLOADED state reported
          // during the flow reaches it.
          mAppUpdateManager.registerListener(listener!!)
          mAppUpdateManager.startUpdateFlowForResult(it, mFlexibleResultLauncher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build())
        }
      }
    }
  }

  /**
   * registerForActivityResult has to be called before the activity reaches STARTED, so this
   * belongs in the activity's own onCreate. A custom manager can be passed in instead of the
   * default one.
   */
  fun onCreate(activity: AppCompatActivity, appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity.applicationContext)) {
    this.host = activity
    mImmediateResultLauncher = activity.registerForActivityResult(StartIntentSenderForResult()) { activityResult ->
      if (activityResult.resultCode != Activity.RESULT_OK) {
        // If the immediate flow ends with anything but RESULT_OK, for example when the user
        // cancels, the host activity is closed.
        host.finish()
      }
    }
    mFlexibleResultLauncher = activity.registerForActivityResult(StartIntentSenderForResult()) { activityResult ->
      if (activityResult.resultCode != Activity.RESULT_OK) {
        unregisterListener()
      }
    }
    mAppUpdateManager = appUpdateManager
    // The task completes later, and mAppUpdateInfo stays null until it does.
    val appUpdateInfoTask = mAppUpdateManager.appUpdateInfo
    appUpdateInfoTask.addOnSuccessListener {
      mAppUpdateInfo = it
      val jsonRet = JSObject().apply {
        put("availableVersion", it.availableVersionCode().toString())
        put("availableVersionCode", it.availableVersionCode().toString())
        put("updateAvailability", it.updateAvailability())
        put("updatePriority", it.updatePriority())
        put("immediateUpdateAllowed", it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
        put("flexibleUpdateAllowed", it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
        // Staleness is nullable and is added only when Play reports it.
        it.clientVersionStalenessDays()?.let { it1 -> put("clientVersionStalenessDays", it1) }
        put("installStatus", it.installStatus())
      }
      Log.d("GoogleUpdate", "$jsonRet")
    }
    appUpdateInfoTask.addOnFailureListener {
      Log.d("GoogleUpdate", "$it")
    }
  }

  fun onResume() {

    // Each resume makes a fresh query. The flow restarts only if an update is already in progress,
    // the priority is at least 4 and immediate updates are allowed.
    mAppUpdateManager
      .appUpdateInfo
      .addOnSuccessListener { appUpdateInfo ->

        if (appUpdateInfo.updateAvailability() ==  UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ) {
          // If an in-app update is already running, resume the update.
          if (appUpdateInfo.updatePriority() >= HIGH_PRIORITY && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            mAppUpdateManager
              .startUpdateFlowForResult(
                appUpdateInfo,
                mImmediateResultLauncher,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
              )
          }
        }
      }
  }

  fun popupSnackbarForCompleteUpdate() {
    // LENGTH_INDEFINITE keeps the snackbar up until the user taps its action or it is dismissed.
    // It is anchored to the activity's content view.
    val snackbar = Snackbar.make(
      host.findViewById(android.R.id.content),
      R.string.tip_app_update_downloaded,
      Snackbar.LENGTH_INDEFINITE
    )
    snackbar.setAction(R.string.restart_app) {
      // completeUpdate installs the downloaded update and restarts the app.
      mAppUpdateManager.completeUpdate()
    }
    snackbar.show()
  }

  private fun unregisterListener() {
    // Afterwards the field still holds the old listener, but it is no longer registered.
    listener?.let { mAppUpdateManager.unregisterListener(it) }
  }

  private companion object {
    /**
     * Play update priority runs from 0 to 5, so only 4 and 5 count as high here.
     */
    const val HIGH_PRIORITY = 4

    private fun readyForUpdate(updateType: Int, info: AppUpdateInfo?): Boolean {
      // With a null info, both comparisons are false, so the result is false.
      val updateAvailable = info?.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
      val updateAllowed = info?.isUpdateTypeAllowed(updateType) == true
      return updateAvailable && updateAllowed
    }

    private fun supportFlexible(info: AppUpdateInfo): Boolean {
      return readyForUpdate(AppUpdateType.FLEXIBLE, info)
    }

    private fun supportImmediate(info: AppUpdateInfo): Boolean {
      // An immediate update also requires high priority. A flexible update needs only availability
      // and permission.
      return info.updatePriority() >= HIGH_PRIORITY && readyForUpdate(AppUpdateType.IMMEDIATE, info)
    }
  }
}
