/*
 * Binds the per-account cache logic to the paster set table, passing null as its data class.
 */
package com.tencent.zebra.manager;

import com.tencent.zebra.cache.database.DbCacheData;

public class PasterSetDataManger extends AbstractPasterDataManger
{
  public String getCurTableName()
  {
    return "paster_set_list_table";
  }

  public Class<? extends DbCacheData> getDbClass()
  {
    return null;
  }
}
