/*
 * Binds the shared per-account cache logic to the paster list table, storing ImagePasterInfo rows.
 */
package com.tencent.zebra.manager;

import com.obdevio.zebra.ImagePasterInfo;
import com.tencent.zebra.cache.database.DbCacheData;

public class PasterListDataManger extends AbstractPasterDataManger
{
  public String getCurTableName()
  {
    return "paster_list_table";
  }

  public Class<? extends DbCacheData> getDbClass()
  {
    return ImagePasterInfo.class;
  }
}
