/*
 * Hosts the recommended paster list in a FrameLayout above two stacked texts, a "no data" view and
 * a loading view, and whichever one is the list's empty view shows when there is nothing to list.
 * prepare() shows the service's cached pasters and requests a fresh list unless the last request
 * was recent. The service answers through mHandler, and handleMessage refreshes the adapter and
 * saves the request time. When a paster id was passed to prepare(), handleMessage then posts or
 * downloads that paster. unprepare() forwards to the adapter's recycle(), which unregisters row
 * observers.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdevio.common.business.result.ObdevioResult;
import com.obdevio.common.event.EventCenter;
import com.obdevio.config.LocalConfig;
import com.obdevio.config.service.QzoneConfig;
import com.obdevio.zebra.ImagePasterInfo;
import com.tencent.component.network.downloader.DownloadResult;
import com.tencent.component.network.downloader.Downloader;
import com.tencent.obdevio.R;
import com.tencent.service.PasterDownloadService;
import com.tencent.service.PasterService;
import com.tencent.service.ServiceHandlerEvent;
import com.tencent.zebra.app.ObdevioAppInterface;
import com.tencent.zebra.ui.listview.ListView;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;

/**
 * 贴纸推荐列表
 */
public class RecommendPasterView extends FrameLayout implements Handler.Callback {

    public static final String TAG = "RecommendPasterView";

    /**
     * Preference key under the paster settings for the time of the last successful list request,
     * in milliseconds.
     */
    public static final String REQUEST_TIMESTAMP_KEY = "recommend_paster_request_timestamp_key";

    private ListView mListView;

    private Handler mHandler;

    private RecommendPasterAdapter mAdapter;

    /**
     * Id given to prepare(); once the list arrives, the matching paster is posted or downloaded.
     */
    private String mPasterId;

    private TextView emptyView;

    private TextView loadingView;

    private PasterService mService;

    public RecommendPasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendPasterView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Replies from the paster service arrive through this handler and are dispatched to
        // handleMessage.
        mHandler = new Handler(this);
        mService = PasterService.getPasterService();
        mListView = new PasterListView(context, false);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        emptyView = new TextView(context);
        emptyView.setText(R.string.zebra_no_data);
        emptyView.setTextSize(10);
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        FrameLayout.LayoutParams emptyViewLP = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(emptyView, emptyViewLP);
        
