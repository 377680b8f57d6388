/*
 * Shows a flat list of pasters as rows of four image cells, each with a progress bar that follows
 * that paster's download. A tap on a loaded cell either posts the paster on the "Paster" event
 * source with what 1, when the download service reports state 1, or starts a download through the
 * download service. Started downloads are recorded in a static map keyed by paster URL, which
 * every adapter instance shares. The download listener posts progress (what 9, "url,percent"),
 * failure or cancel (what 3, url) and success (what 1, info). Each row holder observes what 9 and
 * 3 on the UI thread and updates the column whose URL matches. getView registers holders as
 * observers, so recycle() must be called to unregister them.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdevio.common.event.Event;
import com.obdevio.common.event.EventCenter;
import com.obdevio.common.event.Observer;
import com.obdevio.util.QZLog;
import com.obdevio.zebra.ImagePasterInfo;
import com.tencent.component.network.downloader.DownloadResult;
import com.tencent.component.network.downloader.Downloader;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.service.PasterDownloadService;
import com.tencent.zebra.ui.AsyncImageView;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class RecommendPasterAdapter extends BaseAdapter {

    public static final String TAG = RecommendPasterAdapter.class.getSimpleName();

    private ArrayList<ImagePasterInfo> mPasters;

    private LayoutInflater mInflater;

    /**
     * Column j uses pasterImageId[j] and pasterProgressId[j] together; both arrays need
     * PASTERS_NUM entries because getView indexes them by columns 0 to 3.
     */
    private int[] pasterImageId = new int[] {
            R.id.image_paster_1, R.id.image_paster_2, R.id.image_paster_3, R.id.image_paster_4,
    };

    private int[] pasterProgressId = new int[] {
            R.id.image_paster1_progress, R.id.image_paster2_progress, R.id.image_paster3_progress,
            R.id.image_paster4_progress
    };

    private SelectListener mSelectListener;

    /**
     * Every holder bound by getView is kept here so recycle() can unregister it; as a set, a
     * reused holder is stored once however often it is rebound.
     */
    private HashSet<ViewHolder> mHolderCache;

    /**
     * Static, so a download started through one adapter still shows as running in a row built by a
     * new adapter; entries are removed on success, failure or cancel.
     */
    private static ConcurrentHashMap<String, ImagePasterInfo> mDownloadingInfos = new ConcurrentHashMap<String, ImagePasterInfo>();

    public RecommendPasterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mSelectListener = new SelectListener();
        mHolderCache = new HashSet<RecommendPasterAdapter.ViewHolder>();
    }

    /**
     * After this, getCount returns 0 until setData is called again; no notifyDataSetChanged is
     * issued here.
     */
    public void recycle() {
        ZebraLog.d(TAG, "recycle, holder size=" + mHolderCache.size());
        for (ViewHolder holder : mHolderCache) {
            EventCenter.getInstance().removeObserver(holder);
        }
        mHolderCache.clear();
        mPasters = null;
    }

    public int getCount() {
        // Rows, not pasters: 9 pasters give ceil(9 / 4) = ceil(2.25) = 3 rows, and the third row
        // fills only one cell.
        return mPasters == null ? 0 : (int) Math.ceil(1f * mPasters.size() / ViewHolder.PASTERS_NUM);
    }

    public Object getItem(int position) {
        return mPasters == null ? null : mPasters.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null instead of a row when the list is null or empty.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (mPasters != null && mPasters.size() != 0) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.image_paster_list_item, null);
                holder = new ViewHolder();
                if (holder.pasterImages == null) {
                    holder.pasterImages = new AsyncImageView[ViewHolder.PASTERS_NUM];
                    holder.pasterProgressBars = new ProgressBar[ViewHolder.PASTERS_NUM];
                    holder.pasterUrls = new String[ViewHolder.PASTERS_NUM];
                }
                for (int i = 0; i < ViewHolder.PASTERS_NUM; i++) {
                    holder.pasterImages[i] = (AsyncImageView) convertView
                            .findViewById(pasterImageId[i]);
                    holder.pasterProgressBars[i] = (ProgressBar) convertView
                            .findViewById(pasterProgressId[i]);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            mHolderCache.add(holder);
            // each row shows PASTERS_NUM pasters; i indexes the data, j the column
            for (int i = position * ViewHolder.PASTERS_NUM, j = 0; i < position
                    * ViewHolder.PASTERS_NUM + ViewHolder.PASTERS_NUM; i++, j++) {
                // The last row may be partly filled; columns past the end of the list are hidden
                // with INVISIBLE so the row keeps its width, and lose their progress bar and URL.
                if (mPasters.size() > i && mPasters.get(i) != null) {
                    ImagePasterInfo info = mPasters.get(i);
                    holder.pasterImages[j].setImageBitmap(null);
                    holder.pasterImages[j].setAsyncImage(info.showUrl);
                    // These tags carry the paster and its column's progress bar to SelectListener,
                    // which reads them back from the clicked view.
                    holder.pasterImages[j].setTag(R.id.paster_tag_1, info);
                    holder.pasterImages[j].setTag(R.id.paster_tag_2, holder.pasterProgressBars[j]);
                    holder.pasterImages[j].setOnClickListener(mSelectListener);
                    // Stored so holder event handlers can map an event's URL back to a column.
                    holder.pasterUrls[j] = info.pasterUrl;
                    if (holder.pasterImages[j].getVisibility() != View.VISIBLE) {
                        holder.pasterImages[j].setVisibility(View.VISIBLE);
                    }
                    // A recycled row shows a bar only while this paster's URL is still in the
                    // shared downloading map.
                    if (mDownloadingInfos.get(info.pasterUrl) != null) {
                        holder.pasterProgressBars[j].setVisibility(View.VISIBLE);
                    } else {
                        holder.pasterProgressBars[j].setVisibility(View.GONE);
                    }
                } else {
                    ZebraLog.d(TAG, "size=" + mPasters.size() + ", i=" + i);
                    holder.pasterImages[j].setVisibility(View.INVISIBLE);
                    holder.pasterProgressBars[j].setVisibility(View.GONE);
                    holder.pasterUrls[j] = null;
                }
            }
            if (holder != null) {
                // Subscribes the holder to what 9 and 3 from the "Paster" source on every bind.
                holder.addInterestedThing();
            } else {
                ZebraLog.w(TAG, "holder is null");
            }
            view = convertView;
        }

        return view;
    }

    public void setData(ArrayList<ImagePasterInfo> infos) {

        if (infos != null) {
            mPasters = infos;
            notifyDataSetChanged();
        }
    }

    /**
     * One instance serves every cell; the paster and its bar come from the clicked view's tags.
     */
    public class SelectListener implements View.OnClickListener {

        public void onClick(View v) {
            ZebraLog.d(TAG, "onClick");
            ImagePasterInfo paster = (ImagePasterInfo) v.getTag(R.id.paster_tag_1);
            if (paster != null && paster instanceof ImagePasterInfo) {
                int state = PasterDownloadService.getInstance().getDownloadState(paster);
                // State 1 from the download service skips downloading and posts the paster
                // straight away with what 1.
                if (state == 1) {
                    EventCenter.getInstance().post("Paster", 1, paster);
                } else {
                    AsyncImageView imageView = (AsyncImageView) v;
                    // Taps before the thumbnail has loaded are ignored.
                    if (imageView != null && imageView.isAsyncDrawableLoaded()) {
                        ProgressBar pb = (ProgressBar) v.getTag(R.id.paster_tag_2);
                        if (pb != null) {
                            // The bar is reset to 0 before the download starts so a reused bar
                            // shows no stale progress.
                            pb.setVisibility(View.VISIBLE);
                            pb.setProgress(0);
                        }
                        toDownloadPaster(paster);
                    }
                }
            }
        }

        private void toDownloadPaster(ImagePasterInfo info) {
            // Only the first tap for a URL starts a download; while its entry is in the map, later
            // taps only show the bar again.
            if (mDownloadingInfos.get(info.pasterUrl) == null) {
                mDownloadingInfos.putIfAbsent(info.pasterUrl, info);
                PasterDownloadService.getInstance().downloadRecommendPaster(info,
                        new Downloader.DownloadListener() {

                            public void onDownloadSucceed(String url, DownloadResult result) {
                                ZebraLog.d(TAG, "onDownloadSucceed, url=" + url);
                                // The paster is looked up by the URL the downloader reports, so
                                // nothing is posted if that URL has no map entry.
                                ImagePasterInfo pi = mDownloadingInfos.get(url);
                                if (pi != null) {
                                    EventCenter.getInstance().post("Paster", 1, pi);
                                }
                                mDownloadingInfos.remove(url);
                            }

                            public void onDownloadProgress(String url, long arg1, float progress) {
                                ZebraLog.d(TAG, "onDownloadProgress, url=" + url + ", arg1=" + arg1
                                        + ", progress=" + progress);
                                // The fraction is scaled and truncated, e.g. 0.425 becomes 42;
                                // showProgress hides the bar once this reaches 100.
                                int p = (int) (progress * 100);
                                // showProgress splits this on commas and acts only when exactly
                                // two parts result.
                                EventCenter.getInstance().post("Paster", 9, url + "," + p);
                            }

                            public void onDownloadFailed(String url, DownloadResult result) {
                                ZebraLog.d(TAG, "onDownloadFailed, url=" + url);
                                // Failure and cancel both post what 3 with the bare URL, which
                                // makes matching holders hide their bar and show a toast.
                                EventCenter.getInstance().post("Paster", 3, url);
                                mDownloadingInfos.remove(url);
                            }

                            public void onDownloadCanceled(String url) {
                                ZebraLog.d(TAG, "onDownloadCanceled, url=" + url);
                                EventCenter.getInstance().post("Paster", 3, url);
                                mDownloadingInfos.remove(url);
                            }
                        });
            }
        }
    }

    /**
     * Holds one row's views; holders do not observe what 1, so a bar is hidden by a progress event
     * of 100 or on the next bind after the map entry is removed.
     */
    public static class ViewHolder implements Observer {

        public static final int PASTERS_NUM = 4;

        AsyncImageView[] pasterImages;

        ProgressBar[] pasterProgressBars;

        /**
         * Null for cells past the end of the list, so no event URL ever matches them.
         */
        String[] pasterUrls;

        public void addInterestedThing() {
            EventCenter.getInstance().addUIObserver(this, "Paster", 9, 3);
        }

        @Override
        public void onEventAsyncThread(Event event) {
            // DO NOTHING
        }

        @Override
        public void onEventUIThread(Event event) {
            String source = event.source.getName();
            if ("Paster".equals(source)) {
                try {
                    switch (event.what) {
                        case 9:
                            showProgress(event);
                            break;

                        case 3:
                            hideProgress(event);
                            break;
                    }
                } catch (Exception e) {
                    QZLog.w(TAG, "", e);
                }
            }
        }

        /**
         * Each column whose URL matches has its bar hidden and gets its own short toast, so two
         * columns with the same URL show two toasts.
         */
        private void hideProgress(Event event) {
            if (event.params != null && (event.params instanceof String)) {
                String url = (String) event.params;
                for (int i = 0; i < PASTERS_NUM; i++) {
                    if (pasterUrls != null && pasterUrls[i] != null && pasterUrls[i].equals(url)) {
                        pasterProgressBars[i].setVisibility(View.GONE);
                        Toast.makeText(BaseApplication.getContext(), "贴纸下载失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }

        private void showProgress(Event event) {
            if (event.params != null && (event.params instanceof String)) {
                String[] params = ((String) event.params).split(",");
                if (params != null && params.length == 2) {
                    String url = params[0];
                    String progress = params[1];
                    for (int i = 0; i < PASTERS_NUM; i++) {
                        if (pasterUrls != null && pasterUrls[i] != null && pasterUrls[i].equals(url)) {
                            int p = Integer.valueOf(progress);
                            ZebraLog.d(TAG, "url=" + url + ", p=" + p);
                            // Values below 100 show and update the bar; 100 or more hide it.
                            if (p < 100) {
                                if (pasterProgressBars[i].getVisibility() != View.VISIBLE) {
                                    pasterProgressBars[i].setVisibility(View.VISIBLE);
                                }
                                pasterProgressBars[i].setProgress(p);
                            } else {
                                pasterProgressBars[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

}
