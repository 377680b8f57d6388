/*
 * Downloads sticker images and sticker-set zip archives into app storage and reports whether each
 * one is not started, downloading or done. Each public download call checks its ids, then posts
 * work to the shared background handler thread. That work lazily gets the downloader, resolves a
 * target path kept inside the paster folders, records the url and the caller's listener, and
 * starts the transfer with one shared inner listener. The inner listener routes progress and
 * results to the caller registered for the url, extracts a finished zip into its set folder, and
 * drops the url from the in-flight sets. getDownloadState answers from those sets first and from
 * files on disk otherwise, and when a connection is reported without Wi-Fi the zip downloads are
 * aborted.
 */
package com.tencent.service;

import android.text.TextUtils;

import com.obdevio.common.business.IQZoneServiceListener;
import com.obdevio.common.business.task.ObdevioTask;
import com.obdevio.common.business.thread.QzoneHandlerThreadFactory;
import com.obdevio.common.event.Event;
import com.obdevio.common.event.Observable;
import com.obdevio.common.event.Observer;
import com.obdevio.network.downloader.FileDownloaderManager;
import com.obdevio.util.QZLog;
import com.obdevio.util.Singleton;
import com.obdevio.util.ZipUtil;
import com.obdevio.zebra.ImagePasterInfo;
import com.obdevio.zebra.PasterSet;
import com.obdevio.zebra.PasterView;
import com.tencent.component.media.image.ImageManager;
import com.tencent.component.network.downloader.DownloadResult;
import com.tencent.component.network.downloader.Downloader;
import com.tencent.qphone.base.util.BaseApplication;

import cooperation.photoplus.util.NetworkState;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @brief manage Category Paster download service.
 */
public class PasterDownloadService extends Observable implements IQZoneServiceListener, Observer
{
    /**
     * Root for category content: a set's zip is stored at categoryId/setId.zip, and its extracted
     * files, single large images and the .exsist/ marker folder live under categoryId/setId/.
     */
    public static final String                                                       PASTER_ROOT_PATH         = "paster/";
    /**
     * Recommended images are stored flat in this folder as pasterId.png, with no category level.
     */
    public static final String                                                       PASTER_RECOMEND_PATH     = "paster/recommend/";
    private static final String                                                      TAG                      = PasterDownloadService.class
                                                                                                                      .getName();
    /**
     * Singleton helper whose create builds the service from nothing; getInstance reads it with a
     * null parameter.
     */
    private static final Singleton<PasterDownloadService, Void>                      sSingleton               = new Singleton<PasterDownloadService, Void>()
                                                                                                                      {
                                                                                                                          @Override
                                                                                                                          protected PasterDownloadService create(
                                                                                                                                  Void param)
                                                                                                                          {
                                                                                                                              return new PasterDownloadService();
                                                                                                                          }
                                                                                                                      };
    /**
     * States returned by every getDownloadState overload; NOT_STARTED is also the answer for
     * invalid input and for a failed download that left nothing on disk.
     */
    public static final int                                                          DOWNLOAD_STATE_NOT_STARTED = 0;
    public static final int                                                          DOWNLOAD_STATE_SUCCESS   = 1;
    public static final int                                                          DOWNLOAD_STATE_DOWNLOADING = 2;
    /**
     * Null until the first download request runs on the background thread. The same null check
     * also guards registering networkStateListener, so the listener is registered only along with
     * the first downloader.
     */
    private Downloader                                                               downloader;
    /*
     * downloadlistener,每一个url->downloadListener
     */
    private ConcurrentHashMap<String, Downloader.DownloadListener>                   listenerUrlMap           = new ConcurrentHashMap<String, Downloader.DownloadListener>();
    /*
     * ----------------downloadingUrls 记录正在下载的url，为同步集合
     */
    private Set<String>                                                              downloadingUrls;
    // Url to pasterSet map
    private ConcurrentHashMap<String, PasterSet>                                     zipUrlToPasterSetMap     = new ConcurrentHashMap<String, PasterSet>();

