package com.fennora.isop.helper.compresor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shrinks an image before upload: decodes it scaled down to fit 612 x 816 (keeping its ratio and
 * its EXIF orientation), and writes it in the set format at quality 80 to the cache directory.
 */
class Compressor(context: Context) {

    private val destinationDirectory = File(context.cacheDir, "compressed")
    private var compressFormat = Bitmap.CompressFormat.JPEG

    fun setCompressFormat(compressFormat: Bitmap.CompressFormat): Compressor {
        this.compressFormat = compressFormat
        return this
    }

    /** Returns the compressed copy; throws IOException when the file is missing or no image. */
    @Throws(IOException::class)
    fun compressToFile(imageFile: File?): File {
        if (imageFile == null || !imageFile.isFile) throw FileNotFoundException("No image file: $imageFile")
        val bitmap = decodeScaledBitmap(imageFile)
        val extension = when (compressFormat) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }
        if (!destinationDirectory.isDirectory && !destinationDirectory.mkdirs())
            throw IOException("Cannot create $destinationDirectory")
        val compressed = File(destinationDirectory, "${imageFile.nameWithoutExtension}.$extension")
        try {
            FileOutputStream(compressed).use { out ->
                if (!bitmap.compress(compressFormat, QUALITY, out)) throw IOException("Cannot compress ${imageFile.name}")
            }
        } finally {
            bitmap.recycle()
        }
        return compressed
    }

    private fun decodeScaledBitmap(imageFile: File): Bitmap {
        val path = imageFile.absolutePath
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val width = options.outWidth
        val height = options.outHeight
        if (width <= 0 || height <= 0) throw IOException("Not an image: ${imageFile.name}")

        // Decode at the largest power-of-two reduction that still covers the target size.
        var sampleSize = 1
        while (width / (sampleSize * 2) >= MAX_WIDTH && height / (sampleSize * 2) >= MAX_HEIGHT) sampleSize *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val decoded = BitmapFactory.decodeFile(path, options) ?: throw IOException("Cannot decode ${imageFile.name}")

        // Then scale to fit within the target exactly, keeping the ratio; never scale up.
        val scale = minOf(MAX_WIDTH.toFloat() / decoded.width, MAX_HEIGHT.toFloat() / decoded.height, 1f)
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }
        if (matrix.isIdentity) return decoded
        val result = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        if (result !== decoded) decoded.recycle()
        return result
    }

    private companion object {
        const val MAX_WIDTH = 612
        const val MAX_HEIGHT = 816
        const val QUALITY = 80
    }
}
