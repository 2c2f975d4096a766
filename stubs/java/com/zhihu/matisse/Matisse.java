// Stand-in for Matisse (com.zhihu.matisse): picks images through the system picker
// (ACTION_GET_CONTENT) and reads the picked Uris and their file paths from the result Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Kept from the last from(activity): content:// picks are copied into its cache folder. */
    private static Context appContext;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /** The picked Uris (ClipData items, then data), or null when the Intent holds none. */
    public static List<Uri> obtainResult(Intent data) {
        // Null data gives null here; Matisse reads the extra from data unchecked, so null data
        // throws there.
        if (data == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            if (clip.getItemAt(i).getUri() != null) {
                uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (data.getData() != null && !uris.contains(data.getData())) {
            uris.add(data.getData());
        }
        return uris.isEmpty() ? null : uris;
    }

    /**
     * The file paths of the picked Uris, or null when there are none: a file:// Uri gives its
     * path, any other Uri is copied into the cache folder and gives the copy's path.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = obtainResult(data);
        if (uris == null) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
            } else {
                // Matisse gives the image's own storage path; here a content Uri gives a copy in
                // the cache folder.
                paths.add(copyToCache(uri).getPath());
            }
        }
        return paths;
    }

    private static File copyToCache(Uri uri) {
        File dir = new File(appContext.getCacheDir(), "picked");
        dir.mkdirs();
        // Named after the Uri, so reading the same result twice reuses one copy.
        File file = new File(dir, "pick_" + Integer.toHexString(uri.toString().hashCode()) + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy " + uri, e);
        }
        return file;
    }
}