        loadingView = new TextView(context);
        loadingView.setText("加载中...");
        loadingView.setTextSize(10);
        loadingView.setTextColor(Color.WHITE);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setVisibility(View.GONE);
        FrameLayout.LayoutParams loadingViewLP = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, loadingViewLP);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last, so the list is drawn above the two texts it uses as empty views.
        addView(mListView, lp);

        mListView.setEmptyView(emptyView);
        mAdapter = new RecommendPasterAdapter(context);
        mListView.setAdapter(mAdapter);
    }

    public void prepare(String pasterId) {
        if (mService != null) {
            ArrayList<ImagePasterInfo> data = mService.getImagePasterInfos();
            if (mAdapter != null) {
                mAdapter.setData(data);
            }
            mPasterId = pasterId;
            // A default of 0 means the first call never finds a recent request.
            long lastRequestTimestamp = LocalConfig.getLong(LocalConfig.PREFS_NAME_PASTER_SETTING, REQUEST_TIMESTAMP_KEY, 0L);
            // Threshold in milliseconds; the default is 1000 * 60 * 60 = 3,600,000, one hour.
            long requestThreshhold = QzoneConfig.getInstance().getConfig("Paster", "RequestRecommendPasterThreshHold", 1000 * 60 * 60);
            // The request is skipped only with no paster id, cached data, and a request newer than
            // the threshold; e.g. a request 20 minutes ago against one hour is skipped.
            if (TextUtils.isEmpty(pasterId) && data != null && data.size() > 0 && System.currentTimeMillis() - lastRequestTimestamp < requestThreshhold) {
                ZebraLog.d(TAG, "prepare, request limit, requestThreshhold=" + requestThreshhold + ", lastRequest=" + lastRequestTimestamp);
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (mListView != null && loadingView != null) {
                    // While a request is running, the loading text serves as the list's empty
                    // view; a failed request before may have left the no-data text on it.
                    loadingView.setText("加载中...");
                    mListView.setEmptyView(loadingView);
                }
                // The reply comes back to handleMessage as MSG_GET_PASTER_LIST.
                mService.getPasterList(mHandler, ObdevioAppInterface.getRuntime().getLongAccountUin(), null);
            }
        }
    }

    public void unprepare() {
        // mAdapter is set in init, so it is never null here.
        mAdapter.recycle();
    }

    /**
     * MSG_GET_PASTER_LIST signals a finished list request. On success the list is refreshed from memory and the
     * timestamp saved; on failure or empty data the "no data" view is shown.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceHandlerEvent.MSG_GET_PASTER_LIST:
                ObdevioResult result = ObdevioResult.unpack(msg);
                // Success requires a Bundle in the result, but the list is read from the service's
                // memory, not from the message.
                if (result != null && result.getData() != null && (result.getData() instanceof Bundle)) {
                    ArrayList<ImagePasterInfo> data = mService.getImagePasterInfosFromMem();
                    if (mAdapter != null) {
                        mAdapter.setData(data);
                    }
                    if (data != null && data.size() != 0) {
                        for (ImagePasterInfo info : data) {
                            if (info.pasterId.equals(mPasterId)) {
                                try {
                                    // A clone, not the adapter's own list entry, is posted or
                                    // downloaded.
                                    ImagePasterInfo tmpInfo = (ImagePasterInfo) info.clone();
                                    addPaster(tmpInfo);
                                } catch (CloneNotSupportedException e) {
                                    ZebraLog.w(TAG, "", e);
                                }
                            }
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.setText(R.string.zebra_no_data);
                        }
                        if (mListView != null && emptyView != null) {
                            mListView.setEmptyView(emptyView);
                        }
                    }
                    // Saved even for an empty list, yet prepare() throttles only when cached data
                    // is non-empty, so an empty result does not stop the next request.
                    LocalConfig.putLong(LocalConfig.PREFS_NAME_PASTER_SETTING, REQUEST_TIMESTAMP_KEY, System.currentTimeMillis());
                } else {
                    ZebraLog.d(TAG, "get paster list error:" + (result == null ? null : result.getMessage()));
                    if (loadingView != null) {
                        loadingView.setText(R.string.zebra_no_data);
                    }
                    if (mListView != null && emptyView != null) {
                        mListView.setEmptyView(emptyView);
                    }
                }
                break;
        }
        // Returning false reports the message as not fully handled.
        return false;
    }

    /**
     * Follows the adapter's tap path, but with no thumbnail check and no entry in the adapter's
     * downloading map.
     */
    private void addPaster(ImagePasterInfo info) {
        ZebraLog.d(TAG, "addPaster");
        if (info != null) {
            int state = PasterDownloadService.getInstance().getDownloadState(info);
            if (state == 1) {
                EventCenter.getInstance().post("Paster", 1, info);
            } else {
                toDownloadPaster(info);
            }
        }
    }

    /**
     * This listener posts only on success; it posts no progress or failure events and leaves the
     * adapter's downloading map untouched.
     */
    private void toDownloadPaster(final ImagePasterInfo info) {
        ZebraLog.d(TAG, "toDownloadPaster");
        PasterDownloadService.getInstance().downloadRecommendPaster(info, new Downloader.DownloadListener() {

            public void onDownloadSucceed(String url, DownloadResult result) {
                ZebraLog.d(TAG, "onDownloadSucceed, url=" + url);
                if (info != null) {
                EventCenter.getInstance().post("Paster", 1, info);
                }
            }

            public void onDownloadProgress(String url, long arg1, float progress) {
                ZebraLog.d(TAG, "onDownloadProgress, url=" + url + ", arg1=" + arg1
                        + ", progress=" + progress);
            }

            public void onDownloadFailed(String url, DownloadResult result) {
                ZebraLog.d(TAG, "onDownloadFailed, url=" + url);
            }

            public void onDownloadCanceled(String url) {
                ZebraLog.d(TAG, "onDownloadCanceled, url=" + url);
            }
        });
    }

}
