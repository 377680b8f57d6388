/*
 * A horizontally scrolling row of buttons, one per ViewModel, with at most one button selected at
 * a time; the selected id is held in mCurBtnId. Buttons come from XML attribute arrays in the
 * constructor or from a list passed to init. Each button is inflated from mItemLayoutId, added to
 * the single inner container mRootContainer, and stored in mButtons under its view id. A click
 * goes from onClick through the private setButton, which can ask the ButtonChangeListener before
 * changing the selected states and then scrolls the button into view. The public setButton selects
 * by index or id and scrolls after SCROLL_DELAY ms.
 */
package com.tencent.zebra.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.obdevio.R;
import com.tencent.zebra.util.DeviceUtils;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.List;

public class HorizontalButtonView extends HorizontalScrollView implements View.OnClickListener {

	private static final String TAG = HorizontalButtonView.class.getSimpleName();
	
    /**
     * onButtonChanged gets the previous id (possibly -1) and the new id, and its return value
     * decides whether the selection change is applied, unless the caller passes noCallback.
     * onButtonClick runs on every accepted click, before the selection logic.
     */
    public static interface ButtonChangeListener {
        boolean onButtonChanged(int oldValue, int value, View clickedView);

        void onButtonClick(View button);
    }
    
    /**
     * Holds -1 when nothing is selected; selecting the current id again with mToggleSelf set
     * returns it to -1.
     */
    public int mCurBtnId = -1;
    /**
     * When true, repeating the current id is not ignored but goes through the selection logic,
     * which deselects it.
     */
    private boolean mToggleSelf = false;
    /**
     * When true, init sizes every button to an equal share of the screen width instead of
     * mBtnWidth.
     */
    private boolean mDistribute = false;
    private ButtonChangeListener mListener;
    /**
     * Maps each child's view id to the child; init clears and refills it, and all id lookups and
     * keyAt index lookups go through it.
     */
    private SparseArrayCompat<View> mButtons;
    /**
     * Set for the length of one onClick call, so a click that arrives while a click is still being
     * handled is dropped.
     */
    private volatile boolean mClicking = false;
    /**
     * Stays 0 when the view is built without attributes; the constructor's layout gravity is then
     * 0.
     */
    private int mGravity;
    private int mItemLayoutId;
    private LayoutInflater mInflater;
    /**
     * The left margin goes on the first item and the right margin on the last, but only when
     * mHorizontalSpace is positive; both also widen the scroll step in smoothScrollToDisplay.
     */
    int mLeftMargin = 0, mRightMargin = 0;
    private int mHorizontalSpace;
    /**
     * A value of zero or below keeps WRAP_CONTENT for that dimension.
     */
    private int mBtnWidth;
    private int mBtnHeight;
    private LinearLayout mRootContainer;
    private Context mContext;
    private boolean mNeedSmoothScroll = true;
    
    /**
     * Delay in milliseconds before the programmatic scrolls posted by setButton.
     */
    private static final int SCROLL_DELAY = 100;
    
    public HorizontalButtonView(Context context) {
        this(context, null);
    }

