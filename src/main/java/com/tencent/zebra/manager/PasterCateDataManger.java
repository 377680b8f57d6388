/*
 * Binds the shared per-account cache logic to the paster category table, storing PasterCategory
 * rows.
 */
package com.tencent.zebra.manager;

import com.obdevio.zebra.PasterCategory;
import com.tencent.zebra.cache.database.DbCacheData;

public class PasterCateDataManger extends AbstractPasterDataManger
  implements IPasterDataManger
{
  public String getCurTableName()
  {
    return "paster_cate_list_table";
  }

  public Class<? extends DbCacheData> getDbClass()
  {
    return PasterCategory.class;
  }
}
