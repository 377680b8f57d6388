package com.tencent.component.media.image;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the component library's image manager, for its store path only: a folder under the
 * app's external files folder (its internal one when there is none), ending with a separator.
 */
public class ImageManager {
    /** What the two flags choose is not known here; they are not used. */
    public static String getStorePath(Context context, String relativePath, boolean flag1, boolean flag2) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, relativePath).getAbsolutePath() + File.separator;
    }
}