    public HorizontalButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mRootContainer = new LinearLayout(mContext);
        mRootContainer.setOrientation(LinearLayout.HORIZONTAL);
        mRootContainer.setGravity(Gravity.CENTER_VERTICAL);
        mButtons = new SparseArrayCompat<View>();
        // Without attrs, every field keeps its default and no buttons exist until init is called.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalButtonView, defStyle, 0);
            mItemLayoutId = a.getResourceId(R.styleable.HorizontalButtonView_itemLayoutId, 0);
            int arrayId = a.getResourceId(R.styleable.HorizontalButtonView_btnTextArray, 0);
            TypedArray textsArray = null;
            if (arrayId != 0) {
                textsArray = mContext.getResources().obtainTypedArray(arrayId);
            }
            arrayId = a.getResourceId(R.styleable.HorizontalButtonView_btnImageArray, 0);
            TypedArray iconsArray = null;
            if (arrayId != 0) {
                iconsArray = mContext.getResources().obtainTypedArray(arrayId);
            }
            arrayId = a.getResourceId(R.styleable.HorizontalButtonView_btnIdArray, 0);
            TypedArray idsArray = null;
            if (arrayId != 0) {
                idsArray = mContext.getResources().obtainTypedArray(arrayId);
            }
            int gravity = a.getInt(R.styleable.HorizontalButtonView_android_gravity, -1);
            setGravity(gravity);
            mLeftMargin = a.getDimensionPixelSize(R.styleable.HorizontalButtonView_leftMargin, 0);
            mRightMargin = a.getDimensionPixelSize(R.styleable.HorizontalButtonView_rightMargin, 0);
            mBtnWidth = a.getDimensionPixelSize(R.styleable.HorizontalButtonView_btnWidth, -1);
            mBtnHeight = a.getDimensionPixelSize(R.styleable.HorizontalButtonView_btnHeight, -1);
            mHorizontalSpace = a.getDimensionPixelSize(R.styleable.HorizontalButtonView_horizontalSpace, 0);
            mDistribute = a.getBoolean(R.styleable.HorizontalButtonView_distribute, 
                            false);
            // The text array sets the button count, and the id and image arrays are read at the
            // same index, so when texts are given both other arrays must exist and be at least as
            // long.
            if (textsArray != null && textsArray.length() > 0) {
                List<ViewModel> toolbarConfigs = new ArrayList<ViewModel>();
                for (int i = 0; i < textsArray.length(); i++) {
                    ViewModel model = new ViewModel();
                    model.id = idsArray.getResourceId(i, 0);
                    model.label = (String) textsArray.getText(i);
                    model.imageRes = iconsArray.getResourceId(i, 0);
                    toolbarConfigs.add(model);
                }
                // init only fills mRootContainer, so it can run before the container is attached
                // at the end of the constructor.
                init(toolbarConfigs);
            }
            if (idsArray != null)
                idsArray.recycle();
            if (iconsArray != null)
                iconsArray.recycle();
            if (textsArray != null)
                textsArray.recycle();
            if (a != null)
                a.recycle();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // An XML view with no gravity passes -1 to setGravity, which keeps -1 because every mask
        // bit is already set, so the container falls back to CENTER_VERTICAL.
        if (mGravity == -1) {
            lp.gravity = Gravity.CENTER_VERTICAL;
        } else {
            lp.gravity = mGravity;
        }
        addView(mRootContainer, lp);
    }

    /**
     * Fills a missing axis: no horizontal bits adds START and no vertical bits adds TOP. mGravity
     * is read only in the constructor, so later calls do not move the container.
     */
    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
                gravity |= Gravity.START;
            }
            if (((Gravity.VERTICAL_GRAVITY_MASK) & gravity) == 0) {
                gravity |= Gravity.TOP;
            }
            mGravity = gravity;
        }
    }

    /**
     * Must be set before init, because init inflates this layout for every item.
     */
    public void setItemLayout(int layoutResId) {
        mItemLayoutId = layoutResId;
    }

    /**
     * Rebuilds every button from scratch, discarding the previous children and the map entries,
     * but not mCurBtnId.
     */
    public void init(List<ViewModel> configs) {
        mRootContainer.removeAllViews();
        mButtons.clear();
        int buttonWidth = 0;
        // Example: screen 1080, margins 30 and 30, spacing 10, five buttons gives 1080-60-40 =
        // 980, so each button is 196 px wide.
        if (mDistribute) {
            int totalCount = configs.size();
            int totalDistance = DeviceUtils.getScreenWidth(mContext) - mLeftMargin
                    - mRightMargin - mHorizontalSpace * (totalCount - 1);
            buttonWidth = (int) ((totalDistance * 1.0f) / totalCount);
        }
        int endPosition = configs.size() -1;
        for(int i = 0; i<configs.size(); i++) {
            ViewModel model = configs.get(i);
            ViewGroup vg = (ViewGroup) mInflater.inflate(mItemLayoutId, null);
            // A model id of -1 uses the list index as the view id; equal ids replace each other's
            // entry in mButtons.
            vg.setId(model.id == -1 ? i : model.id);
            mButtons.put(vg.getId(), vg);
            ImageView iv = (ImageView) vg.findViewById(R.id.image);
            if(iv != null) {
            	// The last item never shows an image; it gets the frame foreground set after the
            	// loop.
            	if(i != configs.size() - 1) {
            		iv.setImageResource(model.imageRes);
            	} else {
            		iv.setImageDrawable(null);
            	}
            }
            
            ImageView shuffleIv = (ImageView) vg.findViewById(R.id.imageShuffle);
            // The shuffle icon is only ever made visible here; otherwise it keeps the layout's own
            // visibility.
            if(shuffleIv != null && model.shuffle) {
            	shuffleIv.setVisibility(View.VISIBLE);
            }
            TextView tv = (TextView) vg.findViewById(R.id.text);
            if(tv != null) {
                tv.setText(model.label);
            }
            vg.setOnClickListener(this);
            vg.setTag(model.tag);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When distribute is on, its computed width overrides mBtnWidth.
            if (mBtnWidth > 0)
                lp.width = mBtnWidth;
            if (mDistribute)
                lp.width = buttonWidth;
            if (mBtnHeight > 0)
                lp.height = mBtnHeight;
            if(mHorizontalSpace > 0) {
                if(i == 0) lp.leftMargin = mLeftMargin;
                if(i != endPosition) lp.rightMargin = mHorizontalSpace;
                else lp.rightMargin = mRightMargin;
            }
            if (mDistribute)
                lp.weight = 1.0f;
            mRootContainer.addView(vg, lp);
        }
    // 最后一项显示选中背景
        if (endPosition >= 0) {
            // The item layout must contain a FrameLayout with id image_frame, found through
            // mButtons by the last child's id.
            FrameLayout imgFrame = getViewById(mRootContainer.getChildAt(endPosition).getId());
            imgFrame.setForeground(getResources().getDrawable(R.drawable.filter_selected_bg));
        }
    }
    
    @Override
    public void onClick(View v) {
        // Ignored while disabled or while another click is being handled.
        if (mClicking || !isEnabled())
            return;
        mClicking = true;
        int id = v.getId();
        if (mListener != null) {
            mListener.onButtonClick(v);
        }
        // An id missing from mButtons yields a null view, so the selection is left unchanged.
        setButton(id, mButtons.get(id), false,true);
        if (mNeedSmoothScroll) {
            smoothScrollToDisplay(v);
        }
        mClicking = false;
    }
    
    /**
     * Scrolls only when the button is partly clipped, stepping one button width plus both margins
     * and the spacing toward it. Example: width 200, margins 20 and 20, spacing 10 gives a 250 px
     * scroll. Posting delays the scroll until the current event finishes.
     */
    private void smoothScrollToDisplay(View view) {
        final Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        int visibleWidth = r.width();
        final int width = view.getWidth();
        final int left = r.left;
        if (visibleWidth < width) {
            post(new Runnable() {

                @Override
                public void run() {
                    int scrollLeft;
                    // A clipped left edge further right than one button width means the button is
                    // cut off on the right, so the view scrolls forward; otherwise it scrolls
                    // back.
                    if (left > width) {
                        scrollLeft = width + mLeftMargin + mRightMargin + mHorizontalSpace;
                    } else {
                        scrollLeft = -width - mLeftMargin - mRightMargin - mHorizontalSpace;
                    }
                    HorizontalButtonView.this.smoothScrollBy(scrollLeft, 0);
                }
            });
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Applies to every button in the container, not only the view itself.
        for(int i=0; i<mRootContainer.getChildCount(); i++) {
            mRootContainer.getChildAt(i).setEnabled(enabled);
        }
    }
    
    /**
     * Clears only the id; the buttons keep their selected look.
     */
    public void reset(){
        mCurBtnId = -1;
    }
    
    public void setToggleSelf(boolean toggleSelf) {
        mToggleSelf = toggleSelf;
    }
    
    public int getCurBtnId() {
        return mCurBtnId;
    }
    
    public void setButton(int indexOrId, boolean noCallback, boolean triggerByClick, boolean fromId) {
        setButton(indexOrId, noCallback, triggerByClick, fromId, true);
    }
    
    /**
     * With fromId false the value is an index into mButtons (a negative index means id -1). The
     * delayed scroll runs whether or not the listener accepted the change.
     */
    public void setButton(final int indexOrId, boolean noCallback, boolean triggerByClick, boolean fromId,
            boolean needSmoothScroll) {
        int id = -1;
        if (fromId) {
            id = indexOrId;
        } else {
            if (indexOrId >= 0)
                id = mButtons.keyAt(indexOrId);
        }
        final View view = mButtons.get(id);
        setButton(id, view, noCallback,triggerByClick);
        if (!needSmoothScroll) {
            return;
        }
        if (view != null) {
            postDelayed(new Runnable() {
                public void run() {
                    // An index or id of 0 or below scrolls to the start, otherwise the button's
                    // left edge is brought to the scroll origin.
                    int scrollX = indexOrId > 0 ? view.getLeft() : 0;
                    HorizontalButtonView.this.smoothScrollTo(scrollX, 0);
                }
            }, SCROLL_DELAY);
        } else {
            postDelayed(new Runnable() {
                public void run() {
                    HorizontalButtonView.this.smoothScrollTo(0, 0);
                }
            }, SCROLL_DELAY);
        }
    }
    private void setButton(int id, View view, boolean noCallback, boolean triggerByClick) {
        // Re-selecting the current id without toggleSelf changes nothing and calls no listener;
        // when nothing is selected (id -1) it just scrolls back to the start.
        if (mCurBtnId == id && !mToggleSelf) {
            if (id == -1) {
                postDelayed(new Runnable() {
                    public void run() {
                        HorizontalButtonView.this.smoothScrollTo(0, 0);
                    }
                }, SCROLL_DELAY);
            }
        } else if (view != null
                && (mListener == null || noCallback
                        || mListener.onButtonChanged(mCurBtnId, id, view))) {
            // Only the target view becomes selected, and none does when the target is already
            // current. Example: current 3 and target 3 clears all and sets -1; a target of 5
            // selects 5.
            for (int i = 0; i< mButtons.size(); i++) {
                View v = mButtons.get(mButtons.keyAt(i));
                v.setSelected(v.getId() == id && mCurBtnId != v.getId());
            }
            mCurBtnId = mCurBtnId == id ? -1 : id;
        }
    }

    public void setListener(ButtonChangeListener listener) {
        mListener = listener;
    }
    
    public SparseArrayCompat<View> getButtons() {
        return mButtons;
    }
    
    /**
     * True only when the current id's view is actually in the selected state.
     */
    public boolean hasSelectState() {
        boolean hasSelectState = false;
        if(mCurBtnId != -1) {
            for (int i = 0; i< mButtons.size(); i++) {
                View v = mButtons.get(mButtons.keyAt(i));
                if(mCurBtnId == v.getId()) {
                    hasSelectState = v.isSelected();
                    break;
                } 
            }
        }
        return hasSelectState;
    }
    
    public void clearSelectedState() {
        // The listener gets -1 and a null view, and its return value is ignored.
        if(mListener != null)
            mListener.onButtonChanged(mCurBtnId, -1, null);
        for (int i = 0; i< mButtons.size(); i++) {
            View v = mButtons.get(mButtons.keyAt(i));
            v.setSelected(false);
        }
        mCurBtnId = -1;
    }
    
    /**
     * Unlike setEnabled, this leaves the scroll view's own enabled state alone.
     */
    public void setAllEnable(boolean enable) {
        for (int i = 0; i< mButtons.size(); i++) {
        	View v = mButtons.get(mButtons.keyAt(i));
            v.setEnabled(enable);
        }
    }
    
    public void setEnableByID(int id, boolean enable) {
        // The id must be in mButtons, and its layout must have both an image and a text child.
        ViewGroup vg = (ViewGroup) mButtons.get(id);
        vg.findViewById(R.id.image).setEnabled(enable);
        vg.findViewById(R.id.text).setEnabled(enable);
        vg.setEnabled(enable);
    }
    
    public int getLeftMargin() {
        return mLeftMargin;
    }
    
    public int getRightMargin() {
        return mRightMargin;
    }
    
    public void setDistribute(boolean distribute) {
        mDistribute = distribute;
    }
    
    /*
     * 清除之前选中item的样式
     */
    public void clearButtonState(int oldId, int newId, View view) {
        // Removes the foreground from every item's frame, highlights newId, then sets the last
        // item's foreground to ic_more; if newId is the last item, its highlight is replaced. Each
        // item root must be a FrameLayout.
        for (int i = 0; i < getButtons().size(); i++) {
            FrameLayout imgFrame = (FrameLayout)(((FrameLayout)getButtons().valueAt(i)).findViewById(R.id.image_frame));
            imgFrame.setForeground(null);
        }
        ZebraLog.e("debug", "PhotoEffectActivity:  [clearButtonState]："+newId);
        FrameLayout imgFrame = getViewById(newId);
        imgFrame.setForeground(getResources().getDrawable(R.drawable.filter_selected_bg));
		FrameLayout imgFrameLast = getViewById(mRootContainer.getChildAt(getButtons().size() - 1).getId());
		imgFrameLast.setForeground(getResources().getDrawable(R.drawable.ic_more));
    }
    
    /**
     * Throws if the id is unknown or the item layout has no image_frame.
     */
    private FrameLayout getViewById(int id) {
		ViewGroup vg = (ViewGroup) getButtons().get(id);
		FrameLayout imgFrame = (FrameLayout) vg.findViewById(R.id.image_frame);
		return imgFrame;
    }

}
