package com.torrador.app.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

object FileUtils {

    /** A fresh file under cache/camera (see res/xml/file_paths), shared through the FileProvider. */
    fun createCameraOutputUri(context: Context): Uri {
        val dir = File(context.cacheDir, "camera").apply { mkdirs() }
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    /** Reads the image behind [uri] into a multipart file part named [partName]. */
    fun uriToMultipart(context: Context, uri: Uri, partName: String): MultipartBody.Part {
        val resolver = context.contentResolver
        val type = resolver.getType(uri) ?: "image/jpeg"
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
        val ext = if (type.endsWith("png")) "png" else "jpg"
        return MultipartBody.Part.createFormData(partName, "$partName.$ext", bytes.toRequestBody(type.toMediaTypeOrNull()))
    }
}
