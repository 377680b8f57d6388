/*
 * Keeps a process-wide cache of pasters and paster categories and refreshes it from the server.
 * Each public request method builds a request and wraps it in an ObdevioTask tagged with one of
 * the TYPE_ constants. It then hands the task to the business looper, which calls onTaskResponse,
 * and that method dispatches on the tag to a private handler. Handlers update the in-memory lists
 * and the DB caches, store paging attach info or the category list timestamp, then post an
 * ObdevioResult through the task to the caller's Handler. The in-memory lists are filled from the
 * database on first read, so category lookups work before any network reply.
 */
package com.tencent.service;

import ZALSAFEN.mobile_paster_cate_get_rsp;
import ZALSAFEN.mobile_paster_cate_list_get_rsp;

import NS_MOBILE_PHOTO.get_paster_rsp;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obdevio.common.business.IQZoneServiceListener;
import com.obdevio.common.business.QZoneBusinessLooper;
import com.obdevio.common.business.result.ObdevioResult;
import com.obdevio.common.business.task.ObdevioTask;
import com.obdevio.common.event.Event;
import com.obdevio.common.event.Observable;
import com.obdevio.common.event.Observer;
import com.obdevio.config.LocalConfig;
import com.obdevio.zebra.ImagePasterInfo;
import com.obdevio.zebra.PasterCategory;
import com.tencent.request.GetPasterCateListReq;
import com.tencent.request.GetPasterCateReq;
import com.tencent.request.GetPasterListReq;
import com.tencent.zebra.manager.IPasterDataManger;
import com.tencent.zebra.manager.PasterCateDataManger;
import com.tencent.zebra.manager.PasterListDataManger;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the listener of every task it starts, so all replies come back through
 * onTaskResponse; the Observer callbacks are empty.
 */
public class PasterService extends Observable implements IQZoneServiceListener, Observer {
    private static volatile PasterService mInstance = null;
    /**
     * Task type tags; onTaskResponse switches on task.mType against these, so each value must stay
     * distinct.
     */
    public final static int TYPE_GET_PASTER_LIST_REQ = 1;
    public final static int TYPE_GET_PASTER_CATE_LIST_REQ = 2;
    public final static int TYPE_GET_PASTER_CATE = 3;
    public final static int TYPE_PROBE_PASTER_CATE = 4;
    /**
     * Preference key for the settle time of the last full category list; with no stored value the
     * list request sends 0.
     */
    public final static String KEY_CATEGORY_LIST_TIMESTAMP = "key_paster_cate_timestamp_1";
    /**
     * Keys of the Bundle put into result data for the caller's Handler.
     */
    public final static String KEY_CATEGORY_TAG = "key_category_data";
    public final static String KEY_PASTER_TAG_LIST = "key_paster_list";
    public final static String KEY_CATEGORY_HAS_MORE = "key_category_has_more";
    public final static String KEY_PASTERS_HAS_MORE = "key_paster_list_has_more";
    public final static String KEY_TOTAL_COUNT = "key_total_count";

    /**
     * Each manager wraps a DB cache; handlers write through it after changing the matching
     * in-memory list, and the getters read it when that list is empty.
     */
    private IPasterDataManger pasterListManger = new PasterListDataManger();
    private IPasterDataManger pasteCateListManger = new PasterCateDataManger();
    /**
     * Shared by every caller; the getters return these very lists, so callers see later changes
     * made by the handlers.
     */
    private ArrayList<ImagePasterInfo> imagePasterInfos = new ArrayList<ImagePasterInfo>();
    private ArrayList<PasterCategory> pasterCategories = new ArrayList<PasterCategory>();

    private PasterService() {
        super("Paster");
    }

    /**
     * Double-checked locking is used so that only one instance is created. The field is
     * volatile, so no thread sees a partly built service.
     */
    public static PasterService getPasterService() {
        if (mInstance == null) {
            synchronized (PasterService.class) {
                if (mInstance == null) {
                    mInstance = new PasterService();
                }
            }
        }
        return mInstance;
    }

    /**
     * Paging follows the attach info saved from the last reply. When it is empty this is a first
     * page: clear_table is true and the reply replaces the held list. Otherwise the page is
     * appended. folderId and busi_param go into the request unchanged.
     */
    public void getPasterList(Handler handler, long folderId, Map busi_param) {
        String attachInfo = ImagePasterInfo.getAttachInfo();
        GetPasterListReq req = new GetPasterListReq(folderId, attachInfo, busi_param);
        ObdevioTask task = new ObdevioTask(req, handler, this, TYPE_GET_PASTER_LIST_REQ);
        if (TextUtils.isEmpty(attachInfo)) {
            task.addParameter("clear_table", true);
        } else {
            task.addParameter("clear_table", false);
        }
        QZoneBusinessLooper.getInstance().runTask(task);
    }

