/*
 * Gives static access to a database cache service and to folders under the app's cache directory.
 * getDbCacheService builds the service from the application context on its first call and keeps it
 * in a static field for later calls. getInternalCacheDir adds a "qzone" folder to the platform
 * cache directory and, when given a sub-path, makes sure that sub-path exists as a directory.
 */
package com.obdevio.component.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.network.utils.FileUtils;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.zebra.cache.database.DbCacheExceptionHandler;
import com.tencent.zebra.cache.database.DbCacheService;

import java.io.File;

public class CacheManager
{
    private static DbCacheService sDbCacheService;

    private static void initiateDb(Context context) {
        sDbCacheService = DbCacheService.getInstance(context);
        // The exception handler gets the same context that the service was built with.
        DbCacheExceptionHandler.getInstance().attachContext(context);
    }
    
    public static DbCacheService getDbCacheService() {
        if (sDbCacheService == null) {
            initiateDb(BaseApplication.getContext());
        }
        return  sDbCacheService;
    }
    
    public static  String getInternalCacheDir(String path) {
        String dir = getInternalCacheDir();
        if (!TextUtils.isEmpty(path)) {
            File f = new File(dir + File.separator + path);
            // A plain file with the wanted name is deleted first, so that mkdirs can create a
            // directory in its place. A null or empty path skips this and returns the base folder.
            if (f.isFile()) {
                FileUtils.delete(f);
            }
            if (!f.exists()) {
                f.mkdirs();
            }
            dir = f.getAbsolutePath();
        }
        return dir;
    }
    
    public static String getInternalCacheDir() {
        File dir = BaseApplication.getContext().getCacheDir();
        if (dir != null)
            return dir.getAbsolutePath()+File.separator+"qzone";
        // Returns null when the platform reports no cache directory.
        return null;
    }

    private CacheManager() {
        
    }
}
