/*
 * getFilePath handles three cases in order: a null Uri gives null, a file: Uri returns its own
 * path, and any other Uri is streamed into a new file under the cache folder's picked directory.
 * displayName supplies the copy's name, and a read or permission failure deletes the partial copy
 * and returns null.
 */
package com.dorrevel.mcarfix.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a file path the upload can read: the content is copied into the
 * app's cache folder and that copy's path is returned.
 */
public class RealestPath {

    private static final String TAG = "RealestPath";

    /**
     * The path of a cache copy of the content behind uri; a file: Uri gives its own path. Null when
     * the Uri is null or cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        // The result of mkdirs is not checked; if the folder cannot be made, opening the output
        // stream throws an IOException and the catch returns null.
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The millisecond prefix keeps two picks with the same name apart, so photo.jpg picked at
        // time t becomes t_photo.jpg.
        File copy = new File(dir, System.currentTimeMillis() + "_" + displayName(context, uri));

        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null for some providers; the empty file FileOutputStream
            // has already created is then removed.
            if (in == null) {
                copy.delete();
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            Log.d(TAG, "getFilePath: could not copy " + uri, e);
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }

    /**
     * The file name the provider reports, with only safe characters kept; "image" when none.
     */
    private static String displayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "displayName: no name for " + uri, e);
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            return "image";
        }
        // Anything but letters, digits, dot, underscore and hyphen becomes an underscore, so my
        // photo(1).jpg turns into my_photo_1_.jpg and no slash can reach the path.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