    /**
     * One listener is handed to the downloader for every url. It looks up the caller's listener by
     * url, so each caller hears only about the urls it registered.
     */
    Downloader.DownloadListener                                                      innerDownloadListener    = new Downloader.DownloadListener()
                                                                                                              {
                                                                                                                  // Progress is forwarded unchanged; no bookkeeping
                                                                                                                  // changes while a transfer runs.
                                                                                                                  public void onDownloadProgress(
                                                                                                                          String url,
                                                                                                                          long totalSize,
                                                                                                                          float progress)
                                                                                                                  {
                                                                                                                      if (listenerUrlMap != null)
                                                                                                                      {
                                                                                                                          Downloader.DownloadListener cb = listenerUrlMap
                                                                                                                                  .get(url);
                                                                                                                          if (cb != null)
                                                                                                                          {
                                                                                                                              cb.onDownloadProgress(
                                                                                                                                      url,
                                                                                                                                      totalSize,
                                                                                                                                      progress);
                                                                                                                          }
                                                                                                                      }

                                                                                                                  }

                                                                                                                  public void onDownloadFailed(
                                                                                                                          String url,
                                                                                                                          DownloadResult result)
                                                                                                                  {
                                                                                                                      // Clearing first means a caller that queries
                                                                                                                      // getDownloadState inside its onDownloadFailed
                                                                                                                      // already gets NOT_STARTED or SUCCESS rather than
                                                                                                                      // DOWNLOADING; the caller's entry stays in
                                                                                                                      // listenerUrlMap.
                                                                                                                      forgetDownload(url);
                                                                                                                      if (listenerUrlMap != null)
                                                                                                                      {
                                                                                                                          Downloader.DownloadListener cb = listenerUrlMap
                                                                                                                                  .get(url);
                                                                                                                          if (cb != null)
                                                                                                                          {
                                                                                                                              cb.onDownloadFailed(
                                                                                                                                      url,
                                                                                                                                      result);
                                                                                                                          }
                                                                                                                      }
                                                                                                                  }

                                                                                                                  // On success a zip is extracted before the caller is
                                                                                                                  // told, so its files and marker already exist when
                                                                                                                  // the caller's onDownloadSucceed runs; cleanup
                                                                                                                  // follows the callback.
                                                                                                                  public void onDownloadSucceed(
                                                                                                                          String url,
                                                                                                                          DownloadResult result)
                                                                                                                  {
                                                                                                                      if (listenerUrlMap != null)
                                                                                                                      {
                                                                                                                          Downloader.DownloadListener cb = listenerUrlMap
                                                                                                                                  .get(url);

                                                                                                                          // All success bookkeeping sits inside this check:
                                                                                                                          // with no caller registered for the url, nothing is
                                                                                                                          // extracted or removed.
                                                                                                                          if (cb != null)
                                                                                                                          {
                                                                                                                              // Membership in downloadingZipUrls is what marks a
                                                                                                                              // url as a zip, and zipUrlToPasterSetMap then
                                                                                                                              // supplies the category and set ids that decide the
                                                                                                                              // target folder.
                                                                                                                              if ((downloadingZipUrls != null)
                                                                                                                                      && downloadingZipUrls
                                                                                                                                              .contains(url))
                                                                                                                              {
                                                                                                                                  // Unzip
                                                                                                                                  // file
                                                                                                                                  PasterSet pasterSet = zipUrlToPasterSetMap
                                                                                                                                          .get(url);
                                                                                                                                  if (null != pasterSet)
                                                                                                                                  {
                                                                                                                                      unzip(pasterSet);
                                                                                                                                  }
                                                                                                                              }

                                                                                                                              // While this callback runs, the url is still in its
                                                                                                                              // in-flight set, so a getDownloadState call made
                                                                                                                              // from inside it still returns DOWNLOADING.
                                                                                                                              cb.onDownloadSucceed(
                                                                                                                                      url,
                                                                                                                                      result);
                                                                                                                              // A url is removed either from the zip set together
                                                                                                                              // with its set mapping, or from the image set; after
                                                                                                                              // that its caller listener is dropped.
                                                                                                                              if ((downloadingZipUrls != null)
                                                                                                                                      && downloadingZipUrls
                                                                                                                                              .contains(url))
                                                                                                                              {
                                                                                                                                  downloadingZipUrls
                                                                                                                                          .remove(url);
                                                                                                                                  zipUrlToPasterSetMap
                                                                                                                                          .remove(url);
                                                                                                                              }
                                                                                                                              else if ((downloadingUrls != null)
                                                                                                                                      && downloadingUrls
                                                                                                                                              .contains(url))
                                                                                                                              {
                                                                                                                                  downloadingUrls
                                                                                                                                          .remove(url);
                                                                                                                              }
                                                                                                                              listenerUrlMap
                                                                                                                                      .remove(url);
                                                                                                                          }
                                                                                                                      }
                                                                                                                  }

                                                                                                                  public void onDownloadCanceled(
                                                                                                                          String url)
                                                                                                                  {
                                                                                                                      // Cancel is handled like failure: in-flight state is
                                                                                                                      // cleared first, then the caller is told, and its
                                                                                                                      // listener entry is kept.
                                                                                                                      forgetDownload(url);
                                                                                                                      if (listenerUrlMap != null)
                                                                                                                      {
                                                                                                                          Downloader.DownloadListener cb = listenerUrlMap
                                                                                                                                  .get(url);

                                                                                                                          if (cb != null)
                                                                                                                          {
                                                                                                                              cb.onDownloadCanceled(url);
                                                                                                                          }
                                                                                                                      }
                                                                                                                  }
                                                                                                              };

