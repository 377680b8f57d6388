/*
 * Contract for a manager that hands out a database cache and closes it.
 */
package com.tencent.zebra.manager;

import com.tencent.zebra.cache.database.DbCacheManager;

public abstract interface IPasterDataManger
{
  public abstract DbCacheManager getDbCacheManager();

  public abstract void close();
}
