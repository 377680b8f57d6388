/*
 * Hosts a PasterListView over a PasterSetAdapter inside a FrameLayout with a no-data text view,
 * and drives the loading of one category. prepare shows the cached category, then probes the
 * service with this view's Handler; handleMessage answers the probe (what 5) by fetching the
 * category when it changed, and handles MSG_GET_PASTER_CATE by rebinding the adapter and updating
 * the load-more footer. onLoadMore asks for the next page only while the last result reported
 * more. unPrepare releases the adapter's event observers.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdevio.common.business.result.ObdevioResult;
import com.obdevio.zebra.PasterCategory;
import com.tencent.obdevio.R;
import com.tencent.service.PasterService;
import com.tencent.service.ServiceHandlerEvent;
import com.tencent.zebra.ui.listview.ListView;

public class PasterSetView extends FrameLayout implements Handler.Callback, PasterListView.OnLoadMoreListener {
    public static final String TAG = PasterSetView.class.getSimpleName();
    /**
     * getRequestTimestampKey appends the category id to this prefix, e.g. "7" gives
     * "paster_set_request_timestamp_key_7".
     */
    private static final String REQUEST_TIMESTAMP_KEY = "paster_set_request_timestamp_key_";

    private PasterListView mListView = null;
    private TextView emptyView = null;
    private TextView loadingView = null;
    private PasterSetAdapter mAdapter = null;
    private Handler mHandler = null;
    private String mCateId = null;
    /**
     * The hasMore flag from the last successful result; it gates onLoadMore and is reused when a
     * fetch fails.
     */
    private boolean mHasMore = false;

    public PasterSetView(Context context) {
        super(context);
        init(context);
    }

    public PasterSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The Handler calls back into handleMessage on the looper of the thread that builds this
        // view.
        mHandler = new Handler(this);
        mListView = new PasterListView(context);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setOnLoadMoreListener(this);
        mListView.setAnimationCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        emptyView = new TextView(context);
        emptyView.setText(R.string.zebra_no_data);
        emptyView.setTextSize(10f);
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        FrameLayout.LayoutParams emptyViewLP = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(emptyView, emptyViewLP);
        loadingView = new TextView(context);
        loadingView.setText("加载中...");
        loadingView.setTextSize(10f);
        loadingView.setTextColor(Color.WHITE);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setVisibility(View.GONE);
        FrameLayout.LayoutParams loadingViewLP = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, loadingViewLP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added after the two text views, so the list is drawn above them.
        this.addView(mListView, lp);
        // The ListView shows emptyView in its place while the adapter reports no rows.
        mListView.setEmptyView(emptyView);

        mAdapter = new PasterSetAdapter(context);
        mListView.setAdapter(mAdapter);
    }

    public static String getRequestTimestampKey(String cateId) {
        return REQUEST_TIMESTAMP_KEY + cateId;
    }

    public void prepare(String cateId) {
        this.mCateId = cateId;
        PasterCategory data = PasterService.getPasterService().getPasterCategory(cateId);
        if (data != null && mAdapter != null) {
            mAdapter.setData(data);
        }
        // Setting cached data first lets the list render at once; the probe answers with message
        // 5, and only a modified result triggers a full fetch that arrives as MSG_GET_PASTER_CATE.
        PasterService.getPasterService().probePasterCate(mHandler, cateId);
    }

    /**
     * Call when the view is leaving; recycle also drops the adapter's context and category.
     */
    public void unPrepare() {
        if (mAdapter != null) {
            mAdapter.recycle();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_GET_PASTER_CATE carries the fetched category. setData ignores a null category, so the previous
        // rows stay visible while the no-data text and empty view are shown.
        if (msg.what == ServiceHandlerEvent.MSG_GET_PASTER_CATE) {
            ObdevioResult result = ObdevioResult.unpack(msg);
            if (result != null && result.getSucceed()) {
                PasterCategory data = PasterService.getPasterService().getPasterCategory(mCateId);
                if (mAdapter != null) {
                    mAdapter.setData(data);
                }
                if (data == null || data.vecPaster == null || data.vecPaster.size() == 0) {
                    if (loadingView != null) {
                        loadingView.setText(R.string.zebra_no_data);
                    }
                    if (mListView != null && emptyView != null) {
                        mListView.setEmptyView(emptyView);
                    }
                }
                mHasMore = result.getHasMore();
                mListView.setLoadMoreComplete(mHasMore);
            } else {
                if (loadingView != null) {
                    loadingView.setText(R.string.zebra_no_data);
                }
                if (mListView != null && emptyView != null) {
                    mListView.setEmptyView(emptyView);
                }
                // A failed page leaves the footer ready to ask again.
                mListView.setLoadMoreComplete(mHasMore);
            }
        } else if (5 == msg.what) {
            ObdevioResult result = ObdevioResult.unpack(msg);
            if (result != null && result.getSucceed()) {
                if (result.getHasModified()) {
                    PasterService.getPasterService().getPasteCate(mHandler, mCateId, true);
                } else {
                    mHasMore = result.getHasMore();
                    mListView.setLoadMoreComplete(result.getHasMore());
                }
            } else {
                if (loadingView != null) {
                    loadingView.setText(R.string.zebra_no_data);
                }
                if (mListView != null && emptyView != null) {
                    mListView.setEmptyView(emptyView);
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public boolean onLoadMore(ListView listView) {
        // With no more pages no request is made, yet true is still returned.
        if (mHasMore) {
            PasterService.getPasterService().getPasteCate(mHandler, mCateId, false);
        }
        return true;
    }

}
