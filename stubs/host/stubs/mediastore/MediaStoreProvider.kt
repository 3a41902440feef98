/*
 * Stand-in for the device's media store provider (authority "media"), which Robolectric does not have.
 * Not Android's MediaProvider: it indexes the real files under one folder of this machine (by default
 * the external-storage folder Robolectric gives the app) into an in-memory SQLite table with the
 * columns the app reads (_id, _data, _display_name, title, mime_type, media_type, _size, date_added,
 * date_modified in seconds, duration), and answers the images / video / audio / files tables of any
 * volume (content://media/<volume>/images/media[/id], .../video/media, .../audio/media, .../file[/id])
 * with the caller's projection, selection and sort order. Rows follow the folder on every call; ids stay
 * stable per file. delete() removes the matching rows and deletes their files; openFile() opens a row's
 * file. duration is not measured (null). The start and the tests register it with [register], as the
 * device has it.
 */
package stubs.mediastore

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Files.FileColumns
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

class MediaStoreProvider : ContentProvider() {

    companion object {
        const val AUTHORITY = "media"

        private val MIME = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "webp" to "image/webp", "bmp" to "image/bmp",
            "mp4" to "video/mp4", "3gp" to "video/3gpp", "mkv" to "video/x-matroska", "webm" to "video/webm",
            "avi" to "video/avi", "mov" to "video/quicktime",
            "mp3" to "audio/mpeg", "wav" to "audio/x-wav", "ogg" to "audio/ogg", "m4a" to "audio/mp4",
            "aac" to "audio/aac", "flac" to "audio/flac", "amr" to "audio/amr",
            "zip" to "application/zip", "rar" to "application/x-rar-compressed", "7z" to "application/x-7z-compressed",
            "tar" to "application/x-tar", "gz" to "application/gzip",
            "pdf" to "application/pdf", "txt" to "text/plain", "doc" to "application/msword",
            "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xls" to "application/vnd.ms-excel",
            "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ppt" to "application/vnd.ms-powerpoint",
            "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )

        /** Registers a provider under "media" with Robolectric's content resolver, over the files under [root]. */
        @JvmStatic
        fun register(root: File = Environment.getExternalStorageDirectory()): MediaStoreProvider =
            Robolectric.buildContentProvider(MediaStoreProvider::class.java)
                .create(ProviderInfo().apply { authority = AUTHORITY }).get().also { it.root = root }
    }

    /** the folder whose files make the device's shared storage */
    var root: File = Environment.getExternalStorageDirectory()

    private lateinit var db: SQLiteDatabase
    private val ids = HashMap<String, Long>()

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT," +
                " media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER)"
        )
        return true
    }

    /** the table's rows again from the folder: a new file gets the next id, a gone one its row removed */
    private fun sync() {
        db.beginTransaction()
        try {
            db.delete("files", null, null)
            root.walkTopDown().filter { it.isFile }.forEach { f ->
                val mime = MIME[f.extension.lowercase()]
                db.insert("files", null, ContentValues().apply {
                    put("_id", ids.getOrPut(f.absolutePath) { ids.size + 1L })
                    put("_data", f.absolutePath)
                    put("_display_name", f.name)
                    put("title", f.nameWithoutExtension)
                    put("mime_type", mime)
                    put("media_type", when (mime?.substringBefore('/')) { "image" -> FileColumns.MEDIA_TYPE_IMAGE; "audio" -> FileColumns.MEDIA_TYPE_AUDIO; "video" -> FileColumns.MEDIA_TYPE_VIDEO; else -> FileColumns.MEDIA_TYPE_NONE })
                    put("_size", f.length())
                    put("date_added", f.lastModified() / 1000)
                    put("date_modified", f.lastModified() / 1000)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** the rows a uri names: its table's media type, its id if it ends in one, and the caller's selection,
     *  as a where clause with its arguments; null if unknown */
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String, Array<String>>? {
        val s = uri.pathSegments
        val table = if (s.getOrNull(1) == "file") "file" else s.getOrNull(1).takeIf { s.getOrNull(2) == "media" }
        val type = when (table) { "images" -> FileColumns.MEDIA_TYPE_IMAGE; "audio" -> FileColumns.MEDIA_TYPE_AUDIO; "video" -> FileColumns.MEDIA_TYPE_VIDEO; "file" -> FileColumns.MEDIA_TYPE_NONE; else -> return null }
        val idAt = if (type == 0) 2 else 3
        val parts = mutableListOf<String>()
        val args = mutableListOf<String>()
        if (type != 0) { parts += "media_type = ?"; args += type.toString() }
        s.getOrNull(idAt)?.let { parts += "_id = ?"; args += (it.toLongOrNull() ?: return null).toString() }
        if (!selection.isNullOrBlank()) { parts += "($selection)"; args += selectionArgs.orEmpty() }
        return parts.joinToString(" AND ").ifEmpty { "1" } to args.toTypedArray()
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val (where, args) = where(uri, selection, selectionArgs) ?: return null
        sync()
        // count fills the cursor now, before another call re-syncs the table
        return db.query("files", projection, where, args, null, null, sortOrder).also { it.count }
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs) ?: return 0
        sync()
        db.query("files", arrayOf("_data"), where, args, null, null, null).use { c ->
            while (c.moveToNext()) File(c.getString(0)).delete()
        }
        return db.delete("files", where, args)
    }

    @Synchronized
    private fun fileOf(uri: Uri): File? {
        if (uri.lastPathSegment?.toLongOrNull() == null) return null
        val (where, args) = where(uri, null, null) ?: return null
        sync()
        db.query("files", arrayOf("_data"), where, args, null, null, null).use { c ->
            return if (c.moveToFirst()) File(c.getString(0)) else null
        }
    }

    override fun getType(uri: Uri): String? = fileOf(uri)?.let { MIME[it.extension.lowercase()] }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri) ?: throw FileNotFoundException(uri.toString()), ParcelFileDescriptor.parseMode(mode))

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