    public void getPasterCateList(Handler handler, Map busi_param) {
        // Sends the stored settle time, 0 if never saved; it is updated only after a full list
        // arrives, so an unmodified or failed reply keeps the old value.
        long nServerTime = LocalConfig.getLong(LocalConfig.PREFS_NAME_PASTER_SETTING, KEY_CATEGORY_LIST_TIMESTAMP, 0);
        GetPasterCateListReq req = new GetPasterCateListReq(nServerTime);
        ObdevioTask task = new ObdevioTask(req, handler, this, TYPE_GET_PASTER_CATE_LIST_REQ);
        QZoneBusinessLooper.getInstance().runTask(task);
    }

    /**
     * With tryReload the first page is asked for: attach info stays empty and a known category's
     * timestamp is sent. Without it the request continues from the category's saved attach info,
     * and for an unknown category nothing is sent at all.
     */
    public void getPasteCate(Handler handler, String cateid, boolean tryReload) {
        String attachInfo = "";
        PasterCategory purePasterCate = getPasterCategory(cateid);
        if (!tryReload) {
            if (purePasterCate != null) {
                attachInfo = purePasterCate.attachInfo;
            } else {
                return;
            }
        }

        // Example: reloading a cached category with timestamp 120 sends 120, a next-page request
        // with attach info sends 0, and reloading an unknown id sends 0.
        long nServerTime = purePasterCate == null ? 0 : purePasterCate.timestamp;
        if (!TextUtils.isEmpty(attachInfo)) {
            //分页时不需要再发时间戳
            nServerTime = 0;
        }
        GetPasterCateReq req = new GetPasterCateReq(cateid, attachInfo, null, nServerTime);
        ObdevioTask task = new ObdevioTask(req, handler, this, TYPE_GET_PASTER_CATE);
        // Read back by handleGetPasterCateRsp to choose between replacing with the first page and
        // merging a later page.
        task.addParameter("try_reload", tryReload);
        QZoneBusinessLooper.getInstance().runTask(task);
    }

    /**
     * Sends the cached category's attach info and timestamp; the reply only sets modified and
     * has-more flags and changes no cached data. An unknown id sends nothing.
     */
    public void probePasterCate(Handler handler, String strCateId) {
        PasterCategory purePasterCate = getPasterCategory(strCateId);
        if (purePasterCate != null) {
            String strAttachinfo = purePasterCate.attachInfo;
            long uiTimeStamp = purePasterCate.timestamp;
            GetPasterCateReq req = new GetPasterCateReq(strCateId, strAttachinfo, null, uiTimeStamp);
            ObdevioTask task = new ObdevioTask(req, handler, this, TYPE_PROBE_PASTER_CATE);
            QZoneBusinessLooper.getInstance().runTask(task);
        }
    }

