/*
 * Supplies the pages of a ViewPager of paster categories. Page 0 is always a RecommendPasterView
 * prepared with the paster id given to the constructor. Each later position p becomes a
 * PasterSetView for the category at index p of the list passed to setData. The page count equals
 * the list size, so the list's first entry holds page 0's slot and never gets its own
 * PasterSetView. destroyItem releases each view through its own unprepare method before removing
 * it.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdevio.zebra.PasterCategory;

import java.util.List;

public class PastersPagerAdapter extends PagerAdapter {

    Context mContext;
    private List<PasterCategory> mData;
    private String mPasterId;

    public PastersPagerAdapter(Context context , String pasterId) {
        mContext = context;
        mPasterId = pasterId;
    }

    @Override
    public int getCount() {
        // With no data there are no pages, not even the recommend page.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    public void setData(List<PasterCategory> data){
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        if(position == 0){
            RecommendPasterView rv = new RecommendPasterView(mContext);
            rv.prepare(mPasterId);
            v = rv;
            container.addView(v);
        }else{
            // A position past the list gives null and adds no view.
            if(mData == null || mData.size() <= position)
                return null;
            PasterSetView sv = new PasterSetView(mContext);
            sv.prepare(mData.get(position).categoryId);
            v = sv;
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Releases whatever prepare set up, matched to the view type, before the view leaves the
        // container.
        if(object instanceof PasterSetView){
            ((PasterSetView) object).unPrepare();
        }else if(object instanceof RecommendPasterView){
            ((RecommendPasterView)object).unprepare();
        }
        container.removeView((View)object);
    }
}
