package image.compression.format.util

import android.graphics.Bitmap

import java.io.File
import java.util.Locale

/**
 * The format an image file is written back in, by its extension: png and webp keep theirs, and
 * everything else (jpg, jpeg, none, or a null path) becomes JPEG.
 */
fun String?.getCompressFormat(): Bitmap.CompressFormat =
    when (this?.let { File(it).extension.lowercase(Locale.ROOT) }) {
        "png" -> Bitmap.CompressFormat.PNG
        "webp" -> Bitmap.CompressFormat.WEBP
        else -> Bitmap.CompressFormat.JPEG
    }
