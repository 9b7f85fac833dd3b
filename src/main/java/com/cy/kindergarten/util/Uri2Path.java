/*
 * Resolves an image Uri to a filesystem path. Document Uris are handled by provider: external
 * storage maps "primary:relative" onto the external storage folder, downloads looks up a numeric
 * id in the public downloads table, and media picks the image, video or audio table and queries by
 * id. Other content Uris read the data column directly, and file Uris return their path. Anything
 * left unresolved becomes "".
 */
package com.cy.kindergarten.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * @Title: Uri2Path
 * @Package com.cy.kindergarten.util
 * @Description: 把相册等返回的Uri转换为图片的绝对路径，取不到时返回空串
 */
public class Uri2Path {

    @SuppressWarnings("deprecation")
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (context == null || imageUri == null) {
            return "";
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            String docId = DocumentsContract.getDocumentId(imageUri);
            String authority = imageUri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // For example "primary:DCIM/a.jpg" becomes the external storage folder plus
                // "/DCIM/a.jpg". Volumes other than primary stay unresolved.
                String[] split = docId.split(":");
                // split always returns at least one element, so split[0] is safe even for an empty
                // id, and the length check guards split[1].
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // A non-numeric document id throws NumberFormatException and leaves the path
                    // unresolved.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    path = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                // Any other media type leaves contentUri null, and no query is made.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    // The Images _ID constant is the shared "_id" column, so the same selection
                    // works for the video and audio tables.
                    path = getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
                            new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            // A content Uri that is not a document Uri is queried directly for its data column.
            path = getDataColumn(context, imageUri, null, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            // For a file Uri the path part is already the filesystem path.
            path = imageUri.getPath();
        }
        return path == null ? "" : path;
    }

    @SuppressWarnings("deprecation")
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // Only the first row is read. A missing column index of -1 falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Query failures are logged and return null, which the caller turns into "".
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including after an early return.
                cursor.close();
            }
        }
        return null;
    }
}
