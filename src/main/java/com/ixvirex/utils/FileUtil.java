/*
 * Holds two file helpers: one writes a bitmap to a PNG file, and the other turns a file or content
 * uri into a filesystem path.
 */
package com.ixvirex.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Writes the bitmap as a PNG to path, creating its folders. */
    public static void saveDrawableToCache(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing folders are created first; if that fails, opening the stream throws and the
        // error is only printed.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // A failure while closing is ignored.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The file path behind a file: or content: uri (the MediaStore DATA column); null if none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme skips the query and yields null.
        if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; getColumnIndexOrThrow throws when the provider
                    // has no DATA column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
