package util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.Image
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object BitmapHelper {

    /**
     * Converts a YUV_420_888 frame to RGB and writes it as WebP. U and V are sampled once per
     * 2x2 block; every plane is read through its own row and pixel strides.
     */
    fun saveImage(image: Image, width: Int, height: Int, file: File) {
        // Destructuring takes the first three planes in YUV_420_888 order: Y, U, V.
        val (yPlane, uPlane, vPlane) = image.planes
        // One ARGB int per output pixel, row-major as createBitmap expects.
        val pixels = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                // Masking with 0xFF reads the signed byte as 0..255. Absolute get() leaves each
                // buffer's position unchanged.
                val y = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride).toInt() and 0xFF
                // Chroma is centred on 128. Row / 2 and col / 2 give one sample per 2x2 block, so
                // pixels (2,3) and (3,2) both read chroma (1,1).
                val u = (uPlane.buffer.get(row / 2 * uPlane.rowStride + col / 2 * uPlane.pixelStride).toInt() and 0xFF) - 128
                val v = (vPlane.buffer.get(row / 2 * vPlane.rowStride + col / 2 * vPlane.pixelStride).toInt() and 0xFF) - 128
                // BT.601 full-range conversion.
                val r = (y + 1.402f * v).toInt().coerceIn(0, 255)
                // coerceIn clips any overshoot. For example, y 250 with v 40 gives r = 306,
                // clipped to 255.
                val g = (y - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255)
                val b = (y + 1.772f * u).toInt().coerceIn(0, 255)
                pixels[row * width + col] = Color.rgb(r, g, b)
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        // Quality 100. The use block closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.WEBP, 100, it) }
        // The bitmap is not returned, so it is released as soon as it is written.
        bitmap.recycle()
    }

    fun decodeBitmap(path: String, resolver: ContentResolver): Bitmap? {
        val options = BitmapFactory.Options()
        // Full-size decode. The result is null when the source cannot be opened or decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        return decode(path, resolver, options)
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps the picture at least maxWidth wide,
     * then scales it down to exactly maxWidth if it is still wider.
     */
    fun decodeScaled(pathOrContentUri: String, resolver: ContentResolver, maxWidth: Int): Bitmap? {
        val bounds = BitmapFactory.Options()
        // This bounds pass fills only outWidth and outHeight and allocates no pixels, so its null
        // result is expected.
        bounds.inJustDecodeBounds = true
        decode(pathOrContentUri, resolver, bounds)
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        // Expects maxWidth above 0. For example, outWidth 4000 with maxWidth 1000 gives sample 4
        // (2000, then 1000), decoding 1000 wide.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2
        }
        val bitmap = decode(pathOrContentUri, resolver, options) ?: return null
        // Power-of-two decoding can still be wider than maxWidth. For example, 3000 with maxWidth
        // 1000 stops at sample 2, decoding 1500 wide.
        if (bitmap.width <= maxWidth) {
            return bitmap
        }
        // Integer division keeps the aspect ratio, rounding down. For example, 1500x1125 at
        // maxWidth 1000 gives 750 high.
        val scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.height * maxWidth / bitmap.width, true)
        // The width differs here, so scaled is a new bitmap and the intermediate one can be
        // released.
        bitmap.recycle()
        return scaled
    }

    /**
     * Writes the bitmap as WebP, the format the plug-in reports for the file it returns, into the
     * app's cache under the given name.
     */
    fun saveBitmapToFile(bitmap: Bitmap, context: Context, name: String): File? {
        // An existing file of the same name is overwritten. A failure to open it throws rather
        // than returning null.
        val file = File(context.cacheDir, name)
        val saved = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.WEBP, 100, it) }
        // The result is null when compress reports failure, though the file has already been
        // created.
        return if (saved) file else null
    }

    // A path is either a content:// URI or a plain file path; an unreadable one gives null.
    private fun decode(pathOrContentUri: String, resolver: ContentResolver, options: BitmapFactory.Options): Bitmap? {
        return try {
            val input = if (pathOrContentUri.startsWith("content://")) {
                resolver.openInputStream(Uri.parse(pathOrContentUri))
            } else {
                FileInputStream(pathOrContentUri)
            }
            // openInputStream may return null, and then the result is null too. The use block
            // closes the stream after decoding.
            input?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: IOException) {
            null
        }
    }
}
