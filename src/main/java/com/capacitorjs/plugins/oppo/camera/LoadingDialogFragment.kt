/*
 * Shows a full-width, title-less loading dialog with a transparent background, a 50% dim behind it
 * and a spinning image that keeps turning until the view is destroyed. The companion's show and
 * dismiss find the dialog by one fixed tag. show first dismisses any dialog already under that
 * tag, then adds a fresh one.
 */
package com.capacitorjs.plugins.oppo.camera

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.capacitorjs.plugins.oppo.R
import imageloader.ImageLoader

class LoadingDialogFragment : DialogFragment() {
  /**
   * The pivot is half the view's own width and height, so the image turns about its centre. It
   * makes one full turn every 1000 ms and repeats until onDestroyView cancels it.
   */
  private val spinAnimation = RotateAnimation(
    0f,
    360f,
    Animation.RELATIVE_TO_SELF,
    0.5f,
    Animation.RELATIVE_TO_SELF,
    0.5f
  ).apply {
    duration = 1000
    repeatCount = Animation.INFINITE
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    dialog?.run {
      // requestWindowFeature only takes effect before the dialog's content is set, which is why it
      // runs here before the view is returned.
      requestWindowFeature(Window.FEATURE_NO_TITLE)
      window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      window?.setDimAmount(0.5f)
      // Touches outside the dialog are ignored, so it stays up until dismiss is called.
      setCanceledOnTouchOutside(false)
    }
    val view = inflater.inflate(R.layout.dialog_loading, container, false)
    ImageLoader.with(requireActivity().application).newRequest().load(R.drawable.loading).into(view.findViewById<ImageView>(R.id.loading_progress))
    view.findViewById<ImageView>(R.id.loading_progress).startAnimation(spinAnimation)
    return view
  }

  override fun onDestroyView() {
    spinAnimation.cancel()
    super.onDestroyView()
  }

  companion object {
    private fun findLoadingFragment(manager: FragmentManager): LoadingDialogFragment? {
      // The as? cast yields null when nothing is under the tag or it holds another fragment type,
      // so callers do nothing in that case.
      return manager.findFragmentByTag("LoadingFragment") as? LoadingDialogFragment
    }

    fun dismiss(fm: FragmentManager) {
      findLoadingFragment(fm)?.dismiss()
    }

    fun show(fm: FragmentManager) {
      findLoadingFragment(fm)?.dismiss()
      // showNow commits synchronously, so a later dismiss call finds this instance by its tag
      // right away.
      LoadingDialogFragment().showNow(fm, "LoadingFragment")
    }
  }
}
