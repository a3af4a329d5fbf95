/*
 * Converts dp to px and rounds: 10 dp at density 1.5 gives 15.
 */
package util

import android.content.Context

object DimensionUtils {
    fun dpToPx(dp: Int, context: Context): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
