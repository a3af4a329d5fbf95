package util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.capacitorjs.plugins.oppo.R

/**
 * The framing guides listed under the camera preview. Tapping a guide shows it over the preview in
 * guideImageView; tapping the first entry, no guide, hides the overlay.
 */
class GuideAdapter(private val context: Context, private val guideImageView: ImageView) :
    RecyclerView.Adapter<GuideAdapter.ViewHolder>() {

    // null is the "no guide" entry.
    private val guides = listOf(null, R.drawable.guide_face, R.drawable.guide_body)

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The item layout's root must be an ImageView or the cast fails. attachToRoot false leaves
        // adding the view to RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_guide, parent, false)
        return ViewHolder(view as ImageView)
    }

    override fun getItemCount() = guides.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val guide = guides[position]
        // The no-guide entry shows its own icon, not an empty image.
        holder.imageView.setImageResource(guide ?: R.drawable.guide_none)
        // The listener captures this position's guide, and binding a recycled holder replaces it.
        holder.imageView.setOnClickListener {
            if (guide == null) {
                // Only hidden: the last guide image stays set on the view.
                guideImageView.visibility = View.GONE
            } else {
                guideImageView.setImageResource(guide)
                guideImageView.visibility = View.VISIBLE
            }
        }
    }
}
