/*
 * Holds a drawable resource id set by load() and, on into(), sets that drawable from the loader's
 * context onto the ImageView. Each newRequest() starts with id 0, so load() must come before
 * into().
 */
package imageloader

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat

/**
 * Loads a drawable resource into an ImageView: with(context).newRequest().load(res).into(view).
 */
class ImageLoader private constructor(private val context: Context) {

    fun newRequest() = Request()

    inner class Request {
        private var drawableRes = 0

        fun load(drawableRes: Int): Request {
            this.drawableRes = drawableRes
            return this
        }

        fun into(imageView: ImageView) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
        }
    }

    companion object {
        fun with(context: Context) = ImageLoader(context)
    }
}
