package com.alvalin.instachap.utils

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import app.util.AppUtils
import java.io.File

/** Audio helpers for the sound attached to a photo: recording folder, recorder check, picked-file paths. */
object AudioUtils {

    /** Folder of recordings and trimmed sounds, under the app's music folder; created when read. */
    @JvmStatic
    val recordingDir: String
        get() = File(AppUtils.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "instachap/recordings")
            .apply { mkdirs() }.path

    /** True when the device has a microphone and the app may record. */
    fun canRecord(activity: Activity): Boolean =
        activity.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    /**
     * A file path for a picked audio: a file Uri's own path, a media Uri's stored path, or else a
     * copy of the content in the recording folder. A null Uri gives "".
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path ?: ""
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) {
                    val path = it.getString(0)
                    if (path != null && File(path).canRead()) return path
                }
            }
        } catch (_: Exception) {
        }
        val copy = File(recordingDir, "picked_" + System.currentTimeMillis() + "_" + (uri.lastPathSegment ?: "audio").substringAfterLast('/'))
        context.contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return copy.path
    }
}
