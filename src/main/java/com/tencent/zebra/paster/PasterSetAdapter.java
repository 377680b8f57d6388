/*
 * Lays out a paster category as a list in which each non-empty PasterSet takes one title row
 * followed by rows of four paster thumbnails, and starts downloads when a thumbnail is tapped.
 * setData computes the row count and the title row positions, and getItemViewType, getItemId and
 * getItem use that position list to map a list position back to its set. Paster row holders
 * observe EventCenter "Paster" events 2 and 3, which the download listener in SelectListener posts
 * with progress strings and failed URLs. A static map of in-flight large-file URLs is shared by
 * every adapter instance, so a rebound row still shows its progress bar. recycle removes the
 * holder observers and drops the context and category.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevio.common.event.Event;
import com.obdevio.common.event.EventCenter;
import com.obdevio.common.event.Observer;
import com.obdevio.util.QZLog;
import com.obdevio.zebra.ImagePasterInfo;
import com.obdevio.zebra.PasterCategory;
import com.obdevio.zebra.PasterSet;
import com.obdevio.zebra.PasterView;
import com.tencent.component.network.downloader.DownloadResult;
import com.tencent.component.network.downloader.Downloader;
import com.tencent.component.network.utils.NetworkUtils;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.service.PasterDownloadService;
import com.tencent.service.PasterService;
import com.tencent.zebra.ui.AsyncImageView;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PasterSetAdapter extends BaseAdapter {
    private Context mContext = null;
    private PasterCategory mCategory = null;
    /**
     * Every paster holder that has been bound, kept so recycle can remove each one from
     * EventCenter; being a set, a reused holder is stored only once.
     */
    private HashSet<PastersViewHolder> mHolderCache = null;
    /**
     * Total rows, titles plus paster rows, as computed by the last setData that had data.
     */
    private int mCount = 0;
    public final static int TYPE_TITLE = 0;
    public final static int TYPE_PASTER = TYPE_TITLE + 1;
    public static final String TAG = PasterSetAdapter.class.getSimpleName();

    /**
     * Ascending list positions of the title rows, one per non-empty set in order; null until the
     * first setData with data, and read by getItemViewType, getItemId and generatePasters.
     */
    private List<Integer> mTitlePositionList = null;

    private static ConcurrentHashMap<String, PasterView> mDownloadPasters = new ConcurrentHashMap<String, PasterView>();

    /**
     * Slot i of a paster row uses pasterImageId[i] and pasterProgressId[i]; both arrays hold
     * PASTERS_COUNT ids.
     */
    private int[] pasterImageId = { R.id.paster_set_paster_1, R.id.paster_set_paster_2, R.id.paster_set_paster_3,
            R.id.paster_set_paster_4, };

    private int[] pasterProgressId = { R.id.paster_set_paster1_progress, R.id.paster_set_paster2_progress,
            R.id.paster_set_paster3_progress, R.id.paster_set_paster4_progress, };

    private View.OnClickListener mSelectListener = null;

    public PasterSetAdapter(Context context) {
        mContext = context;
        mSelectListener = new SelectListener();
        mHolderCache = new HashSet<PasterSetAdapter.PastersViewHolder>();
    }

    /**
     * Example: sets with 6, 0 and 4 pasters give title 0 with rows 1-2 (ceil(6/4) = 2), no rows
     * for the empty set, and title 3 with row 4, so mCount is 5 and the title list is [0, 3]. A
     * null category or null vecPaster leaves the previous data and count in place.
     */
    public void setData(PasterCategory category) {
        if (category != null && category.vecPaster != null) {
            if (mTitlePositionList == null) {
                mTitlePositionList = new ArrayList<Integer>();
            }
            mTitlePositionList.clear();
            mCategory = category;
            mCount = 0;
            for (PasterSet pasterSet : mCategory.vecPaster) {
                if (pasterSet.vecView != null && pasterSet.vecView.size() > 0) {
                    mTitlePositionList.add(mCount);
                    mCount += 1;
                    // The 1f makes the division floating point so a partial last row still counts,
                    // e.g. 5 pasters give ceil(1.25) = 2 rows; the compound assignment narrows the
                    // result back to int.
                    mCount += Math.ceil((1f * pasterSet.vecView.size()) / PastersViewHolder.PASTERS_COUNT);
                }
            }

            ZebraLog.d(TAG, "mCount=" + mCount);
            notifyDataSetChanged();
        }
    }

    /**
     * 资源回收操作。
     */
    public void recycle() {
        ZebraLog.d(TAG, "recycle, holder cache size=" + mHolderCache.size());
        for (PastersViewHolder holder : mHolderCache) {
            EventCenter.getInstance().removeObserver(holder);
        }
        mHolderCache.clear();
        mCategory = null;
        mContext = null;
    }

    @Override
    public int getCount() {
        // Also yields 0 before any setData, when mCategory is still null.
        return (mCategory == null || mCategory.vecPaster == null || mCategory.vecPaster.size() == 0) ? 0 : mCount;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A linear scan of the title positions on every call; any position not in the list is a
        // paster row.
        return mTitlePositionList.contains(position) ? TYPE_TITLE : TYPE_PASTER;
    }

    @Override
    public Object getItem(int position) {
        // Title rows and the paster rows under them all map to the same set index.
        final long index = getItemId(position);
        return mCategory.vecPaster.get((int) index);
    }

    /**
     * 返回position所属PasterSet的索引，即不大于position的标题行个数减1。
     */
    @Override
    public long getItemId(int position) {
        long id = -1;

        // Counts title positions not greater than position, starting from -1. With titles [0, 3]:
        // position 4 passes both, so id goes -1, 0, 1; position 2 passes 0, then 3 > 2 breaks,
        // giving 0.
        for (Integer index : mTitlePositionList) {
            if (position < index) {
                break;
            } else {
                id += 1;
            }
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View current = null;

        int type = getItemViewType(position);
        switch (type) {
        case TYPE_TITLE:
            current = generateTitle(position, convertView);
            break;
        case TYPE_PASTER:
            current = generatePasters(position, convertView);
            break;
        default:
            break;
        }
        return current;
    }

    /**
     * Binds one row of up to PASTERS_COUNT pasters, reusing the holder stored as the view's tag
     * when convertView is given.
     */
    private View generatePasters(int position, View convertView) {
        ZebraLog.d(TAG, "generatePasters, position=" + position);

        PastersViewHolder holder = null;
        if (convertView == null) {
            holder = new PastersViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.paster_set_paster_list_item, null);
            if (holder.pasterImages == null) {
                holder.pasterImages = new AsyncImageView[PastersViewHolder.PASTERS_COUNT];
                holder.pasterProgress = new ProgressBar[PastersViewHolder.PASTERS_COUNT];
                holder.pasterUrls = new String[PastersViewHolder.PASTERS_COUNT];
            }
            for (int i = 0; i < PastersViewHolder.PASTERS_COUNT; i++) {
                holder.pasterImages[i] = (AsyncImageView) convertView.findViewById(pasterImageId[i]);
                holder.pasterProgress[i] = (ProgressBar) convertView.findViewById(pasterProgressId[i]);
            }
            convertView.setTag(holder);
        } else {
            holder = (PastersViewHolder) convertView.getTag();
        }
        // Added on every bind; the set ignores a holder already present.
        mHolderCache.add(holder);
        // 找对应分组的起始index
        final long currentPasterSetIndex = getItemId(position);
        final int posIndex = mTitlePositionList.get((int) currentPasterSetIndex);
        // 减1是去掉title行的index
        int startPasterIndex = (position - posIndex - 1) * PastersViewHolder.PASTERS_COUNT;
        PasterSet current = (PasterSet) getItem(position);
        for (int i = startPasterIndex, index = 0; i < startPasterIndex + PastersViewHolder.PASTERS_COUNT; i++, index++) {
            if (current.vecView.size() > i) {
                PasterView info = current.vecView.get(i);
                if (info.stFileInfo != null) {
                    // Clearing the bitmap first keeps a recycled view from showing the previous
                    // paster while the new image loads.
                    holder.pasterImages[index].setImageBitmap(null);
                    holder.pasterImages[index].setAsyncImage(info.stFileInfo.fileUrl);
                } else {
                    ZebraLog.w(TAG, "generatePasters, info.stFileInfo is null");
                }
                // set info
                holder.pasterImages[index].setTag(R.id.paster_tag_1, info);
                holder.pasterImages[index].setTag(R.id.paster_tag_2, holder.pasterProgress[index]);
                holder.pasterImages[index].setOnClickListener(mSelectListener);

                if (holder.pasterImages[index].getVisibility() == View.INVISIBLE) {
                    holder.pasterImages[index].setVisibility(View.VISIBLE);
                }

                // pasterUrls is what the holder's event handlers match event URLs against, so it
                // must track the paster now shown in each slot.
                holder.pasterUrls[index] = info.largerFileUrl;

                // check progress state
                if (mDownloadPasters.get(info.largerFileUrl) != null) {
                    holder.pasterProgress[index].setVisibility(View.VISIBLE);
                } else {
                    holder.pasterProgress[index].setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the remaining slots in the same place on a
                // short last row. Such slots drop their old progress bar and pasterUrls entry.
                holder.pasterImages[index].setVisibility(View.INVISIBLE);
                holder.pasterProgress[index].setVisibility(View.GONE);
                holder.pasterUrls[index] = null;
            }
        }

        if (holder != null) {
            // Registers the holder for "Paster" events 2 and 3 on the UI thread so download
            // progress and failures reach this row.
            holder.addInterestedThing();
        } else {
            ZebraLog.w(TAG, "holder is null");
        }
        return convertView;
    }

    /**
     * Inflates or reuses a title row and shows the name of the set that getItem returns for the
     * position.
     */
    private View generateTitle(int position, View convertView) {
        ZebraLog.d(TAG, "generateTitle, position=" + position);

        TitleViewHolder holder = null;
        if (convertView == null) {
            holder = new TitleViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.paster_set_title_list_item, null);
            holder.mTitleView = (TextView) convertView.findViewById(R.id.paster_set_title);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        PasterSet pasterSet = (PasterSet) getItem(position);
        holder.mTitleView.setText(pasterSet.strPasterName);

        return convertView;
    }

    public static class TitleViewHolder {
        TextView mTitleView = null;
    }

    /**
     * One holder per paster row view; it keeps the slot views and the large-file URL shown in each
     * slot, and as an Observer updates the slots' progress bars.
     */
    public static class PastersViewHolder implements Observer {
        /** 一行PASTERS_COUNT个贴纸 */
        public final static int PASTERS_COUNT = 4;
        AsyncImageView[] pasterImages = null;
        ProgressBar[] pasterProgress = null;
        String[] pasterUrls = null;

        public void addInterestedThing() {
            EventCenter.getInstance().addUIObserver(this, "Paster", 2, 3);
        }

        @Override
        public void onEventAsyncThread(Event event) {

        }

        /**
         * Event 2 carries progress and event 3 a failed or canceled download; any exception is
         * logged and swallowed, so a malformed event does not escape into the UI thread.
         */
        @Override
        public void onEventUIThread(Event event) {
            try {
                if ("Paster".equals(event.source.getName())) {
                    switch (event.what) {
                    case 2:
                        showProgress(event);
                        break;
                    case 3:
                        hideProgress(event);
                        break;
                    }
                }
            } catch (Exception e) {
                QZLog.w(e);
            }
        }

        /**
         * params is the bare URL; each slot showing it gets its bar hidden and a download-failed
         * toast. The downloader posts this for cancellation as well as failure.
         */
        private void hideProgress(Event event) {
            if (event.params != null && event.params instanceof String) {
                String url = (String) event.params;
                for (int i = 0; i < PastersViewHolder.PASTERS_COUNT; i++) {
                    if (pasterUrls != null && pasterUrls[i].equals(url)) {
                        pasterProgress[i].setVisibility(View.GONE);
                        // 通知
                        Toast.makeText(BaseApplication.getContext(), "贴纸下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        /**
         * params is "url,percent", e.g. a URL followed by ",45" shows the bar at 45, while 100 or
         * more hides it. A string that splits into other than two parts, such as a URL containing
         * a comma, is ignored; a non-numeric percent throws and is caught in onEventUIThread.
         */
        private void showProgress(Event event) {
            if (event.params != null && event.params instanceof String) {
                String[] params = ((String) event.params).split(",");

                if (params != null && params.length == 2) {
                    String url = params[0];
                    String progress = params[1];

                    for (int i = 0; i < PastersViewHolder.PASTERS_COUNT; i++) {
                        if (pasterUrls != null && pasterUrls[i] != null && pasterUrls[i].equals(url)) {
                            int p = Integer.valueOf(progress);
                            ZebraLog.d(TAG, "url=" + url + ", p=" + p);
                            if (p < 100) {
                                if (pasterProgress[i].getVisibility() != View.VISIBLE) {
                                    pasterProgress[i].setVisibility(View.VISIBLE);
                                }
                                pasterProgress[i].setProgress(p);
                            } else {
                                pasterProgress[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One listener instance is shared by every thumbnail; it reads the paster and its progress bar
     * from the tags set in generatePasters.
     */
    public class SelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 1. check state.
            // 2. download paster set && paster.
            PasterView paster = (PasterView) v.getTag(R.id.paster_tag_1);
            // A state of 1 is handled as already downloaded, so event 1 is posted with the
            // paster's info at once and no download starts.
            if (PasterDownloadService.getInstance().getDownloadState(paster) == 1) {
                ZebraLog.d(TAG, "onPasterSetPasterSelect, downloaded");
                // notify paster downloaded
                ImagePasterInfo info = ImagePasterInfo.convertFromPasterView(paster);
                EventCenter.getInstance().post("Paster", 1, info);
            } else {
                AsyncImageView image = (AsyncImageView) v;
                // Taps are ignored until the thumbnail image itself has loaded.
                if (image != null && image.isAsyncDrawableLoaded()) {
                    ProgressBar pb = (ProgressBar) v.getTag(R.id.paster_tag_2);
                    if (pb != null) {
                        pb.setVisibility(View.VISIBLE);
                        // The bar is shown at 0 before the first progress event arrives.
                        pb.setProgress(0);
                    }
                    // 1.download the current paster.
                    toDownloadPaster(paster);
                    // 2.download paster set & other pasters
                    checkDownloadPasterSet(paster);
                }
            }
        }

        private void checkDownloadPasterSet(PasterView paster) {
            // 仅在wifi情况下下载。
            if (!NetworkUtils.isWifiConnected(mContext)) {
                ZebraLog.d(TAG, "checkDownloadPasterSet, not wifi");
            } else {
                List<PasterCategory> cacheCates = PasterService.getPasterService().getPasterCategoriesFromCache();
                for (PasterCategory cate : cacheCates) {
                    if (cate.categoryId.equals(paster.categoryId) && cate.vecPaster != null) {
                        for (PasterSet ps : cate.vecPaster) {
                            if (ps.strPasterSetId.equals(paster.pasterSetId)) {
                                toDownloadPasterSet(ps);
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * States 1 and 2 skip the request; otherwise the set's zip is requested with a listener
         * that only logs.
         */
        private void toDownloadPasterSet(PasterSet pasterSet) {
            if (PasterDownloadService.getInstance().getDownloadState(pasterSet) == 1) {
                ZebraLog.d(TAG, "onPasterSetSelect, downloaded");
            } else if (PasterDownloadService.getInstance().getDownloadState(pasterSet) == 2) {
                ZebraLog.d(TAG, "onPasterSetSelect, downloading");
            } else {
                PasterDownloadService.getInstance().downloadCategoryPasterZip(pasterSet, new Downloader.DownloadListener() {

                    @Override
                    public void onDownloadSucceed(String url, DownloadResult result) {
                        ZebraLog.d(TAG, "onPasterSetSelect, onDownloadSucceed");
                    }

                    @Override
                    public void onDownloadProgress(String url, long total, float percent) {
                        ZebraLog.d(TAG, "onPasterSetSelect, onDownloadProgress");
                    }

                    @Override
                    public void onDownloadFailed(String url, DownloadResult result) {
                        ZebraLog.d(TAG, "onPasterSetSelect, onDownloadFailed");
                    }

                    @Override
                    public void onDownloadCanceled(String url) {
                        ZebraLog.d(TAG, "onPasterSetSelect, onDownloadCanceled");
                    }
                });
            }
        }

        /**
         * A URL already in mDownloadPasters means a download is in flight, so a repeated tap
         * starts nothing.
         */
        private void toDownloadPaster(PasterView paster) {
            if (mDownloadPasters.get(paster.largerFileUrl) == null) {
                // The entry goes in before the download is requested so that rows rebound from now
                // on show the progress bar.
                mDownloadPasters.putIfAbsent(paster.largerFileUrl, paster);
                PasterDownloadService.getInstance().downloadCategoryPaster(paster, new Downloader.DownloadListener() {

                    @Override
                    public void onDownloadSucceed(String url, DownloadResult result) {
                        ZebraLog.d(TAG, "toDownloadPaster, onDownloadSucceed, url=" + url);
                        // notify paster downloaded
                        PasterView paster = mDownloadPasters.get(url);
                        if (paster != null) {
                            ImagePasterInfo info = ImagePasterInfo.convertFromPasterView(paster);
                            EventCenter.getInstance().post("Paster", 1, info);
                        }
                        mDownloadPasters.remove(url);
                    }

                    @Override
                    public void onDownloadProgress(String url, long total, float percent) {
                        ZebraLog.d(TAG, "toDownloadPaster, onDownloadProgress, url=" + url + ", progress="
                                + percent);
                        // percent is scaled to a whole number, e.g. 0.45 becomes 45, which
                        // showProgress parses back.
                        int progress = (int) (100 * percent);
                        EventCenter.getInstance().post("Paster", 2, url + "," + progress);
                    }

                    @Override
                    public void onDownloadFailed(String url, DownloadResult result) {
                        ZebraLog.d(TAG, "toDownloadPaster, onDownloadFailed, url=" + url);
                        // Failure and cancellation both post event 3, which hides the bar and
                        // shows the failure toast; removing the entry allows a later tap to retry.
                        EventCenter.getInstance().post("Paster", 3, url);
                        mDownloadPasters.remove(url);
                    }

                    @Override
                    public void onDownloadCanceled(String url) {
                        ZebraLog.d(TAG, "toDownloadPaster, onDownloadCanceled, url=" + url);
                        EventCenter.getInstance().post("Paster", 3, url);
                        mDownloadPasters.remove(url);
                    }
                });
            }
        }
    }
}