    /**
     * Reacts only to connect events and then looks only at whether Wi-Fi is connected;
     * hasPermission is not consulted, and only zip downloads are aborted, so single image
     * downloads keep running on a non-Wi-Fi connection.
     */
    NetworkState.NetworkStateListener                                                networkStateListener     = new NetworkState.NetworkStateListener()
                                                                                                              {
                                                                                                                  @Override
                                                                                                                  public void onNetworkConnect(
                                                                                                                          boolean hasPermission)
                                                                                                                  {
                                                                                                                      if ( !NetworkState
                                                                                                                              .isWifiConn())
                                                                                                                      {
                                                                                                                          stopDownload();
                                                                                                                      }
                                                                                                                  }
                                                                                                              };

    /*
     * 记录正在下载的zip文件
     */
    private Set<String> downloadingZipUrls;

    /**
     * Public, so instances besides the shared one can be built, each with its own downloader
     * field, maps and in-flight sets.
     */
    public PasterDownloadService()
    {
        super("PasterDownloader");
    }

    /**
     * No separate init is needed; the downloader and network listener are set up on the first
     * download request.
     */
    public static PasterDownloadService getInstance()
    {
        return sSingleton.get(null);
    }

    /**
     * Empty: events delivered to this observer are ignored.
     */
    @Override
    public void onEventUIThread(Event ev)
    {

    }

    /**
     * Empty: events delivered on the async thread are ignored as well.
     */
    @Override
    public void onEventAsyncThread(Event ev)
    {
    }

    /**
     * Resolves a relative folder under the image store, creating it if absent, and returns that
     * path; an empty name yields an empty string and creates nothing. Every path helper calls
     * this, so even validity checks create folders.
     */
    private String getDownloadPath(String pathName)
    {
        String path = "";
        if ( !TextUtils.isEmpty(pathName))
        {
            path = ImageManager.getStorePath(BaseApplication.getContext(), pathName, false, false);
            File folder = new File(path);
            // The result of mkdirs is ignored, so the path is returned even when the folder could
            // not be made.
            if ( !folder.isDirectory())
            {
                folder.mkdirs();
            }
        }
        return path;
    }

