package com.fennora.isop.helper.compresor

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Turns a picked content Uri into a real file that Compressor can read.
 */
object CompressorFileUtil {

    /**
     * Copies the Uri's content into the cache directory under its display name (so the extension,
     * which picks the compress format, is kept) and returns the copy.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun from(context: Context, uri: Uri?): File {
        if (uri == null) throw FileNotFoundException("No image picked")
        val resolver = context.contentResolver
        var name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "image"
        name = File(name).name
        if (!name.contains('.')) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))?.let { name = "$name.$it" }
        }
        val directory = File(context.cacheDir, "picked")
        if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Cannot create $directory")
        val file = File(directory, name)
        val input = resolver.openInputStream(uri) ?: throw FileNotFoundException("Cannot open $uri")
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file
    }
}
