/*
 * ListView with an optional footer that drives paging. The footer, LoadLayout, is a state machine
 * over HIDE, LOADING, LOADING_MORE, LOAD_MORE_PENDING and NO_MORE_DATA, with checkStateSwitch
 * gating every move. When scrolling stops and the footer is the last visible child, loadMore
 * switches it to LOADING_MORE and calls the listener. The caller reports back through
 * setLoadMoreComplete, which moves it to LOAD_MORE_PENDING or NO_MORE_DATA. Scroll state changes
 * also set the ImageEnvImpl idle and loading flags, true only in case 0, and notify ImageLoader
 * then.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.media.image.ImageLoader;
import com.tencent.obdevio.R;
import com.tencent.zebra.app.ImageEnvImpl;
import com.tencent.zebra.ui.listview.AbsListView;
import com.tencent.zebra.ui.listview.ListView;

public class PasterListView extends ListView
  implements AbsListView.OnScrollListener
{
  /**
   * Null when constructed with needFooter false; loadMore, the footer check and
   * setLoadMoreComplete then do nothing.
   */
  LoadLayout mLoadLayout;
  private PasterListView.OnLoadMoreListener mLoadMoreListener;

  public PasterListView(Context context)
  {
    super(context);
    // The one- and two-argument constructors always add the footer.
    init(context, true);
  }

  public PasterListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, true);
  }

  public PasterListView(Context context, boolean needFooter)
  {
    super(context);
    init(context, needFooter);
  }

  private void init(Context context, boolean needFooter)
  {
    if (needFooter)
    {
      this.mLoadLayout = new LoadLayout(context);
      addFooterView(this.mLoadLayout);
    }
    this.mOverscrollDistance = Integer.MAX_VALUE;
    setNeedCheckSpringback(true);
    // Registers itself so onScrollStateChanged can trigger paging.
    setOnScrollListener(this);
  }

  public void loadMore()
  {
    // Fires only if the footer may switch to LOADING_MORE, i.e. from -1, HIDE or LOAD_MORE_PENDING,
    // and switches it, so no second page is asked for until setLoadMoreComplete.
    if ((this.mLoadLayout != null) && (this.mLoadLayout.checkState(LoadLayout.LOADING_MORE)))
    {
      this.mLoadLayout.setState(LoadLayout.LOADING_MORE);
      if (this.mLoadMoreListener != null)
        this.mLoadMoreListener.onLoadMore(this);
    }
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  public void onScrollStateChanged(AbsListView listView, int scrollState)
  {
    switch (scrollState)
    {
    // The only case that sets the flags to true and checks the footer; case 2 and every other
    // value clear both flags.
    case 0:
      ImageEnvImpl.setListViewScrollIdle(true);
      ImageEnvImpl.setCurrentLoadingImgStatus(true);
      ImageLoader.onListViewIdle();
      if (this.mLoadLayout != null)
      {
        // Load more once the footer is the last visible child.
        int count = listView.getChildCount();
        View lastVisibleChild = null;
        // Gone or zero-height children are skipped, so a footer whose content is hidden (HIDE,
        // NO_MORE_DATA) cannot trigger loading while it measures zero height.
        for (int i = count - 1; i >= 0; i--)
        {
          View child = listView.getChildAt(i);
          if ((child != null) && (child.getVisibility() == View.VISIBLE) && (child.getHeight() > 0))
          {
            lastVisibleChild = child;
            break;
          }
        }
        // Compared by reference against the footer object itself.
        if (lastVisibleChild == this.mLoadLayout)
          loadMore();
      }
      break;
    case 2:
      ImageEnvImpl.setListViewScrollIdle(false);
      ImageEnvImpl.setCurrentLoadingImgStatus(false);
      break;
    default:
      ImageEnvImpl.setListViewScrollIdle(false);
      ImageEnvImpl.setCurrentLoadingImgStatus(false);
      break;
    }
  }

  public void setLoadMoreComplete(boolean hasMore)
  {
    if (this.mLoadLayout != null)
    {
      int state;
      // LOAD_MORE_PENDING keeps the footer ready for the next page. NO_MORE_DATA hides it because
      // no data is left. A disallowed switch is skipped without error.
      if (hasMore)
        state = LoadLayout.LOAD_MORE_PENDING;
      else
        state = LoadLayout.NO_MORE_DATA;
      // From HIDE or LOADING_MORE both targets are allowed; from NO_MORE_DATA neither is, and a
      // repeated true while already LOAD_MORE_PENDING is refused.
      if (this.mLoadLayout.checkState(state))
        this.mLoadLayout.setState(state);
    }
  }

  public void setOnLoadMoreListener(PasterListView.OnLoadMoreListener loadMoreListener)
  {
    this.mLoadMoreListener = loadMoreListener;
  }

  public static class LoadLayout extends FrameLayout
  {
    public static final int HIDE = 0;
    public static final int LOADING = 1;
    public static final int LOADING_MORE = 2;
    public static final int LOAD_MORE_PENDING = 3;
    public static final int NO_MORE_DATA = 4;
    private Context mContext;
    private View mDivider;
    private LinearLayout mLoadLayout;
    private String mLoadMoreText;
    private String mLoadingMoreText;
    private String mLoadingText;
    private String mNoMoreDataText;
    private ProgressBar mProgressBar;
    /**
     * -1 lasts only until initView's updateState(HIDE) at the end of the constructor.
     */
    private int mState = -1;
    private TextView mTextView;

    public LoadLayout(Context context)
    {
      super(context);
      this.mContext = context;
      initResources();
      initView();
    }

    // Tells whether the footer may move from oldState to newState.
    private boolean checkStateSwitch(int oldState, int newState)
    {
      // Only the -1 start reaches this, so any first move is allowed.
      if (oldState < 0)
        return true;
      switch (oldState)
      {
      // HIDE may move to any value, including HIDE itself or an int that names no state.
      case HIDE:
        return true;
      case LOADING:
        // LOADING and LOADING_MORE may end in HIDE, LOAD_MORE_PENDING or NO_MORE_DATA, never in
        // each other or themselves.
        return (newState == HIDE) || (newState == LOAD_MORE_PENDING) || (newState == NO_MORE_DATA);
      case LOADING_MORE:
        return (newState == HIDE) || (newState == LOAD_MORE_PENDING) || (newState == NO_MORE_DATA);
      case LOAD_MORE_PENDING:
        return (newState == HIDE) || (newState == LOADING) || (newState == LOADING_MORE) || (newState == NO_MORE_DATA);
      // Once NO_MORE_DATA, LOADING_MORE is refused, so loadMore stops firing until the footer is
      // hidden or shows LOADING.
      case NO_MORE_DATA:
        return (newState == HIDE) || (newState == LOADING);
      default:
        // An unknown current state refuses every move; one can be entered only from HIDE or -1,
        // after which no setState succeeds.
        return false;
      }
    }

    private void initResources()
    {
      // Defaults; the set*Text setters replace them, taking effect at the next state change that
      // shows that text.
      this.mLoadMoreText = getResources().getString(R.string.load_more);
      this.mLoadingMoreText = getResources().getString(R.string.loading_more);
      this.mNoMoreDataText = getResources().getString(R.string.load_more_no_data);
      this.mLoadingText = getResources().getString(R.string.loading);
    }

    private void initView()
    {
      // Explicit MATCH_PARENT/WRAP_CONTENT params below replace the root params dropped by
      // inflating with a null parent.
      this.mLoadLayout = ((LinearLayout)LayoutInflater.from(this.mContext).inflate(R.layout.qz_widget_comm_load_more, null));
      this.mProgressBar = ((ProgressBar)this.mLoadLayout.findViewById(R.id.progress));
      this.mTextView = ((TextView)this.mLoadLayout.findViewById(R.id.text));
      this.mDivider = this.mLoadLayout.findViewById(R.id.divider);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
      addView(this.mLoadLayout, layoutParams);
      // Runs inside the constructor, so every footer starts hidden in HIDE.
      updateState(HIDE);
    }

    /**
     * Clicks go to the inner layout, which is GONE in HIDE and NO_MORE_DATA, so it can only be
     * tapped in the other states.
     */
    public void bindEvents(View.OnClickListener onClickListener)
    {
      this.mLoadLayout.setOnClickListener(onClickListener);
    }

    /**
     * Checks without changing state; loadMore and setLoadMoreComplete call it before setState.
     */
    public boolean checkState(int state)
    {
      return checkStateSwitch(this.mState, state);
    }

    public int getState()
    {
      return this.mState;
    }

    public void setDividerVisible(boolean visible)
    {
      // GONE, so a hidden divider takes no space.
      this.mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadMoreText(String loadManualText)
    {
      this.mLoadMoreText = loadManualText;
    }

    public void setLoadingMoreText(String loadingText)
    {
      this.mLoadingMoreText = loadingText;
    }

    public void setLoadingText(String loadingText)
    {
      this.mLoadingText = loadingText;
    }

    public void setNoMoreDataText(String noMoreDataText)
    {
      this.mNoMoreDataText = noMoreDataText;
    }

    /**
     * Returns false and changes nothing when checkStateSwitch refuses the move.
     */
    public boolean setState(int state)
    {
      return updateState(state);
    }

    /**
     * Changes visibility without touching mState; the next move to a known state overrides it.
     */
    public void setVisible(boolean visible)
    {
      this.mLoadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean updateState(int state)
    {
      if (!checkStateSwitch(this.mState, state))
        return false;
      this.mState = state;
      switch (state)
      {
      // Progress bar and text keep their old values until the next visible state sets them.
      case HIDE:
        this.mLoadLayout.setVisibility(View.GONE);
        break;
      case LOADING:
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.mTextView.setText(this.mLoadingText);
        this.mLoadLayout.setVisibility(View.VISIBLE);
        break;
      case LOADING_MORE:
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.mTextView.setText(this.mLoadingMoreText);
        this.mLoadLayout.setVisibility(View.VISIBLE);
        break;
      // Shown exactly like LOADING_MORE, so the two differ only in which moves they allow.
      case LOAD_MORE_PENDING:
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.mTextView.setText(this.mLoadingMoreText);
        this.mLoadLayout.setVisibility(View.VISIBLE);
        break;
      // Hidden like HIDE, but unlike HIDE it refuses LOADING_MORE and LOAD_MORE_PENDING.
      case NO_MORE_DATA:
        this.mLoadLayout.setVisibility(View.GONE);
        break;
      // An unknown state is stored but leaves the views unchanged.
      default:
        break;
      }
      return true;
    }
  }

  public static abstract interface OnLoadMoreListener
  {
    /**
     * Called with this PasterListView once the footer is LOADING_MORE; the handler must later call
     * setLoadMoreComplete to allow the next page.
     */
    public abstract boolean onLoadMore(ListView listView);
  }
}