    /**
     * Keeps a relative name inside basePath. Both paths are canonicalised, which resolves . and ..
     * and symbolic links, and the target must start with the base plus a separator, so the base
     * itself is rejected. Example: base /s/paster with a/../../x.zip gives /s/x.zip, which does
     * not start with /s/paster/, so the result is false.
     */
    private boolean isInsideFolder(String basePath, String relativePath)
    {
        try
        {
            File base = new File(basePath).getCanonicalFile();
            File target = new File(base, relativePath).getCanonicalFile();
            // The appended separator stops a sibling such as /s/paster2 from passing as inside
            // /s/paster.
            return target.getPath().startsWith(base.getPath() + File.separator);
        }
        catch (IOException e)
        {
            // Any failure to canonicalise counts as outside, so the caller builds no path.
            return false;
        }
    }

    /**
     * Returns the zip target paster/categoryid/strPasterSetId.zip under the store, or an empty
     * string when an id is empty or the combined name would leave the paster root. Example: ids 12
     * and 7 give the store path of paster/12/ followed by 7.zip.
     */
    private String getCategoryZipPath(String categoryid, String strPasterSetId)
    {
        String path = "";
        // The check uses the same relative name that the path is built from, and it runs first, so
        // an id such as ../x is refused before any category folder is made.
        if ( !TextUtils.isEmpty(categoryid) && !TextUtils.isEmpty(strPasterSetId)
                && isInsideFolder(getDownloadPath(PASTER_ROOT_PATH), categoryid + File.separator + strPasterSetId + ".zip"))
        {
            String relativePath = PASTER_ROOT_PATH + categoryid + File.separator;
            path = getDownloadPath(relativePath) + strPasterSetId + ".zip";
        }
        return path;
    }

    /**
     * Returns where one large image of a set is stored, inside the same folder the set's zip is
     * extracted into; an empty part, or a name that resolves outside the paster root, gives an
     * empty string.
     */
    public String getCategoryPasterPath(String categoryId, String strPasterSetId, String stLargeFileName)
    {
        String path = "";
        if ( !TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(strPasterSetId) && !TextUtils.isEmpty(stLargeFileName)
                && isInsideFolder(getDownloadPath(PASTER_ROOT_PATH), categoryId + File.separator + strPasterSetId + File.separator
                        + stLargeFileName))
        {
            // Building this path creates the categoryId/strPasterSetId folder, even if the image
            // is never downloaded.
            String relativePath = PASTER_ROOT_PATH + categoryId + File.separator + strPasterSetId + File.separator;
            path = getDownloadPath(relativePath) + stLargeFileName;
        }
        return path;
    }

    /**
     * Returns paster/recommend/pasterId.png under the store, or an empty string when the id is
     * empty or, with its suffix, would resolve outside that folder.
     */
    public String getRecommendPasterPath(String pasterId)
    {
        String path = "";
        if ( !TextUtils.isEmpty(pasterId)
                && isInsideFolder(getDownloadPath(PasterDownloadService.PASTER_RECOMEND_PATH), pasterId + ".png"))
        {
            path = getDownloadPath(PasterDownloadService.PASTER_RECOMEND_PATH) + pasterId + ".png";
        }
        return path;
    }

    /*
     * 下载分类贴纸图片。
     */
    public void downloadCategoryPaster(final PasterView pasterView, Downloader.DownloadListener downloadListener)
    {
        // Entry point for a PasterView: any null or empty field, or a null listener, makes the
        // call a silent no-op with no callback.
        if (pasterView != null && !TextUtils.isEmpty(pasterView.categoryId) && !TextUtils.isEmpty(pasterView.pasterSetId)
                && !TextUtils.isEmpty(pasterView.stLargeFileName) && !TextUtils.isEmpty(pasterView.largerFileUrl) && downloadListener != null)
        {
            downloadCategoryPaster(pasterView.categoryId, pasterView.pasterSetId, pasterView.stLargeFileName, pasterView.largerFileUrl,
                    downloadListener);
        }
    }

