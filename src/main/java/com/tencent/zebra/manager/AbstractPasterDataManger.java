/*
 * Opens and holds one per-account database cache for a table, with subclasses supplying the table
 * name and data class. getDbCacheManager goes through ensureCacheHolder, which compares the
 * runtime account with the one stored in the shared CacheHolder. The close listener and close()
 * both reset the holder, so the next call opens a new cache.
 */
package com.tencent.zebra.manager;

import com.obdevio.component.cache.CacheManager;
import com.obdevio.util.QZLog;
import com.tencent.zebra.app.ObdevioAppInterface;
import com.tencent.zebra.cache.database.DbCacheData;
import com.tencent.zebra.cache.database.DbCacheManager;

public abstract class AbstractPasterDataManger implements IPasterDataManger
{
  public static final String TAG = "AbstractPasterDataManger";
  protected CacheHolder mCacheHolder = new CacheHolder();

  public abstract String getCurTableName();

  public abstract Class<? extends DbCacheData> getDbClass();

  public DbCacheManager getDbCacheManager()
  {
    ensureCacheHolder(this.mCacheHolder);
    return this.mCacheHolder.cache;
  }

  // Reopens the cache when the account changed or the previous cache was closed.
  protected void ensureCacheHolder(CacheHolder cacheHolder)
  {
    if (cacheHolder != null)
    {
      long uin = ObdevioAppInterface.getRuntime().getLongAccountUin();
      // After reset the cache is null, so the next call reopens whatever the account.
      if ((uin != cacheHolder.uin) || (cacheHolder.cache == null) || (cacheHolder.cache.isClosed()))
      {
        cacheHolder.uin = uin;
        cacheHolder.cache = CacheManager.getDbCacheService().getCacheManager(getDbClass(), uin, getCurTableName());
        cacheHolder.cache.addCloseListener(new DbCacheManager.OnCloseListener()
        {
          public void onClosed(DbCacheManager cacheManager)
          {
            if (QZLog.isColorLevel())
              QZLog.d(TAG, 2, "DbCacheManager onClosed ,table:" + AbstractPasterDataManger.this.getCurTableName());
            // Resets the mCacheHolder field rather than the holder passed in.
            AbstractPasterDataManger.this.mCacheHolder.reset();
          }
        });
      }
    }
  }

  public void close()
  {
    // Going through getDbCacheManager opens a fresh cache when none is held, which is then closed
    // straight away.
    getDbCacheManager().close();
    if (this.mCacheHolder != null)
      this.mCacheHolder.reset();
  }

  /**
   * Pairs the open cache with the account it was opened for; uin 0 with a null cache means nothing
   * is open.
   */
  static final class CacheHolder
  {
    DbCacheManager cache;
    long uin;

    public void reset()
    {
      this.uin = 0L;
      this.cache = null;
    }
  }
}
