/*
 * Keeps a per-user queue of images to upload in a dedicated SharedPreferences file and sends them
 * one at a time. computeSha1 hashes a path and queues the hash with its path, and updatePictureId
 * attaches a picture id to a queued entry. sendNextPicture picks a queued entry that has both an
 * existing file and a picture id, has Picasso load it resized, rewrites the file as PNG and
 * uploads it in a coroutine. A success or a non-retryable error removes the entry through
 * removeSentPicture, which then starts the next send, so uploads run as a chain.
 */
package com.briraren.app.core.manager

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import androidx.collection.ArrayMap
import com.briraren.app.core.bus.event.AsyncSenderEvent
import com.briraren.app.core.model.server.ImageUploadResponse
import com.briraren.app.core.net.APIException
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.ImageService
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.AppScope
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.briraren.app.ui.util.PicassoJavaHelper
import com.briraren.app.ui.util.PicassoLoader
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.net.URI
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class AsyncImageManager(
    context: Context,
    private val preference: VPreference,
    private val restServiceProvider: RestServiceProvider,
    private val picassoLoader: PicassoLoader,
    private val userManager: UserManager
) {
    /**
     * One entry ready to send: the hash that keys its preferences, the id sent with the upload,
     * and the local file, which is overwritten with the resized PNG before upload.
     */
    class PictureToSend(val sha1: String, val pictureId: String, val file: File)

    /**
     * Held weakly; clearStaleFiles skips its file cleanup once the context has been collected.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * Filled with the server url after a successful upload, keyed by picture id; updatePictureId
     * drops the entry for the new id.
     */
    private val pictureIdToUrl = ArrayMap<String, String>()
    /**
     * One upload job per picture id; each job removes its own entry when its body finishes.
     */
    private val jobs = mutableMapOf<String, Job>()
    /**
     * Notified with an AsyncSenderEvent when the queue is empty and through onUploadFailed when an
     * upload is kept for a later retry.
     */
    var programmer: AsyncProgrammer? = null
    /**
     * Set just before the upload job starts and cleared in onUploadResponse or when a failed
     * picture is dropped; sendNextPicture does nothing while it is true.
     */
    var uploading = false
        private set

    /** The target of the picture being resized: Picasso holds targets weakly, so a collected one never answers. */
    private var resizeTarget: Target? = null

    fun computeSha1(path: String?): String? {
        // Resolve the path; unknown schemes and missing files are ignored
        val filePath: String? =
            if (path == null) null
            else {
                val isFile = when {
                    path.startsWith(
                        "/"
                    ) || path.startsWith("http") -> path
                    path.startsWith(
                        "getReportFile:"
                    ) -> File(URI.create(path)).absolutePath
                    path.startsWith(
                        "file://"
                    ) -> path.replace("file://", "")
                    else -> null
                }

                // Keeps the resolved path only when a file exists at it; otherwise the method
                // returns null.
                if ((if (isFile != null && File(isFile).exists()) isFile else null) == null)
                    null else isFile
            }
        if (filePath == null) {
            return null
        }
        // Remote paths are hashed from their prefixed url, local ones from the file content
        val isRemote = filePath.startsWith("http")
        var sha1: String? = null
        if (isRemote) {
            val remotePath = "virtuo$filePath"
            try {
                val messageDigest = MessageDigest.getInstance("SHA-1")
                // The prefixed url is hashed as ISO-8859-1 bytes, so the same url always yields
                // the same hash.
                val bytes = remotePath.toByteArray(charset("iso-8859-1"))
                messageDigest.update(bytes, 0, bytes.size)
                sha1 = AndroidUtil.bytesToHex(messageDigest.digest())
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: UnsupportedEncodingException) {
            }
        } else {
            var fis: FileInputStream? = null
            try {
                val messageDigest = MessageDigest.getInstance("SHA-1")
                fis = FileInputStream(filePath)
                // Reads in 8 KiB chunks; read returns -1 at end of stream, which ends the loop,
                // and a zero-length read adds nothing.
                val byteArray = ByteArray(1024 * 8)
                var bytesCount: Int = 0
                while (bytesCount != -1) {
                    bytesCount = fis.read(byteArray)
                    if (bytesCount > 0) {
                        messageDigest.update(byteArray, 0, bytesCount)
                    }
                }

                val bytes = messageDigest.digest()

                var sha1hash: String
                // Signum 1 keeps the value positive, but toString(16) drops leading zeros, so the
                // 20-byte digest is padded back to 40 hex digits: a digest starting with 0x0a
                // gives 39 digits and gets one leading "0".
                val bi = BigInteger(1, bytes)
                sha1hash = bi.toString(16)
                while (sha1hash.length < 40) {
                    sha1hash = "0$sha1hash"
                }
                sha1 = sha1hash
            } catch (ignored: Exception) {
            } finally {
                fis?.closeQuietly()
            }
        }

        val notNullSha1 = sha1
        if (notNullSha1 != null) {

            val imagePreferences = getImagePreferences()
            // The set returned by getStringSet must not be modified, so a copy is edited and
            // written back.
            val set = HashSet(imagePreferences.getStringSet(
                sha1SetKey(),
                null
            ) ?: emptySet())
            // Only the first time a hash is seen are the path-to-hash and hash-to-path keys
            // written; the same content queued again from another path keeps the first path.
            if (!set.contains(notNullSha1)) {
                set.add(notNullSha1)
                imagePreferences.edit()
                    .putString("_pref_sha1_for_$filePath", notNullSha1)
                    .putString(pathKey(notNullSha1), filePath)
                    .putStringSet(sha1SetKey(), set)
                    .apply()
            }
        }
        return sha1
    }

    fun clearStaleFiles() {
        // Clears the whole preferences file, including every user's queue and mapping, not just
        // the current user's.
        getImagePreferences()
            .edit()
            .clear()
            .apply()
        val context = contextRef.get() ?: return
        for (dir in context.getExternalFilesDirs(Environment.DIRECTORY_PICTURES)) {
            if (dir != null && dir.canWrite()) {
                val files = dir.listFiles()
                if (files != null) {
                    for (file in files) {
                        val fileName = file.name
                        // 1000 * 60 * 60 = 3,600,000 ms; newer "to_upload_" files are kept.
                        if (fileName.startsWith("to_upload_") &&
                            System.currentTimeMillis() - file.lastModified() > 1000 * 60 * 60
                        ) {
                            // file is more than one hour old, delete it
                            if (file.delete()) {
                                VLog.logDebug(
                                    "Delete getReportFile " + file.absolutePath
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes the file and dequeues its hash. An empty queue clears everything without sending
     * again; otherwise the next picture is sent, continuing the chain. Nothing happens to the
     * queue if no set is stored.
     */
    fun removeSentPicture(picture: PictureToSend) {
        if (picture.file.delete()) {
            VLog.logDebug("Delete getReportFile " + picture.file.absolutePath)
        }

        val imagePreferences = getImagePreferences()
        val set = imagePreferences.getStringSet(
            sha1SetKey(),
            null
        )?.let { HashSet(it) }
        if (set != null) {
            set.remove(picture.sha1)
            if (set.isEmpty()) {
                clearStaleFiles()
            } else {
                imagePreferences.edit()
                    .putStringSet(sha1SetKey(), set)
                    .apply()
                sendNextPicture()
            }
        }
    }

    fun pathKey(sha1: String): String {
        return "_pref_path_for_$sha1"
    }

    fun sha1SetKey(): String {
        // Suffixed with the user id so each user has a separate queue; with no user the suffix is
        // empty.
        return "_pref_list_sha_1_to_send${userManager.user?.id ?: ""}"
    }

    fun getImagePreferences(): SharedPreferences {
        return preference.getPreferences("_pref_async_image")
    }


    fun hasPendingUploads(): Boolean {
        val set = getImagePreferences().getStringSet(sha1SetKey(), mutableSetOf())
        return !(set == null || set.isEmpty())
    }

    fun sendNextPicture() {
        // With nothing queued, the programmer is told the sender is done instead of starting an
        // upload.
        if (!hasPendingUploads()) {
            val asyncProgrammer = programmer
            if (asyncProgrammer != null) {
                asyncProgrammer.rxBus.subject.onNext(AsyncSenderEvent())
            }
            return
        }
        if (uploading || !userManager.isConnected()) return
        val set = getImagePreferences()
            .getStringSet(sha1SetKey(), mutableSetOf())?.let { HashSet(it) } ?: return
        val count = set.size
        val iterator = set.iterator()
        var picture: PictureToSend? = null
        // Hashes with no stored path are dropped from the set; entries whose file is missing or
        // that have no picture id yet stay queued and are skipped.
        while (iterator.hasNext()) {
            val sha1 = iterator.next()
            val path = getImagePreferences()
                .getString(pathKey(sha1), null)
            if (path == null) {
                iterator.remove()
                continue
            }
            val file = File(path)
            if (!file.exists()) {
                continue
            }
            val pictureId =
                getImagePreferences().getString("_pref_pictureId_for_$sha1", null)
            if (pictureId != null) {
                picture = PictureToSend(sha1, pictureId, file)
                break
            }
        }

        // The pruned set is written back only when entries were removed, and an emptied queue
        // triggers the full cleanup.
        if (count != set.size) {
            getImagePreferences().edit()
                .putStringSet(sha1SetKey(), set)
                .apply()
            if (set.isEmpty()) {
                clearStaleFiles()
            }
        }


        if (picture == null) {
            return
        }
        val picture1 = picture

        val readyTarget = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                var fos: FileOutputStream? = null
                try {
                    val stream = FileOutputStream(picture1.file)
                    fos = stream

                    // The decoded, resized bitmap replaces the original file content; PNG is
                    // lossless, so the quality argument does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

                    val requestFile = picture1.file.asRequestBody("multipart/form-data".toMediaTypeOrNull())

                    uploading = true
                    jobs[picture1.pictureId] = AppScope.launch(Dispatchers.Main) {
                        try {
                            try {
                                val uploadBody = MultipartBody.Part.createFormData("attachment", picture1.file.name, requestFile)
                                val pictureId = picture1.pictureId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
                                val service = restServiceProvider.getService(ImageService::class.java)
                                val imageUploadResponse = service.upload(uploadBody, pictureId)
                                onUploadResponse(picture1, imageUploadResponse)
                            } catch (e1: Exception) {
                                CrashlyticsUtil.recordException(e1)
                                if (handleUploadError(e1, picture1)) {
                                    removeSentPicture(picture1)
                                    uploading = false
                                    sendNextPicture()
                                } else {
                                    onUploadResponse(picture1, null)
                                }
                            }
                        } finally {
                            // The output stream stays open until the upload finishes or fails,
                            // then is closed here.
                            fos?.closeQuietly()
                            fos = null
                        }
                        jobs.remove(picture1.pictureId)
                    }

                } catch (e: Exception) {
                    // If writing fails before the job starts, uploading stays false and the
                    // picture stays queued.
                    VLog.error("Unable to resize image", e)
                    fos?.closeQuietly()
                }
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                VLog.logWarning("Unable to load image")
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }

        resizeTarget = readyTarget
        // Retry with a smaller size when the bitmap does not fit in memory
        try {
            PicassoJavaHelper.loadResized(picassoLoader.picasso, readyTarget, picture1.file, 1500)
        } catch (e: OutOfMemoryError) {
            PicassoJavaHelper.loadResized(picassoLoader.picasso, readyTarget, picture1.file, 600)
        }
    }


    /**
     * Always clears the uploading flag first, so a failure does not block later sends; only a
     * successful response stores the url and dequeues the picture.
     */
    private fun onUploadResponse(picture: PictureToSend, imageUploadResponse: ImageUploadResponse?) {
        uploading = false

        if (imageUploadResponse == null || !imageUploadResponse.isSuccessful()) {
            programmer?.onUploadFailed()
            return
        }
        val url = imageUploadResponse.url

        pictureIdToUrl[picture.pictureId] = url

        removeSentPicture(picture)
    }

    /**
     * Returns true when the picture should be dropped. Errors other than APIException and network
     * errors always keep it. Other API errors count per picture id in the default preferences: the
     * first five move the count from 0 to 5 and return false, and the sixth sees 5 and returns
     * true.
     */
    private fun handleUploadError(error: Throwable, picture: PictureToSend): Boolean {
        return try {
            if (error is APIException) {
                val errorBody = error.errorBody
                // An error body whose canRetry() is false returns true, dropping the picture.
                if (errorBody != null && !errorBody.canRetry()) {
                    true
                } else {
                    val pref = preference.getDefaultPreferences()
                    val tryCount = pref.getInt("retry_picture_" + picture.pictureId, 0)
                    if (tryCount == 5) {
                        // Give up after five attempts, remove from the list
                        true
                    } else if (error.isNetwork) {
                        false
                    } else {
                        pref.edit()
                            .putInt("retry_picture_" + picture.pictureId, tryCount + 1)
                            .apply()
                        false
                    }
                }
            } else {
                false
            }
        } catch (ignored: IOException) {
            false
        }
    }

    /**
     * Moves the path stored under pathKey(oldId) to pathKey(newId) and records newId as the
     * picture id for oldId. sendNextPicture looks that id up by a queued hash, so an entry becomes
     * sendable only when oldId is that hash.
     */
    fun updatePictureId(oldId: String?, newId: String?) {
        if (oldId == null || newId == null) {
            return
        }
        pictureIdToUrl.remove(newId)

        val preferences = getImagePreferences()
        val oldPath = preferences.getString(pathKey(oldId), null) ?: return;
        val edit = preferences.edit()
        val newPath = preferences.getString(pathKey(newId), null)
        // A path already stored for newId is replaced: its hash leaves the queue, its hash mapping
        // is removed and its file is deleted before the new mapping is written.
        if (newPath != null) {
            val keySha1ForNewPath = "_pref_sha1_for_$newPath"
            val newPathSha1 = preferences.getString(keySha1ForNewPath, null)
            if (newPathSha1 != null) {
                val set = preferences.getStringSet(sha1SetKey(), null)?.let { HashSet(it) }
                if (set != null && set.contains(newPathSha1)) {
                    set.remove(newPathSha1)
                    edit.putStringSet(sha1SetKey(), set)
                }
            }
            edit.remove(keySha1ForNewPath)
            val oldFile = File(newPath)
            if (oldFile.delete()) {
                VLog.logDebug(
                    "Delete getReportFile $newPath"
                )
            }
        }
        edit.putString(pathKey(newId), oldPath)
            .putString("_pref_pictureId_for_$oldId", newId)
            .apply()
    }
}
