// Stand-in for esafirm ImagePicker (com.github.esafirm.android-image-picker is not served by any
// registry here): create(activity).multi().limit(n).start() opens the system picker
// (ACTION_GET_CONTENT, image/*, several images allowed with multi()) for result with
// REQUEST_CODE. In onActivityResult, shouldHandle spots that result and getImages turns the
// picked content URIs into Images: each one's content is copied through the ContentResolver to a
// file in the app's cache dir, whose path getPath returns. The system picker cannot be told the
// limit, so getImages keeps only the first n.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    public static final int REQUEST_CODE = 4716;
    private static final String TAG = "ImagePicker";

    // The result arrives later in onActivityResult, through static calls: keep what they need.
    private static Context appContext;
    private static int pickedLimit = Integer.MAX_VALUE;

    private final Activity activity;
    private boolean multi;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    public ImagePicker limit(int count) {
        limit = count;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (multi) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        pickedLimit = limit;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * Unlike the library, whose own picker screen hands its Image objects back in the result, this
     * reads the system picker's content URIs; one that cannot be read is logged and left out, so
     * the list can be shorter than what the user picked.
     */
    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        List<Image> images = new ArrayList<>();
        for (int i = 0; i < uris.size() && images.size() < pickedLimit; i++) {
            try {
                images.add(new Image(copyToCache(uris.get(i), i)));
            } catch (IOException e) {
                Log.e(TAG, "cannot read the picked image " + uris.get(i), e);
            }
        }
        return images;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    /** Copies the content at uri to its own folder in the cache dir, keeping its display name. */
    private static String copyToCache(Uri uri, int index) throws IOException {
        ContentResolver resolver = appContext.getContentResolver();
        String name = displayName(resolver, uri);
        if (name == null) {
            name = "image_" + index + ".jpg";
        }
        File dir = new File(appContext.getCacheDir(), "imagepicker/" + System.currentTimeMillis() + "_" + index);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no content for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0)).getName();
            }
        }
        return null;
    }
}