    @Override
    public void onTaskResponse(ObdevioTask task) {
        // Runs for each finished task; a null task or an unknown type posts no result.
        if (task != null) {
            switch (task.mType) {
                case TYPE_GET_PASTER_LIST_REQ:
                    handleGetPasterListResp(task);
                    break;
                case TYPE_GET_PASTER_CATE_LIST_REQ:
                    handleGetPasterCateListRsp(task);
                    break;
                case TYPE_GET_PASTER_CATE:
                    handleGetPasterCateRsp(task);
                    break;
                case TYPE_PROBE_PASTER_CATE:
                    handleProbePasterCate(task);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A missing request marks the result failed; on success only the modified and has-more flags
     * are set, with no data.
     */
    private void handleProbePasterCate(ObdevioTask task) {
        ObdevioResult result = task.getResult(5);
        if (task.mRequest == null) {
            result.setSucceed(false);
        } else {
            if (task.succeeded()) {
                mobile_paster_cate_get_rsp rsp = (mobile_paster_cate_get_rsp) task.mRequest.rsp;
                // -14304: 服务器数据未修改
                if (-14304 == rsp.iCode) {
                    result.setHasModified(false);
                } else {
                    result.setHasModified(true);
                }

                boolean bPasterCateHasMore = rsp.iHasMore == 0 ? false : true;
                result.setHasMore(bPasterCateHasMore);
            }
        }
        task.sendResultMsg(result);
    }

    private void handleGetPasterCateRsp(ObdevioTask task) {
        // After recycle the category list is null, so a late reply is dropped without posting any
        // result.
        if (task == null || pasterCategories == null) {
            return;
        }
        ObdevioResult result = task.getResult(ServiceHandlerEvent.MSG_GET_PASTER_CATE);
        if (task.mRequest == null) {
            result.setSucceed(false);
        } else {
            if (task.succeeded()) {
                mobile_paster_cate_get_rsp rsp = (mobile_paster_cate_get_rsp) task.mRequest.rsp;
                Boolean bTryReload = (Boolean) task.getParameter("try_reload");
                // On a reload the not-modified code returns early and leaves the cached category
                // untouched.
                if (bTryReload && -14304 == rsp.iCode) {
                    ZebraLog.d("PasterService", "cate not modified");
                    //本地已经是最新的了，返回服务器的hasmore
                    boolean bPasterCateHasMore = rsp.iHasMore == 0 ? false : true;
                    result.setHasMore(bPasterCateHasMore);
                    result.setHasModified(false);
                    task.sendResultMsg(result);
                    return;
                }
                String strAttachInfo = rsp.strAttachInfo;
                // Builds a category from this page, keeping its attach info for the next page and
                // the settle time as its timestamp.
                PasterCategory temp_paster_cate = PasterCategory.createFrom(rsp.stPasterCate, strAttachInfo, rsp.uiSettleTime);
                Bundle data = new Bundle();
                boolean bPasterCateHasMore = rsp.iHasMore == 0 ? false : true;
                data.putBoolean(KEY_CATEGORY_HAS_MORE, bPasterCateHasMore);
                data.putParcelable(KEY_CATEGORY_TAG, temp_paster_cate);

                // Only a category already held is updated and saved; a new one is still returned
                // in the Bundle but not added. contains and indexOf rely on PasterCategory.equals.
                if (pasterCategories.contains(temp_paster_cate)) {
                    //本地已经存在，更新本地数据
                    int indx = pasterCategories.indexOf(temp_paster_cate);
                    PasterCategory localPasterCategory = pasterCategories.get(indx);
                    if (bTryReload) {
                        //强制刷新，只取第一页的数据
                        PasterCategory firstPagePasterCategory = localPasterCategory.fetchDataFrom(temp_paster_cate);
                        pasterCategories.set(indx, firstPagePasterCategory);
                    } else {
                        //分页加载合并后面数据
                        PasterCategory mergedPasterCategory = localPasterCategory.merge(temp_paster_cate);
                        pasterCategories.set(indx, mergedPasterCategory);
                    }
                    // The whole category list is written back after the single entry changes.
                    pasteCateListManger.getDbCacheManager().saveData(pasterCategories, 2);
                }

                result.setHasMore(rsp.iHasMore != 0);
                // A reply that was not the not-modified reload case always counts as modified,
                // even when the category was not in the list.
                result.setHasModified(true);
                result.setData(data);
            }
        }
        task.sendResultMsg(result);
    }


    private void handleGetPasterCateListRsp(ObdevioTask task) {
        if (task == null || pasterCategories == null) {
            return;
        }
        ObdevioResult result = task.getResult(ServiceHandlerEvent.MSG_GET_PASTER_CATE_LIST);
        if (task.mRequest == null) {
            result.setSucceed(false);
        } else {
            if (task.succeeded()) {
                mobile_paster_cate_list_get_rsp rsp = (mobile_paster_cate_list_get_rsp) task.mRequest.rsp;
                // A not-modified list is sent as such, with no data; the held list and the stored
                // timestamp stay the same.
                if (rsp.iCode == -14304) {
                    ZebraLog.d("PasterService", "cate list not modified");
                    result.setHasModified(false);
                    task.sendResultMsg(result);
                    return;
                }
                // A full list replaces the held categories in place, so lists already handed out
                // by the getters see the new entries.
                List<PasterCategory> temp_paster_cate_list = PasterCategory.createFrom(rsp);
                pasterCategories.clear();
                pasterCategories.addAll(temp_paster_cate_list);
                LocalConfig.putLong(LocalConfig.PREFS_NAME_PASTER_SETTING, KEY_CATEGORY_LIST_TIMESTAMP, rsp.uiSettleTime);
                pasteCateListManger.getDbCacheManager().saveData(pasterCategories, 2);
                result.setData(temp_paster_cate_list);
            }
        }
        task.sendResultMsg(result);
    }

    /**
     * 处理相关贴图请求的返回结果
     */
    private void handleGetPasterListResp(ObdevioTask task) {
        if (task == null || imagePasterInfos == null) {
            return;
        }
        ObdevioResult result = task.getResult(ServiceHandlerEvent.MSG_GET_PASTER_LIST);
        if (task.mRequest == null) {
            result.setSucceed(false);
        } else if (task.succeeded()) {
            get_paster_rsp rsp = (get_paster_rsp) task.mRequest.rsp;
            // result.getSucceed is checked as well; a null rsp marks the result failed.
            if (result.getSucceed() && rsp != null) {
                ArrayList<ImagePasterInfo> temp_paster_list = ImagePasterInfo.ShowPasterConvertToImagePasterInfo(rsp.photo_pasters);
                String attachInfo = rsp.strAttachInfo;
                Bundle data = new Bundle();
                data.putParcelableArrayList(KEY_PASTER_TAG_LIST, temp_paster_list);
                // The total is narrowed from the reply to an int for the Bundle.
                data.putInt(KEY_TOTAL_COUNT, (int) rsp.total);
                result.setData(data);
                // A non-blank attach info means more pages: it is saved for the next getPasterList
                // and has-more is true. A blank or whitespace-only value clears it, so the next
                // call starts again at the first page.
                if (attachInfo != null && !TextUtils.isEmpty(attachInfo.trim())) {
                    ImagePasterInfo.saveAttachInfo(attachInfo);
                    data.putBoolean(KEY_PASTERS_HAS_MORE, true);
                } else {
                    ImagePasterInfo.saveAttachInfo("");
                    data.putBoolean(KEY_PASTERS_HAS_MORE, false);
                }
                // The flag set in getPasterList decides between replacing and appending, in both
                // the DB cache and memory.
                Boolean clearTable = (Boolean) task.getParameter("clear_table");
                if (clearTable) {
                    pasterListManger.getDbCacheManager().saveData(temp_paster_list, 2);
                    imagePasterInfos.clear();
                    imagePasterInfos.addAll(temp_paster_list);
                } else {
                    pasterListManger.getDbCacheManager().saveData(temp_paster_list, 1);
                    imagePasterInfos.addAll(temp_paster_list);
                }
            } else {
                result.setSucceed(false);
            }
        }

        task.sendResultMsg(result);
    }

    private void addInterestedThing() {
    }


    public void deleteInterestedThing() {
    }


    /**
     * 获取贴图信息列表缓存
     */
    public ArrayList<ImagePasterInfo> getImagePasterInfosFromMem() {
        return imagePasterInfos;
    }

    /**
     * 获取贴图分类列表缓存
     */
    public ArrayList<PasterCategory> getPasterCategoriesFromCache() {
        return pasterCategories;
    }


    /**
     * 根据贴图类别Id获取缓存中的贴图类别
     */
    public PasterCategory getPasterCategory(String categoryId) {
        // Loads categories from the database first when the in-memory list is empty; the first
        // entry whose categoryId equals the argument is returned, or null when none does.
        getPasterCategories();
        if (pasterCategories != null) {
            for (PasterCategory pasterCategory : pasterCategories) {
                if (pasterCategory.categoryId.equals(categoryId)) {
                    return pasterCategory;
                }
            }
        }
        return null;
    }

    /**
     * 获取贴图类别的缓存，如果没有从数据库中获取
     */
    public ArrayList<PasterCategory> getPasterCategories() {
        // Serves memory when non-empty; otherwise appends the DB rows to the held list, so an
        // empty database leaves it empty and the next call queries again.
        if (pasterCategories != null && pasterCategories.size() > 0) {
            return pasterCategories;
        }
        ArrayList<PasterCategory> temp = (ArrayList<PasterCategory>) pasteCateListManger.getDbCacheManager().queryData();
        pasterCategories.addAll(temp);
        return pasterCategories;
    }

    /**
     * 获取贴图列表缓存，如果没有缓存，从数据库中获取
     */
    public ArrayList<ImagePasterInfo> getImagePasterInfos() {
        // Same rule as getPasterCategories, but for the paster list and its DB cache.
        if (imagePasterInfos != null && imagePasterInfos.size() > 0) {
            return imagePasterInfos;
        }
        ArrayList<ImagePasterInfo> temp = (ArrayList<ImagePasterInfo>) pasterListManger.getDbCacheManager().queryData();
        imagePasterInfos.addAll(temp);
        return imagePasterInfos;
    }

    /**
     * Closes the paster list manager alone; the category manager is left open.
     */
    public void closeDataBase() {
        pasterListManger.close();
    }

    /**
     * After recycle both lists are null. mInstance is reset, so the next getPasterService creates a
     * new service.
     */
    public void recycle() {
        imagePasterInfos.clear();
        imagePasterInfos = null;
        pasterCategories.clear();
        pasterCategories = null;
        mInstance = null;
    }

    @Override
    public void onEventUIThread(Event evt) {
    }

    @Override
    public void onEventAsyncThread(Event evt) {
    }

}