    /**
     * Starts one image download without blocking: it returns at once, and all path work and
     * bookkeeping happen on the background handler thread, so invalid input or an unusable path
     * produces no callback at all.
     */
    public void downloadCategoryPaster(final String categoryId, final String strPasterSetId, final String stLargeFileName,
            final String pasterUrl, final Downloader.DownloadListener downloadListener)
    {

        if ( !TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(strPasterSetId) && !TextUtils.isEmpty(stLargeFileName)
                && !TextUtils.isEmpty(pasterUrl) && downloadListener != null)
        {
            QzoneHandlerThreadFactory.getHandlerThread("BackGround_HandlerThread").post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The downloader and the network listener are set up on first use here, on the
                    // background thread, rather than in the constructor.
                    if (downloader == null)
                    {
                        downloader = FileDownloaderManager.g().getDownloader();
                        NetworkState.addListener(networkStateListener);
                    }

                    // An empty path means validation failed; returning here leaves no listener or
                    // in-flight entry behind.
                    final String pasterDownloadPath = getCategoryPasterPath(categoryId, strPasterSetId, stLargeFileName);
                    if (TextUtils.isEmpty(pasterDownloadPath))
                    {
                        return;
                    }
                    // The listener is stored before the transfer starts, so the inner listener
                    // finds it on the first callback. A second request for the same url replaces
                    // the earlier caller's listener.
                    listenerUrlMap.put(pasterUrl, downloadListener);
                    // Created lazily here; getDownloadState treats a null set as nothing
                    // downloading.
                    if (downloadingUrls == null)
                    {
                        downloadingUrls = Collections.synchronizedSet(new HashSet<String>());
                    }
                    // Adding a url that is already present changes nothing, so repeated requests
                    // share one entry, which the first success, failure or cancel removes.
                    downloadingUrls.add(pasterUrl);// 锁为自身锁,不修改downloadingUrls 的引用
                    // Every url gets the shared innerDownloadListener, never the caller's listener
                    // directly.
                    downloader.download(pasterUrl, pasterDownloadPath, innerDownloadListener);
                }
            });
        }
    }

    /*
     * 下载zip包
     */
    public void downloadCategoryPasterZip(final PasterSet pasterSet, final Downloader.DownloadListener downloadListener)
    {
        // Zip entry point: it needs a PasterSet with non-empty category and set ids, a zip url and
        // a listener, otherwise nothing happens. Extraction happens later, in the success
        // callback.
        if (pasterSet != null && !TextUtils.isEmpty(pasterSet.categoryid) && !TextUtils.isEmpty(pasterSet.strPasterSetId)
                && (pasterSet.stPasterZip != null) && !TextUtils.isEmpty(pasterSet.stPasterZip.fileUrl) && downloadListener != null)
        {
            QzoneHandlerThreadFactory.getHandlerThread("BackGround_HandlerThread").post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (downloader == null)
                    {
                        downloader = FileDownloaderManager.g().getDownloader();
                        NetworkState.addListener(networkStateListener);

                    }

                    // Besides the zip path, the set folder that extraction writes into must also
                    // stay inside the paster root; if either check fails, the request is dropped
                    // without a callback.
                    String downloadZipPath = getCategoryZipPath(pasterSet.categoryid, pasterSet.strPasterSetId);
                    if (TextUtils.isEmpty(downloadZipPath)
                            || !isInsideFolder(getDownloadPath(PASTER_ROOT_PATH), pasterSet.categoryid + File.separator
                                    + pasterSet.strPasterSetId))
                    {
                        return;
                    }

                    String zipUrl = pasterSet.stPasterZip.fileUrl;
                    // The set is mapped by url before downloading, so the success handler can
                    // rebuild the same zip and extraction paths; a second set with the same zip
                    // url overwrites this entry.
                    zipUrlToPasterSetMap.put(zipUrl, pasterSet); // Put
                                                                 // map
                    listenerUrlMap.put(zipUrl, downloadListener);
                    if (downloadingZipUrls == null)
                    {
                        downloadingZipUrls = Collections.synchronizedSet(new HashSet<String>());
                    }
                    // Membership here makes success trigger extraction, makes stopDownload abort
                    // the transfer, and makes the zip-state query return DOWNLOADING.
                    downloadingZipUrls.add(zipUrl);
                    downloader.download(zipUrl, downloadZipPath, innerDownloadListener);
                }
            });
        }
    }

    /*
     * 下载推荐贴纸图片
     */
    public void downloadRecommendPaster(ImagePasterInfo pasterInfo, Downloader.DownloadListener downloadListener)
    {
        // Entry point for an ImagePasterInfo: it needs a non-empty pasterId, a non-empty pasterUrl
        // and a listener, otherwise nothing happens.
        if (pasterInfo != null && !TextUtils.isEmpty(pasterInfo.pasterId) && !TextUtils.isEmpty(pasterInfo.pasterUrl) && downloadListener != null)
        {
            downloadRecommendPaster(pasterInfo.pasterId, pasterInfo.pasterUrl, downloadListener);
        }
    }

    /**
     * Same flow as the category image download, but the target is the flat recommend folder. The
     * url joins the same downloadingUrls set, so stopDownload does not abort it either.
     */
    public void downloadRecommendPaster(final String pasterId, final String pasterUrl, final Downloader.DownloadListener downloadListener)
    {

        if ( !TextUtils.isEmpty(pasterId) && !TextUtils.isEmpty(pasterUrl) && downloadListener != null)
        {
            QzoneHandlerThreadFactory.getHandlerThread("BackGround_HandlerThread").post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (downloader == null)
                    {
                        downloader = FileDownloaderManager.g().getDownloader();
                        NetworkState.addListener(networkStateListener);
                    }

                    // Only the id decides the file name; the url plays no part in the path, so two
                    // urls for one id write the same file.
                    final String pasterDownloadPath = getRecommendPasterPath(pasterId);
                    if (TextUtils.isEmpty(pasterDownloadPath))
                    {
                        return;
                    }
                    listenerUrlMap.put(pasterUrl, downloadListener);
                    if (downloadingUrls == null)
                    {
                        downloadingUrls = Collections.synchronizedSet(new HashSet<String>());
                    }
                    downloadingUrls.add(pasterUrl);// 锁为自身锁,不修改downloadingUrls 的引用
                    downloader.download(pasterUrl, pasterDownloadPath, innerDownloadListener);
                }
            });
        }
    }

    /**
     * 非WiFi网络的情况下，取消正在下载的zip包任务。
     */
    private void stopDownload()
    {
        // Without a downloader nothing has been started, so there is nothing to abort.
        if (downloader != null && listenerUrlMap != null)
        {
            if (downloadingZipUrls != null)
            {
                // The synchronized set is walked under its own lock, as its other users add and
                // remove on other threads.
                synchronized (downloadingZipUrls)
                {
                    for (String item : downloadingZipUrls)
                    {
                        // Each zip is aborted with the same inner listener it was started with,
                        // and its caller listener is removed, so any callback arriving after the
                        // removal reaches no caller.
                        downloader.abort(item, innerDownloadListener);
                        listenerUrlMap.remove(item);

                    }
                    // The set is cleared under its lock after the loop, so it is never changed
                    // while it is being iterated.
                    downloadingZipUrls.clear();
                }
            }

            // Set mappings are dropped too, so a zip whose success still arrives is neither
            // extracted nor reported to a caller.
            zipUrlToPasterSetMap.clear();
        }
    }

    /**
     * A failed or canceled download is no longer in flight, so getDownloadState stops reporting it
     * as downloading and it can be started again.
     */
    private void forgetDownload(String url)
    {
        // Urls in neither set pass through without effect; the set mapping is removed only for a
        // url that was in the zip set.
        if (downloadingZipUrls != null && downloadingZipUrls.remove(url))
        {
            zipUrlToPasterSetMap.remove(url);
        }
        if (downloadingUrls != null)
        {
            downloadingUrls.remove(url);
        }
    }

    @Override
    public void onTaskResponse(ObdevioTask task)
    {
    }

    /**
     * Extracts a downloaded set zip into paster/categoryid/strPasterSetId/, rebuilding both paths
     * from the PasterSet and checking again that they stay inside the paster root.
     */
    private void unzip(PasterSet pasterSet)
    {
        if (null == pasterSet || TextUtils.isEmpty(pasterSet.categoryid) || TextUtils.isEmpty(pasterSet.strPasterSetId))
        {
            return;
        }

        String zipPath = getCategoryZipPath(pasterSet.categoryid, pasterSet.strPasterSetId);
        if (TextUtils.isEmpty(zipPath)
                || !isInsideFolder(getDownloadPath(PASTER_ROOT_PATH), pasterSet.categoryid + File.separator + pasterSet.strPasterSetId))
        {
            return;
        }
        boolean unZipSuccess = false;
        try
        {
            // Any exception from extraction is logged as a warning and leaves unZipSuccess false,
            // the same as a false return.
            unZipSuccess = ZipUtil.unZipToPath(zipPath, getDownloadPath(PASTER_ROOT_PATH + pasterSet.categoryid + File.separator
                    + pasterSet.strPasterSetId + File.separator));
        }
        catch (Exception e)
        {
            QZLog.w(TAG, "unzipTofolder", e);
        }
        finally
        {
            // The zip is deleted whether or not extraction succeeded, so a failed set has neither
            // zip nor marker and reads as NOT_STARTED until it is downloaded again.
            File file = new File(zipPath);
            file.delete();

            // The .exsist/ folder is the only proof of a complete set that getDownloadState
            // checks; it is created last, after extraction has returned true.
            if (unZipSuccess)
            {
                // mark the flag of download
                String markPath = getDownloadPath(PASTER_ROOT_PATH + pasterSet.categoryid + File.separator + pasterSet.strPasterSetId
                        + File.separator)
                        + ".exsist/";
                File flagFolder = new File(markPath);
                if ( !flagFolder.exists())
                {
                    flagFolder.mkdirs();
                }
            }
        }
    }

    /**
     * State of a recommended image; invalid info gives NOT_STARTED.
     */
    public int getDownloadState(ImagePasterInfo pasterInfo)
    {
        int downloadState = DOWNLOAD_STATE_NOT_STARTED;
        if ((pasterInfo != null) && !TextUtils.isEmpty(pasterInfo.pasterUrl) && !TextUtils.isEmpty(pasterInfo.pasterId))
        {
            downloadState = getDownloadState(pasterInfo.pasterId, pasterInfo.pasterUrl);
        }
        return downloadState;
    }

    /**
     * Reports DOWNLOADING when the url is in downloadingUrls, which holds category and recommended
     * image urls alike; otherwise it reports SUCCESS if pasterId.png exists in the recommend
     * folder.
     */
    public int getDownloadState(String pasterId, String pasterUrl)
    {
        int downloadState = DOWNLOAD_STATE_NOT_STARTED;
        if ( !TextUtils.isEmpty(pasterId) && !TextUtils.isEmpty(pasterUrl))
        {
            // The in-flight check comes first: while the url is in the set, the disk is not
            // consulted.
            if (downloadingUrls != null && downloadingUrls.contains(pasterUrl))
            {
                downloadState = DOWNLOAD_STATE_DOWNLOADING;
            }
            else
            {
                String downloadSuccessPath = getRecommendPasterPath(pasterId);
                File file = new File(downloadSuccessPath);

                if (file.exists())
                {
                    downloadState = DOWNLOAD_STATE_SUCCESS;
                }
            }
        }
        return downloadState;
    }

    /**
     * State of a set delivered as a zip; it needs the same fields as the zip download.
     */
    public int getDownloadState(PasterSet pasterSet)
    {
        int downloadState = DOWNLOAD_STATE_NOT_STARTED;
        if ((pasterSet != null) && !TextUtils.isEmpty(pasterSet.categoryid) && !TextUtils.isEmpty(pasterSet.strPasterSetId)
                && (pasterSet.stPasterZip != null) && !TextUtils.isEmpty(pasterSet.stPasterZip.fileUrl))
        {
            downloadState = getDownloadState(pasterSet.categoryid, pasterSet.strPasterSetId, pasterSet.stPasterZip.fileUrl);
        }
        return downloadState;
    }

    /**
     * Done means the .exsist/ marker folder exists, not that the zip or any sticker file does, so
     * an extraction that never finished reads as NOT_STARTED. A set folder that would leave the
     * paster root is never SUCCESS.
     */
    public int getDownloadState(String categoryid, String strPasterSetId, String zipUrl)
    {
        int downloadState = DOWNLOAD_STATE_NOT_STARTED;
        if ( !TextUtils.isEmpty(categoryid) && !TextUtils.isEmpty(strPasterSetId) && !TextUtils.isEmpty(zipUrl))
        {
            // If this zip is in the download list it is downloading,
            // otherwise check the file system.
            if (downloadingZipUrls != null && downloadingZipUrls.contains(zipUrl))
            {
                downloadState = DOWNLOAD_STATE_DOWNLOADING;
            }
            else if (isInsideFolder(getDownloadPath(PASTER_ROOT_PATH), categoryid + File.separator + strPasterSetId))
            {
                String downloadSuccessPath = getDownloadPath(PASTER_ROOT_PATH + categoryid + File.separator + strPasterSetId + File.separator)
                        + ".exsist/";
                File pasterSetFolder = new File(downloadSuccessPath);

                if (pasterSetFolder.exists() && pasterSetFolder.isDirectory())
                {
                    downloadState = DOWNLOAD_STATE_SUCCESS;
                }
            }
        }
        return downloadState;
    }

    /**
     * State of one large image in a category set; any empty field gives NOT_STARTED.
     */
    public int getDownloadState(PasterView pasterView)
    {
        int downloadState = DOWNLOAD_STATE_NOT_STARTED;
        if ((pasterView != null) && !TextUtils.isEmpty(pasterView.categoryId) && !TextUtils.isEmpty(pasterView.pasterSetId)
                && !TextUtils.isEmpty(pasterView.stLargeFileName) && !TextUtils.isEmpty(pasterView.largerFileUrl))
        {
            downloadState = getDownloadState(pasterView.categoryId, pasterView.pasterSetId, pasterView.stLargeFileName, pasterView.largerFileUrl);
        }
        return downloadState;
    }

    /**
     * Same in-flight-first rule as the recommend check, but the disk check looks for the image
     * file inside the set folder, so a file named stLargeFileName that came out of the set's
     * extracted zip also counts as SUCCESS.
     */
    public int getDownloadState(String categoryId, String strPasterSetId, String stLargeFileName, String pasterUrl)
    {
        int downloadState = DOWNLOAD_STATE_NOT_STARTED;
        if ( !TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(strPasterSetId) && !TextUtils.isEmpty(stLargeFileName)
                && !TextUtils.isEmpty(pasterUrl))
        {
            if (downloadingUrls != null && downloadingUrls.contains(pasterUrl))
            {
                downloadState = DOWNLOAD_STATE_DOWNLOADING;
            }
            else
            {
                // Computing this path creates the category and set folders as a side effect of the
                // query.
                String pasterSetPath = getCategoryPasterPath(categoryId, strPasterSetId, stLargeFileName);
                File file = new File(pasterSetPath);

                if (file.exists())
                {
                    downloadState = DOWNLOAD_STATE_SUCCESS;
                }
            }
        }
        return downloadState;
    }
}
