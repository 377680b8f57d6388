package cooperation.photoplus.util;

import java.io.File;

/**
 * Stand-in for the host's file helper (cooperation.photoplus.util.FileUtils): deletes a file.
 */
public class FileUtils {
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
