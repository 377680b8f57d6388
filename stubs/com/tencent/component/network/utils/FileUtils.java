package com.tencent.component.network.utils;

import java.io.File;

/**
 * Stand-in for the component library's file helper (com.tencent.component.network.utils.FileUtils):
 * deletes a file, or a directory with its contents.
 */
public class FileUtils {
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
