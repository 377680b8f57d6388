/*
 * A sliding sticker panel that holds a row of category tabs over a ViewPager of sticker pages and
 * moves between three positions: expanded at the top (PULL_UP), collapsed to a strip near the
 * bottom (PUSH_DOWN) and hidden below (HIDE). Categories load from PasterService at start and
 * again when its reply reaches handleMessage, each time with the fixed recommend entry first; the
 * tab adapter and the pager adapter get the same list, so a tab index matches a page index.
 * Touches that start on the tab row or its arrow drag the panel with offsetTopAndBottom. A
 * release, a fling, the arrow or the public show/hide/pushDown methods start a
 * SmoothScrollRunnable, and when it ends onPostScrollEnd writes the final position into
 * FrameLayout layout params.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdevio.common.business.result.ObdevioResult;
import com.obdevio.common.business.thread.QzoneHandlerThreadFactory;
import com.obdevio.common.event.EventCenter;
import com.obdevio.statistic.clickreport.ClickReport;
import com.obdevio.zebra.PasterCategory;
import com.tencent.obdevio.R;
import com.tencent.service.PasterService;
import com.tencent.service.ServiceHandlerEvent;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;

/**
 * 贴纸选择面板.
 */
public class PastersPanel extends LinearLayout implements View.OnClickListener, Handler.Callback,
        ViewPager.OnPageChangeListener, PasterCategoryLayout.OnCategoryChangeListener
{

    public static final String TAG = PastersPanel.class.getSimpleName();
    /**
     * Panel states held in mState: PULL_UP (0) is fully expanded with top at 0, PUSH_DOWN (1) is
     * collapsed with top at mMinHeightTop, and HIDE (2) is slid down to mMaxHeight.
     */
    public static final int PUSH_DOWN = 1;
    public static final int PULL_UP = 0;
    public static final int HIDE = 2;
    private VelocityTracker mVelocityTracker;
    private int mState = PUSH_DOWN;
    private int mMaxHeight;
    private int mMinHeight;
    /**
     * Top of the panel when collapsed, measured inside the full-height area; it is derived in
     * setMinHeight as mMaxHeight - mMinHeight.
     */
    private int mMinHeightTop;
    private int mMaxWidth;
    /**
     * Wraps mBackgroundDrawable so onDraw can show only the top part of the background that
     * matches the panel's current height; it stays null until the background thread has loaded it.
     */
    private ClipDrawable mClipBackgroundDrawable;
    private Drawable mBackgroundDrawable;
    private ViewPager mViewPager;
    private ImageView mPullArrow;
    private PasterCategoryLayout mCategoryLayout;
    private Handler mHandler;
    private PasterCategoryAdapter mCategoryAdapter;
    private PastersPagerAdapter mPagerAdapter;
    private PanelStateChangeListener mStateChangeListener;
    private String mPasterCateId;
    private String mPasterId;
    private SmoothScrollRunnable mSmoothScrollRunnable;
    /**
     * mCanDrag means the gesture started inside the tab row or arrow (see touchCheck);
     * mIsBeingDragged becomes true only after such a gesture has moved more than mTouchSlop
     * vertically.
     */
    private boolean mIsBeingDragged = false;
    private boolean mCanDrag = false;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private int mFlingDistance;
    // 推荐分类，id固定为"0"
    private PasterCategory mRecommendCategory;

    public PastersPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init(context);
    }

    public PastersPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init(context);
    }

    /**
     * mPasterId and mPasterCateId are set before init runs, because init hands mPasterId to the
     * pager adapter and handleMessage later uses mPasterCateId to pick the starting page; the
     * other constructors leave both null.
     */
    public PastersPanel(Context context, String pasterId, String pasterCateId) {
        super(context);
        setOrientation(VERTICAL);
        mPasterCateId = pasterCateId;
        mPasterId = pasterId;
        init(context);
    }

    // 面板完全展开时的高度
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    // 面板收起时的高度
    public void setMinHeight(int minHeight) {
        mMinHeight = minHeight;
        // Reads mMaxHeight, so setMaxHeight must come first; e.g. max 800 and min 200 give a
        // collapsed top of 600.
        mMinHeightTop = mMaxHeight - minHeight;
    }

    // 面板宽度
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    private void init(Context context) {
        setWillNotDraw(false);
        // The background is loaded on a worker thread, so postInvalidate is used to request a
        // redraw on the UI thread; onDraw skips the background until the field is set.
        QzoneHandlerThreadFactory.getHandlerThread("Normal_HandlerThread").post(new Runnable() {
            @Override
            public void run() {
                try {
                    mBackgroundDrawable = getContext().getResources().getDrawable(R.drawable.pasters_panel_bg);
                    mClipBackgroundDrawable = new ClipDrawable(mBackgroundDrawable, Gravity.TOP,
                            ClipDrawable.VERTICAL);
                    mClipBackgroundDrawable.setLevel(5000);
                    postInvalidate();

                } catch (Exception e) {
                	ZebraLog.e(TAG, "",e);
                } catch (Throwable e) {
                	ZebraLog.e(TAG, "",e);
                }
            }
        });

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_pasters_panel, this);

        mCategoryLayout = (PasterCategoryLayout) findViewById(R.id.pasters_panel_category_layout);
        mViewPager = (ViewPager) findViewById(R.id.pasters_panel_view_pager);

        mPullArrow = (ImageView) findViewById(R.id.pasters_panel_pull_arrow);
        mPullArrow.setOnClickListener(this);

        mCategoryAdapter = new PasterCategoryAdapter(getContext(), mCategoryLayout);
        // The recommend category is added first in both init and handleMessage, so it is always
        // index 0 in the tabs and in the pager.
        mRecommendCategory=new PasterCategory();
        mRecommendCategory.name = "推荐";
        mRecommendCategory.categoryId = "0";
        ArrayList<PasterCategory> cateDatas = new ArrayList<PasterCategory>();
        cateDatas.add(mRecommendCategory);
        // 先加载已有的分类
        ArrayList<PasterCategory> list = PasterService.getPasterService().getPasterCategories();
        if (list != null) {
            cateDatas.addAll(list);
        }

        mCategoryAdapter.setData(cateDatas);

        mCategoryLayout.setAdapter(mCategoryAdapter);
        mCategoryLayout.setSelection(0);
        mCategoryLayout.setOnCategoryChangeListener(this);

        mPagerAdapter = new PastersPagerAdapter(getContext(), mPasterId);
        mViewPager.setAdapter(mPagerAdapter);
        // The pager adapter gets the same list object as the tab adapter, so tab position i and
        // page position i refer to the same category.
        mPagerAdapter.setData(cateDatas);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(3);

        mHandler = new Handler(this);

        // The reply arrives through handleMessage as MSG_GET_PASTER_CATE_LIST and rebuilds both adapters.
        PasterService.getPasterService().getPasterCateList(mHandler, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mClipBackgroundDrawable != null && mMaxHeight > 0) {
            // ClipDrawable levels run from 0 to 10000, and the level here is the fraction of the
            // full height the panel now has. For a 200 px tall panel with mMaxHeight 800 the level
            // is 2500, so only the top quarter is drawn. The bounds stay at the full height so the
            // visible slice keeps its size while the panel is dragged.
            mClipBackgroundDrawable.setLevel(getHeight() * 10000 / mMaxHeight);
            mClipBackgroundDrawable.setBounds(0, 0, getWidth(), mMaxHeight);
            mClipBackgroundDrawable.draw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pasters_panel_pull_arrow:
                // Any pending drag is cleared so a touch already in progress can't keep moving the
                // panel during the arrow animation.
                mCanDrag = false;
                mIsBeingDragged = false;

                int from, to;
                if (PUSH_DOWN == mState) {
                    // Before it expands from collapsed, the panel is measured and laid out at full
                    // height with its top still at mMinHeightTop, so the content below the strip
                    // already exists while the top slides from mMinHeightTop to 0. The state
                    // listener is not called on this path.
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
                    this.measure(widthMeasureSpec, heightMeasureSpec);
                    layout(0, mMinHeightTop, mMaxWidth, mMaxHeight + mMinHeightTop);
                    from = mMinHeightTop;
                    to = 0;
                    mState = PULL_UP;
                } else if (PULL_UP == mState) {
                    from = 0;
                    to = mMinHeightTop;
                    mState = PUSH_DOWN;
                } else {
                    ZebraLog.d(TAG, "other state=" + mState);
                    break;
                }

                smoothScroll(from, to);

                break;
            // A tap on a category label only logs here.
            case R.id.category_text:
                ZebraLog.d(TAG, "onClick, category_text");
                break;

            default:
                break;
        }
    }

    public void recycle() {
        ZebraLog.d(TAG, "recycle");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ZebraLog.d(TAG, "onLayout");
        super.onLayout(changed, l, t, r, b);
    }

    private boolean touchCheck(MotionEvent ev) {
    	if(mCategoryLayout==null||mPullArrow==null){
    		return false;
    	}

        int[] pos = new int[2];
        mCategoryLayout.getLocationOnScreen(pos);
        int l = pos[0];
        int t = pos[1];
        // 触点是否落在分类栏及其右侧箭头的区域内
        if(ev.getRawX()>=l && ev.getRawY()>=t && ev.getRawX()<=mCategoryLayout.getWidth()+l+mPullArrow.getWidth() && ev.getRawY()<=mCategoryLayout.getHeight()+t){

        	return true;
        }
        return false;
    }

    // 复制事件并将坐标换成屏幕坐标
    private MotionEvent wrapMotionEvent(MotionEvent event){
    	// The copy's coordinates are switched to screen coordinates, which stay fixed while the
    	// panel itself is moved by offsetTopAndBottom. Callers own the copy and must recycle it.
    	MotionEvent retEvent = MotionEvent.obtain(event);
    	retEvent.setLocation(event.getRawX(), event.getRawY());
    	return retEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        // Up and cancel end the gesture, so drag state and the velocity tracker are reset and
        // nothing is intercepted.
        if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action) {
            mIsBeingDragged = false;
            mCanDrag = false;

            if (null != mVelocityTracker) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }

        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // 使用屏幕坐标进行范围判断
        final MotionEvent wrapEvent = wrapMotionEvent(ev); 
        mVelocityTracker.addMovement(wrapEvent);
        // Once a drag has started, every later event is intercepted (the else branch) so
        // onTouchEvent receives the rest of the gesture.
        if (MotionEvent.ACTION_DOWN == action || !mIsBeingDragged) {
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    if(touchCheck(wrapEvent)){
                    	   ZebraLog.d(TAG, "onInterceptTouchEvent, hit, y=" + mLastMotionY);
                    	   mLastMotionY = mInitialMotionY = wrapEvent.getY();
                           mCanDrag = true;

                           // The same full-height layout as in onClick, so a drag that starts from
                           // the collapsed strip can pull up content that was not laid out before.
                           if (PUSH_DOWN == mState) {
                               int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
                               int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
                               this.measure(widthMeasureSpec, heightMeasureSpec);
                               layout(0, mMinHeightTop, mMaxWidth, mMaxHeight + mMinHeightTop);
                           }
                       }
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (mCanDrag && !mIsBeingDragged) {
                        final float y = wrapEvent.getY();
                        final float yDiff = Math.abs(y - mLastMotionY);
                        // The drag starts only after a vertical move larger than the system touch
                        // slop. Returning true from then on takes the events from the pager, and
                        // requestDisallowInterceptTouchEvent keeps ancestors from taking them.
                        if (yDiff > mTouchSlop) {
                            ZebraLog.d(TAG, "onInterceptTouchEvent, starting drag");
                            mIsBeingDragged = true;
                            mLastMotionY = y;
                            requestDisallowInterceptTouchEvent(true);
                        }
                    }

                    if (mCanDrag && mIsBeingDragged) {
                        ZebraLog.d(TAG, "onInterceptTouchEvent, dragging");
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    ZebraLog.d(TAG, "onTouchEvent, up");

                    break;

                case MotionEvent.ACTION_CANCEL:
                    ZebraLog.d(TAG, "onTouchEvent, cancel");

                    break;
            }
            wrapEvent.recycle();
            return mIsBeingDragged;
        }else{
        	wrapEvent.recycle();
            return true;
        }    
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        final MotionEvent wrapEvent = wrapMotionEvent(ev); 
        mVelocityTracker.addMovement(wrapEvent);

        switch (wrapEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
            	if(touchCheck(wrapEvent)){
            		ZebraLog.d(TAG, "onTouchEvent, hit");
                    mLastMotionX = mInitialMotionX = wrapEvent.getX();
                    mLastMotionY = mInitialMotionY = wrapEvent.getY();
                    mCanDrag = true;

                    if (PUSH_DOWN == mState) {
                        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
                        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
                        this.measure(widthMeasureSpec, heightMeasureSpec);
                        layout(0, mMinHeightTop, mMaxWidth, mMaxHeight + mMinHeightTop);
                    }
            	}
                break;

            case MotionEvent.ACTION_MOVE:

                if (mCanDrag && !mIsBeingDragged) {
                    final float y = wrapEvent.getY();
                    final float yDiff = Math.abs(y - mLastMotionY);
                    if (yDiff > mTouchSlop) {
                        ZebraLog.d(TAG, "onTouchEvent, starting drag");
                        mIsBeingDragged = true;
                        requestDisallowInterceptTouchEvent(true);
                        mLastMotionY = y;
                    }
                }

                if (mCanDrag && mIsBeingDragged) {
                    ZebraLog.d(TAG, "onTouchEvent, dragging");
                    int diff = (int) (wrapEvent.getY() - mLastMotionY);
                    // The panel follows the finger by the screen-space change since the last
                    // event; e.g. a move from 640 to 610 shifts it up 30 px.
                    this.offsetTopAndBottom(diff);
                    mLastMotionY = wrapEvent.getY();
                }

                break;

            // Cancel falls through to the up handling, so a cancelled drag also settles into a
            // state.
            case MotionEvent.ACTION_CANCEL:
                ZebraLog.d(TAG, "onTouchEvent, cancel");
            case MotionEvent.ACTION_UP:
                ZebraLog.d(TAG, "onTouchEvent, up");

                if (mCanDrag && mIsBeingDragged) {
                    float y = wrapEvent.getY();
                    if (mVelocityTracker != null) {
                        // Velocity is in pixels per second, capped at the system maximum fling
                        // speed. Above the minimum fling speed the direction alone decides the
                        // state, in onFling.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        float velocityY = mVelocityTracker.getYVelocity();
                        if (Math.abs(velocityY) > mMinimumVelocity/* current view should move */) {
                            ZebraLog.d(TAG, "onTouchEvent, velocityY=" + velocityY);
                            onFling(velocityY);
                        } else {

                            // For a slow release, the release's screen Y is compared with half of
                            // mMaxHeight, and the sign of y - mLastMotionY (the last step of
                            // movement) gives the direction. In the lower half, moving up
                            // collapses and any other movement hides. In the upper half, moving up
                            // or staying still expands, and moving down collapses.
                            if (wrapEvent.getRawY() > mMaxHeight / 2) {
                                if (y - mLastMotionY < 0) {
                                    mState = PUSH_DOWN;
                                    smoothScroll(getTop(), mMinHeightTop);

                                } else if (y - mLastMotionY >= 0) {
                                    hide();
                                }
                            } else {
                                if (y - mLastMotionY <= 0) {
                                    mState = PULL_UP;
                                    smoothScroll(getTop(), 0);

                                } else if (y - mLastMotionY > 0) {
                                    mState = PUSH_DOWN;
                                    smoothScroll(getTop(), mMinHeightTop);
                                }
                            }

                        }
                    }
                }

                ZebraLog.d(TAG, "onTouchEvent, up, mState=" + mState);
                // Both flags are cleared here, so the method returns false for the event that ends
                // the gesture.
                mIsBeingDragged = false;
                mCanDrag = false;

                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                break;
        }
        wrapEvent.recycle();
        return mIsBeingDragged;
    }

    private void onFling(float velocityY) {
        ZebraLog.d(TAG, "onFling");

        // Negative velocity means an upward fling, which always expands. A downward fling
        // collapses an expanded panel and otherwise hides it. On this path the state listener is
        // called only through hide.
        if (velocityY < 0) {
            mState = PULL_UP;
            smoothScroll(getTop(), 0);
        } else {
            if (mState == PULL_UP) { // 上拉状态，向下滑出落在原始位置
                mState = PUSH_DOWN;
                smoothScroll(getTop(), mMinHeightTop);
            } else {
                hide();
            }
        }
    }

    private void smoothScroll(int fromY, int toY) {
        ZebraLog.d(TAG, "smoothScroll, from=" + fromY + ", to=" + toY);

        // The old animation is stopped before a new one is posted, so two runnables never offset
        // the view at the same time.
        if (mSmoothScrollRunnable != null) {
            mSmoothScrollRunnable.stop();
        }

        mSmoothScrollRunnable = new SmoothScrollRunnable(fromY, toY);
        post(mSmoothScrollRunnable);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    private void onPostScrollEnd() {
        // Offsets from dragging and animation are not kept by layout, so the final position is
        // written into the parent's FrameLayout params; the cast requires the parent to be a
        // FrameLayout. A collapsed panel gets height mMinHeight and top margin mMaxHeight -
        // mMinHeight, the same value as mMinHeightTop.
        if (PUSH_DOWN == mState) {
            ZebraLog.d(TAG, "scroll end, PUSH_DOWN");

            mPullArrow.setImageResource(R.drawable.pull_up_arrow);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.gravity = Gravity.TOP;
            lp.height = mMinHeight;
            lp.width = mMaxWidth;
            lp.topMargin = mMaxHeight - mMinHeight;
            this.setLayoutParams(lp);
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMinHeight, MeasureSpec.EXACTLY);
            this.measure(widthMeasureSpec, heightMeasureSpec);

            // Both visible states post event code 5 under "Paster", and the hidden state posts 4.
            EventCenter.getInstance().post("Paster",5);
            ClickReport.report("","","", true, new String[] { "358", "23", "3" });
        } else if (PULL_UP == mState) {
            ZebraLog.d(TAG, "scroll end, PULL_UP");

            mPullArrow.setImageResource(R.drawable.push_down_arrow);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.gravity = Gravity.TOP;
            lp.height = mMaxHeight;
            lp.width = mMaxWidth;
            lp.topMargin = 0;
            this.setLayoutParams(lp);
            EventCenter.getInstance().post("Paster",5);
            ClickReport.report("","","", true, new String[] { "358", "23", "2" });
        } else if (HIDE == mState) {
            ZebraLog.d(TAG, "scroll end, HIDE");

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.gravity = Gravity.TOP;
            lp.height = mMinHeight;
            lp.width = mMaxWidth;
            // When hidden, the top margin is mMaxHeight - 1, so the panel keeps a one-pixel strip
            // inside the full-height area.
            lp.topMargin = mMaxHeight - 1;
            this.setLayoutParams(lp);
            EventCenter.getInstance().post("Paster",4);
        }
    }

    /**
     * Moves the panel from fromY to toY in steps posted every ANIMATION_DELAY ms. It assumes the
     * panel's top is at fromY when it starts, and it calls onPostScrollEnd once the target is
     * reached or the runnable is stopped.
     */
    final class SmoothScrollRunnable implements Runnable {

        static final int ANIMATION_DURATION_MS = 250;
        static final int ANIMATION_DELAY = 10;
        static final float ANIMATION_OVERSHOOT_TENSION = 0.5f;
        private final int mScrollFromY;
        private final int mScrollToY;
        private final Interpolator mInterpolator;
        private boolean mContinueRunning = true;
        private long mStartTime = -1;
        private int mCurrentY = -1;
        private int mOldY = -1;
        private int mOldDeltaY = 0;
        private int mAnimationDuration;

        public SmoothScrollRunnable(int fromY, int toY) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mCurrentY = fromY;
            // The duration scales with distance, using mMaxHeight - mMinHeightTop (equal to
            // mMinHeight) as the unit. With max 800 and min 200, moving from 600 to 0 takes 250 *
            // 600 / 200 = 750 ms.
            mAnimationDuration = (int) (ANIMATION_DURATION_MS * (1.0f * Math.abs(fromY - toY) / (mMaxHeight - mMinHeightTop)));

            // A zero duration (from equal to to) would divide by zero in run, so it is raised to 1
            // ms; in that case the first run ends at once because the current Y already equals the
            // target.
            if (mAnimationDuration == 0) {
                mAnimationDuration = 1;
            }

            mInterpolator = new OvershootInterpolator(ANIMATION_OVERSHOOT_TENSION);
        }

        @Override
        public void run() {
            /**
             * Only set mStartTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {

                // 以千分比计算动画进度
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mAnimationDuration;
                // The progress is clamped to 1000 so the last frame uses interpolation 1.0, which
                // lands exactly on mScrollToY and ends the loop.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // The overshoot interpolator passes 1.0 before it settles back, so the panel
                // briefly moves past the target. At half time with tension 0.5 it returns 0.9375;
                // for 600 to 0 that gives deltaY 563 and a current Y of 37.
                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));

                mOldY = mCurrentY;
                mCurrentY = mScrollFromY - deltaY;
                // Only the change since the last frame is applied, because offsetTopAndBottom is
                // relative. The size comes from the delta change and the sign from the direction
                // of movement.
                int offsetY = (int) (Math.abs(deltaY - mOldDeltaY) * Math.signum(mCurrentY - mOldY));
                mOldDeltaY = deltaY;

                offsetTopAndBottom(offsetY);
            }

            // If we're not at the target Y, keep going...
            if (mContinueRunning && mScrollToY != mCurrentY) {
                PastersPanel.this.postDelayed(this, ANIMATION_DELAY);
            } else {
                onPostScrollEnd();
            }
        }

        public void stop() {
            ZebraLog.d(TAG, "stop");
            // Removing the pending callback and clearing the flag stops the animation where it is,
            // without calling onPostScrollEnd.
            mContinueRunning = false;
            PastersPanel.this.removeCallbacks(this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceHandlerEvent.MSG_GET_PASTER_CATE_LIST: {

            	// Both adapters are rebuilt only if the request succeeded and returned data. The
            	// list is read again from PasterService rather than from the message, and the
            	// recommend entry is kept first.
            	ArrayList<PasterCategory> cateDatas = new ArrayList<PasterCategory>();
            	cateDatas.add(mRecommendCategory);
                ObdevioResult result = ObdevioResult.unpack(msg);

                if (result != null && result.getSucceed() && result.getData() != null) {
                    ArrayList<PasterCategory> list = PasterService.getPasterService().getPasterCategories();
                    if (list != null) {
                        cateDatas.addAll(list);
                    }

                    mCategoryAdapter.setData(cateDatas);
                    mCategoryLayout.notifyDataSetChanged();

                    mPagerAdapter.setData(cateDatas);

                    if (!TextUtils.isEmpty(mPasterCateId)) {
                        // The loop does not break, so if several categories share mPasterCateId,
                        // the last matching page is selected.
                        for (int i = 0; i < cateDatas.size(); i++) {
                            if (cateDatas.get(i).categoryId.equals(mPasterCateId)) {
                                mViewPager.setCurrentItem(i);
                            }
                        }
                    }
                }

                break;
            }
            default: {
                break;
            }
        }

        // Returning false tells Handler this callback did not fully handle the message.
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab selection in step with the page that was swiped to; onCategoryChanged does
        // the same the other way.
        if (mCategoryLayout != null) {
            mCategoryLayout.setSelection(position);
        }

    }

    @Override
    public void onCategoryChanged(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    public void hide() {
        ZebraLog.d(TAG, "hide");
        // The state is set before the animation starts, so onPostScrollEnd writes the hidden
        // layout when the panel reaches mMaxHeight.
        mState = HIDE;
        smoothScroll(getTop(), mMaxHeight);

        if (mStateChangeListener != null) {
            mStateChangeListener.onPanelStateChanged(mState);
        }
    }

    public boolean isHide() {
        return mState == HIDE;
    }

    public void show() {
        // Only a hidden panel is shown, and it slides from mMaxHeight back to the collapsed top;
        // in any other state nothing happens.
        if (HIDE == mState) {
            mState = PUSH_DOWN;
            smoothScroll(mMaxHeight, mMinHeightTop);

            if (mStateChangeListener != null) {
                mStateChangeListener.onPanelStateChanged(mState);
            }
        }
    }

    public void showImmediately() {
        if (HIDE == mState) {
            mState = PUSH_DOWN;
            // The running animation is stopped and the collapsed layout is written at once through
            // onPostScrollEnd, without sliding.
            if (mSmoothScrollRunnable != null) {
                mSmoothScrollRunnable.stop();
            }

            onPostScrollEnd();

            if (mStateChangeListener != null) {
                mStateChangeListener.onPanelStateChanged(mState);
            }
        }
    }

    public void pushDown() {
        // Only an expanded panel is collapsed, animating from 0 to mMinHeightTop.
        if (PULL_UP == mState) {
            mState = PUSH_DOWN;

            smoothScroll(0, mMinHeightTop);

            if (mStateChangeListener != null) {
                mStateChangeListener.onPanelStateChanged(mState);
            }
        }
    }

    public int getState() {
        return mState;
    }

    public static interface PanelStateChangeListener {
        public void onPanelStateChanged(int state);
    }

    /**
     * Holds a single listener, and a new call replaces the old one. It is called from hide, show,
     * showImmediately and pushDown, but not when a drag, fling or arrow tap changes the state.
     */
    public void setPanelStateChangeListener(PanelStateChangeListener l) {
        mStateChangeListener = l;
    }
}
